package com.braladex.fullholybibleniv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

/**
 * Builds the About dialog.
 *
 */
final class AboutDialogFactory {



  /**
   * Creates the dialog but does not show it, so the caller must call show(). The only button is OK
   * with a null listener, which simply dismisses the dialog.
   */
  static AlertDialog createAboutDialog(final Context context) {
    final String aboutTitle = context.getString(R.string.about_dialog_title,
                                                context.getString(R.string.app_name));
    // inflate view from layout
    final Context contextWrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
    // Inflating with the themed wrapper, and passing the same wrapper to the builder at the end,
    // gives both the content view and the dialog frame the AboutDialog style.
    final View view = View.inflate(contextWrapper, R.layout.about_dialog, null);
    // app version
    final TextView appVersion = (TextView)view.findViewById(R.id.app_version);
    if (appVersion != null) {
      // The version name is formatted into the resource string and the result is parsed as HTML,
      // so markup in the resource is rendered. An unknown version yields an empty name.
      final String appName = context.getString(R.string.about_dialog_app_version,
                                               getAppVersion(context));
      appVersion.setText(Html.fromHtml(appName));
    }
    // app developer
    final TextView appDeveloper = (TextView)view.findViewById(R.id.app_developer);
    if (appDeveloper != null) {
      // The developer name is wrapped in bold tags, which Html.fromHtml renders as bold text.
      appDeveloper.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Example Developer</b>")));
      appDeveloper.setVisibility(View.VISIBLE);
    }
    // build version
    final TextView buildVersion = (TextView)view.findViewById(R.id.build_version);
    if (buildVersion != null) {
      final String version = "4.6.2/336";
      final String buildText = context.getString(R.string.about_dialog_build_version, version);
      buildVersion.setText(buildText);
    }
    // copyright
    final TextView copyright = (TextView)view.findViewById(R.id.copyright);
    if (copyright != null) {
      final String buildYear = "2016";
      final String text = context.getString(R.string.about_dialog_copyright, buildYear);
      copyright.setText(text);
    }
    // show separator
    final View separator = view.findViewById(R.id.about_separator);
    if (separator != null) {
      separator.setVisibility(View.VISIBLE);
    }
    // hide Andromo section
    final View startPage = view.findViewById(R.id.about_andromo);
    if (startPage != null) {
      startPage.setVisibility(View.GONE);
    }
    // hide logo
    final View businessLogo = view.findViewById(R.id.andromo_logo);
    if (businessLogo != null) {
      businessLogo.setVisibility(View.GONE);
    }
    // hide banner
    final View pushBanner = view.findViewById(R.id.andromo_banner);
    if (pushBanner != null) {
      pushBanner.setVisibility(View.GONE);
    }
    // hide custom text
    final TextView customText = (TextView)view.findViewById(R.id.custom_text);
    if (customText != null) {
      customText.setVisibility(View.GONE);
    }
    // hide analytics notice
    final View notice = view.findViewById(R.id.analytics_notice);
    if (notice != null) {
      notice.setVisibility(View.GONE);
    }

    // create and return dialog box
    return new AlertDialog.Builder(contextWrapper)
      .setTitle(aboutTitle)
      .setView(view)
      .setPositiveButton(android.R.string.ok, null)
      .setIcon(R.drawable.ic_launcher_icon)
      .create();
  }




  /**
   * Returns the versionName of this app's own package, or an empty string when the package manager
   * throws NameNotFoundException.
   */
  private static String getAppVersion(final Context context) {
    String versionName = "";
    try {
      versionName = context.getPackageManager().
        getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).
        versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return versionName;
  }
}
