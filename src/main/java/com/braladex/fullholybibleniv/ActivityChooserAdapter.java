/*
 * Feeds a chooser list from a ChooserHistory model. It can hide the default activity, caps the
 * rows at maxActivityCount and can append a footer row labelled with the
 * activity_chooser_view_see_all string. getCount, getItem and getView share one offset rule: when
 * the default is hidden, visible position p reads model index p+1. The setters call
 * notifyDataSetChanged only when a value really changes. setDataModel moves the owner's observer
 * from the old model to the new one while the owner is shown.
 */
package com.braladex.fullholybibleniv;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ActivityChooserAdapter extends BaseAdapter {

	final ActivityChooserView owner;
	
	ActivityChooserAdapter(ActivityChooserView owner) {
		this.owner = owner;
	}

	/**
	 * Type 1 is the footer and can only be the last row, and only when showFooter is set; every
	 * other row is type 0. With 4 rows and a footer, position 3 is type 1.
	 */
	public int getItemViewType(int position) {
		final int count = this.getCount();
		if (this.showFooter && position == count - 1) {
			return 1;
		} else {
			return 0;
		}
	}

	public int getViewTypeCount() {
		return 3;
	}

	public Object getItem(int position) {
		switch (getItemViewType(position)) {
		case 0:

			// When the default is hidden, the position is shifted by one, so position 0 reads
			// model activity 1; getCount subtracts the same one row.
			if (!this.showDefault && this.dataModel.getDefaultActivity() != null) {
				++position;
			}

			return this.dataModel.getActivity(position);
		case 1:
			return null;
		default:
			throw new IllegalArgumentException();
		}
	}

	public long getItemId(int position) {
		return (long)position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case 0:
			// A recycled view is reused only if it carries the item layout's id; the footer's view
			// has id 1, so it is never rebound as an activity row.
			if (convertView == null || convertView.getId() != R.id.abs__list_item) {
				convertView = LayoutInflater.from(owner.getContext()).inflate(
						R.layout.abs__activity_chooser_view_list_item, parent, false);
			}

			PackageManager packageManager = this.owner.context.getPackageManager();
			ResolveInfo activity = (ResolveInfo)this.getItem(position);
			ImageView icon = (ImageView)convertView.findViewById(R.id.abs__icon);
			icon.setImageDrawable(activity.loadIcon(packageManager));
			TextView title = (TextView)convertView.findViewById(R.id.abs__title);
			title.setText(activity.loadLabel(packageManager));
			// Activation is only touched on Honeycomb or later. It is set only for the first row
			// when the default is shown and highlighting is asked for. It is cleared otherwise,
			// because the view may be a recycled one that was activated before.
			if (ActivityChooserView.IS_HONEYCOMB) {
				if (this.showDefault && position == 0 && this.highlightFirst) {
					convertView.setActivated(true);
				} else {
					convertView.setActivated(false);
				}
			}

			return convertView;
		case 1:
			// Tagging the footer view with id 1 lets a later call reuse it without inflating it or
			// setting its text again.
			if (convertView == null || convertView.getId() != 1) {
				convertView = LayoutInflater.from(owner.getContext()).inflate(
						R.layout.abs__activity_chooser_view_list_item, parent, false);
				convertView.setId(1);
				TextView titleView = (TextView)convertView.findViewById(R.id.abs__title);
				titleView.setText(this.owner.context.getString(R.string.activity_chooser_view_see_all));
			}

			return convertView;
		default:
			throw new IllegalArgumentException();
		}
	}

	public int getCount() {
		// Example: 6 activities with a default, default hidden, cap 4, footer on gives 6-1=5, then
		// min(5,4)=4, then 4+1=5 rows.
		int count = this.dataModel.getActivityCount();
		if (!this.showDefault && this.dataModel.getDefaultActivity() != null) {
			--count;
		}

		int itemCount = Math.min(count, this.maxActivityCount);
		return this.showFooter ? itemCount + 1 : itemCount;
	}

	public void setDataModel(ChooserHistory dataModel) {
		ChooserHistory oldDataModel = this.owner.adapter.dataModel;
		// Observers are registered only while the owner is shown, so unregistering is limited to
		// that case as well. An IllegalStateException for an observer that was never registered is
		// swallowed.
		if (oldDataModel != null && this.owner.isShown()) {
			try {
				oldDataModel.unregisterObserver(this.owner.modelDataSetObserver);
			} catch (IllegalStateException cause) {
				// observer was not registered
			}
		}
		this.dataModel = dataModel;
		if (dataModel != null && this.owner.isShown()) {
			dataModel.registerObserver(this.owner.modelDataSetObserver);
		}

		this.notifyDataSetChanged();
	}

	public void setMaxActivityCount(int maxActivityCount) {
		if (this.maxActivityCount != maxActivityCount) {
			this.maxActivityCount = maxActivityCount;
			this.notifyDataSetChanged();
		}
	}

	public ResolveInfo getDefaultActivity() {
		return this.dataModel.getDefaultActivity();
	}

	public void setShowFooter(boolean showFooter) {
		if (this.showFooter != showFooter) {
			this.showFooter = showFooter;
			this.notifyDataSetChanged();
		}
	}

	public int getActivityCount() {
		return this.dataModel.getActivityCount();
	}

	public int getMaxActivityCount() {
		return this.maxActivityCount;
	}

	public ChooserHistory getDataModel() {
		return this.dataModel;
	}

	public void setShowDefaultAndHighlight(boolean showDefault, boolean highlightFirst) {
		if (this.showDefault != showDefault || this.highlightFirst != highlightFirst) {
			this.showDefault = showDefault;
			this.highlightFirst = highlightFirst;
			this.notifyDataSetChanged();
		}
	}

	public boolean isShowDefault() {
		return this.showDefault;
	}

	/**
	 * Lifts the cap to Integer.MAX_VALUE so every row is measured. It reuses one view across the
	 * loop and measures with UNSPECIFIED specs to get each row's natural width. It restores the
	 * cap before returning the widest width. The temporary cap change sends no notify.
	 */
	public int measureContentWidth() {
		int oldMaxActivityCount = this.maxActivityCount;
		this.maxActivityCount = Integer.MAX_VALUE;
		int contentWidth = 0;
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int itemCount = this.getCount();
		View itemView = null;

		for (int i = 0; i < itemCount; ++i) {
			itemView = this.getView(i, itemView, (ViewGroup)null);
			itemView.measure(widthMeasureSpec, heightMeasureSpec);
			contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
		}

		this.maxActivityCount = oldMaxActivityCount;
		return contentWidth;
	}

	/**
	 * Starts true, so the default activity is listed until setShowDefaultAndHighlight turns it
	 * off.
	 */
	private boolean showDefault = true;
	private ChooserHistory dataModel;
	private boolean highlightFirst;
	private boolean showFooter;
	/**
	 * Default cap of 4 visible activity rows, not counting the footer.
	 */
	private int maxActivityCount = 4;
}
