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
	static final boolean t = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	final Context s;
	final ActivityChooserAdapter b;
	/** The button that opens the popup. */
	final View f;
	/** The button that launches the default activity. */
	final View h;
	ActionProvider a;
	/** Forwards changes of the data model to the adapter. */
	final DataSetObserver k = new ChooserDataObserver(this);
	PopupWindow.OnDismissListener n;
	/** True while the popup is open to pick a new default rather than to launch. */
	boolean o;
	int p = 4;

	private final ChooserViewListener listener = new ChooserViewListener(this);
	private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ChooserLayoutListener(this);
	private final ImageView expandImage;
	private final ImageView defaultImage;
	private final int popupMaxWidth;
	private IcsListPopupWindow popup;

	ActivityChooserView(Context context) {
		super(context);
		this.s = context;
		LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
		this.h = findViewById(R.id.abs__default_activity_button);
		this.h.setOnClickListener(this.listener);
		this.h.setOnLongClickListener(this.listener);
		this.defaultImage = (ImageView)this.h.findViewById(R.id.abs__image);
		this.f = findViewById(R.id.abs__expand_activities_button);
		this.f.setOnClickListener(this.listener);
		this.expandImage = (ImageView)this.f.findViewById(R.id.abs__image);
		this.b = new ActivityChooserAdapter(this);
		this.b.registerDataSetObserver(new ChooserDataObserver2(this));
		// Popup width cap: half the screen width or the preferred dialog width, whichever is
		// larger. On a 720-pixel-wide screen the half is 360.
		this.popupMaxWidth = Math.max(context.getResources().getDisplayMetrics().widthPixels / 2,
				context.getResources().getDimensionPixelSize(R.dimen.abs__config_prefDialogWidth));
	}

	public void setExpandActivityOverflowButtonDrawable(Drawable drawable) {
		this.expandImage.setImageDrawable(drawable);
	}

	/**
	 * Throws IllegalStateException when the adapter has no data model. Integer.MAX_VALUE means no
	 * row limit.
	 */
	void showPopupUnchecked(int maxActivityCount) {
		if (this.b.getDataModel() == null) {
			throw new IllegalStateException("No data model. Did you call #setDataModel?");
		}
		getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
		boolean defaultShown = this.h.getVisibility() == VISIBLE;
		// Worked example: the default activity has its own button and is not counted. With a limit
		// of 4 and that button shown, 6 activities exceed 5, so 3 rows plus the footer are listed.
		// 5 activities fit with no footer.
		int activityCount = this.b.getActivityCount();
		// Past the limit the last row becomes the "see all" footer.
		if (maxActivityCount != Integer.MAX_VALUE && activityCount > maxActivityCount + (defaultShown ? 1 : 0)) {
			this.b.setShowFooter(true);
			this.b.setMaxActivityCount(maxActivityCount - 1);
		} else {
			this.b.setShowFooter(false);
			this.b.setMaxActivityCount(maxActivityCount);
		}
		IcsListPopupWindow popupWindow = f();
		// Opening a popup that is already showing only updates the row limits above. The default
		// row, width and show run once per opening.
		if (!popupWindow.isShowing()) {
			// The default activity is listed only when picking a new default or when it has no button.
			if (this.o || !defaultShown) {
				this.b.setShowDefaultAndHighlight(true, defaultShown);
			} else {
				this.b.setShowDefaultAndHighlight(false, false);
			}
			popupWindow.setContentWidth(Math.min(this.b.measureContentWidth(), this.popupMaxWidth));
			popupWindow.show();
			if (this.a != null) {
				this.a.subUiVisibilityChanged(true);
			}
		}
	}

	/** Dismisses the popup and stops following layout. */
	void b() {
		if (c()) {
			f().dismiss();
		}
		ViewTreeObserver observer = getViewTreeObserver();
		// Removing a listener from a dead observer throws, so removal happens only while it is
		// alive.
		if (observer.isAlive()) {
			observer.removeGlobalOnLayoutListener(this.layoutListener);
		}
	}

	/** Whether the popup is showing. */
	boolean c() {
		return f().isShowing();
	}

	/** The popup list, made on first use. */
	IcsListPopupWindow f() {
		if (this.popup == null) {
			this.popup = new IcsListPopupWindow(getContext());
			this.popup.setAdapter(this.b);
			this.popup.setAnchorView(this);
			this.popup.setModal(true);
			this.popup.setOnItemClickListener(this.listener);
			this.popup.setOnDismissListener(this.listener);
		}
		return this.popup;
	}

	/** Shows the default activity's icon on its button, and enables the popup button when there is a row to list. */
	static void updateChooserButtonState(ActivityChooserView view) {
		// The default is asked for only when the adapter counts an activity. With none, or with a
		// null default, the default button is gone.
		view.f.setEnabled(view.b.getCount() > 0);
		ResolveInfo defaultActivity = view.b.getActivityCount() > 0 ? view.b.getDefaultActivity() : null;
		if (defaultActivity != null) {
			view.h.setVisibility(VISIBLE);
			view.defaultImage.setImageDrawable(defaultActivity.loadIcon(view.s.getPackageManager()));
		} else {
			view.h.setVisibility(GONE);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The data model observer follows window attachment. It is registered here and
		// unregistered in onDetachedFromWindow, so a detached view gets no model updates.
		ChooserHistory dataModel = this.b.getDataModel();
		if (dataModel != null) {
			dataModel.registerObserver(this.k);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ChooserHistory dataModel = this.b.getDataModel();
		if (dataModel != null) {
			dataModel.unregisterObserver(this.k);
		}
		// Leaving the window also closes the popup and drops the layout listener.
		b();
	}
}
