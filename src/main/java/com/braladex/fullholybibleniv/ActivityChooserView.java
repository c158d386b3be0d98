/*
 * Builds the share action's chooser widget inside a FrameLayout. The inflated layout supplies a
 * default-activity button and an expand button, both wired to one listener, and an
 * ActivityChooserAdapter holds the rows. showPopupUnchecked sets the adapter's row limit, footer
 * and default-row mode, then shows an IcsListPopupWindow that is built on first use; dismissPopup
 * or detaching closes it. The data model's observer is registered only while the view is attached
 * to a window.
 */
package com.braladex.fullholybibleniv;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * Action view of the share item: a button that launches the default (most chosen) activity and a
 * button that opens a popup list of every activity of the data model.
 */
final class ActivityChooserView extends FrameLayout {

	/** setActivated exists from Honeycomb on. */
	static final boolean IS_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	final Context context;
	final ActivityChooserAdapter adapter;
	/** The button that opens the popup. */
	final View expandButton;
	/** The button that launches the default activity. */
	final View defaultActivityButton;
	ActionProvider provider;
	/** Forwards changes of the data model to the adapter. */
	final DataSetObserver modelDataSetObserver = new ChooserDataObserver(this);
	PopupWindow.OnDismissListener onDismissListener;
	/** True while the popup is open to pick a new default rather than to launch. */
	boolean isSelectingDefaultActivity;
	/**
	 * Starting row limit of 4; showPopupUnchecked treats Integer.MAX_VALUE as no limit.
	 */
	int initialActivityCount = 4;

	private final ChooserViewListener listener = new ChooserViewListener(this);
	private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ChooserLayoutListener(this);
	private final ImageView expandImage;
	private final ImageView defaultImage;
	private final int popupMaxWidth;
	private IcsListPopupWindow popup;

	/**
	 * Every child lookup depends on the inflated abs__activity_chooser_view layout. A layout
	 * without these ids would make the listener calls below throw NullPointerException.
	 */
	ActivityChooserView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
		this.defaultActivityButton = findViewById(R.id.abs__default_activity_button);
		this.defaultActivityButton.setOnClickListener(this.listener);
		this.defaultActivityButton.setOnLongClickListener(this.listener);
		this.defaultImage = (ImageView)this.defaultActivityButton.findViewById(R.id.abs__image);
		this.expandButton = findViewById(R.id.abs__expand_activities_button);
		this.expandButton.setOnClickListener(this.listener);
		this.expandImage = (ImageView)this.expandButton.findViewById(R.id.abs__image);
		this.adapter = new ActivityChooserAdapter(this);
		this.adapter.registerDataSetObserver(new ChooserDataObserver2(this));
		// The popup width cap is the larger of half the screen width and the preference-dialog
		// width, so on a 720 px wide screen it is at least 360 px.
		this.popupMaxWidth = Math.max(context.getResources().getDisplayMetrics().widthPixels / 2,
				context.getResources().getDimensionPixelSize(R.dimen.abs__config_prefDialogWidth));
	}

	public void setExpandActivityOverflowButtonDrawable(Drawable drawable) {
		this.expandImage.setImageDrawable(drawable);
	}

	/**
	 * Throws IllegalStateException when no data model is set. The layout listener is added on
	 * every call and removed only by dismissPopup.
	 */
	void showPopupUnchecked(int maxActivityCount) {
		if (this.adapter.getDataModel() == null) {
			throw new IllegalStateException("No data model. Did you call #setDataModel?");
		}
		getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
		boolean defaultShown = this.defaultActivityButton.getVisibility() == VISIBLE;
		int activityCount = this.adapter.getActivityCount();
		// Past the limit the last row becomes the "see all" footer.
		if (maxActivityCount != Integer.MAX_VALUE && activityCount > maxActivityCount + (defaultShown ? 1 : 0)) {
			// Example with a limit of 4 and the default button visible: six activities give 6 > 5,
			// so the footer shows with 3 rows. Five activities give 5 > 5, which is false, so 4
			// rows show and no footer.
			this.adapter.setShowFooter(true);
			this.adapter.setMaxActivityCount(maxActivityCount - 1);
		} else {
			this.adapter.setShowFooter(false);
			this.adapter.setMaxActivityCount(maxActivityCount);
		}
		IcsListPopupWindow popupWindow = getListPopupWindow();
		// If the popup is already open, only the limit and footer above change; the highlight,
		// width and show call are skipped.
		if (!popupWindow.isShowing()) {
			// The default activity is listed only when picking a new default or when it has no button.
			if (this.isSelectingDefaultActivity || !defaultShown) {
				this.adapter.setShowDefaultAndHighlight(true, defaultShown);
			} else {
				this.adapter.setShowDefaultAndHighlight(false, false);
			}
			// The width is measured after the default-row choice, then capped at popupMaxWidth.
			popupWindow.setContentWidth(Math.min(this.adapter.measureContentWidth(), this.popupMaxWidth));
			popupWindow.show();
			if (this.provider != null) {
				this.provider.subUiVisibilityChanged(true);
			}
		}
	}

	/** Dismisses the popup and stops following layout. */
	void dismissPopup() {
		if (isShowingPopup()) {
			getListPopupWindow().dismiss();
		}
		// The listener is removed even if no popup was showing. The isAlive check avoids the
		// IllegalStateException that a dead ViewTreeObserver throws.
		ViewTreeObserver observer = getViewTreeObserver();
		if (observer.isAlive()) {
			observer.removeGlobalOnLayoutListener(this.layoutListener);
		}
	}

	/** Whether the popup is showing. */
	boolean isShowingPopup() {
		return getListPopupWindow().isShowing();
	}

	/** The popup list, made on first use. */
	IcsListPopupWindow getListPopupWindow() {
		// Built once; every later popup reuses this adapter, anchor and listener.
		if (this.popup == null) {
			this.popup = new IcsListPopupWindow(getContext());
			this.popup.setAdapter(this.adapter);
			this.popup.setAnchorView(this);
			this.popup.setModal(true);
			this.popup.setOnItemClickListener(this.listener);
			this.popup.setOnDismissListener(this.listener);
		}
		return this.popup;
	}

	/** Shows the default activity's icon on its button, and enables the popup button when there is a row to list. */
	static void updateChooserButtonState(ActivityChooserView view) {
		// The two buttons are decided separately: the expand button from getCount, and the default
		// button from getActivityCount and getDefaultActivity.
		view.expandButton.setEnabled(view.adapter.getCount() > 0);
		ResolveInfo defaultActivity = view.adapter.getActivityCount() > 0 ? view.adapter.getDefaultActivity() : null;
		if (defaultActivity != null) {
			view.defaultActivityButton.setVisibility(VISIBLE);
			view.defaultImage.setImageDrawable(defaultActivity.loadIcon(view.context.getPackageManager()));
		} else {
			view.defaultActivityButton.setVisibility(GONE);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Pairs with the unregister in onDetachedFromWindow, so the model holds the observer only
		// while the view is in a window.
		ChooserHistory dataModel = this.adapter.getDataModel();
		if (dataModel != null) {
			dataModel.registerObserver(this.modelDataSetObserver);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ChooserHistory dataModel = this.adapter.getDataModel();
		if (dataModel != null) {
			dataModel.unregisterObserver(this.modelDataSetObserver);
		}
		// Detaching also closes the popup, so it is not left anchored to a view outside the
		// window.
		dismissPopup();
	}
}
