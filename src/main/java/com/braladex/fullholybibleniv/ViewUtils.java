package com.braladex.fullholybibleniv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public final class ViewUtils {
	
	/**
	 * Puts a view inflated from layout layoutId in place of view at the same child index. Returns null
	 * when view is null, has no inflater or has no parent.
	 */
	public static View replaceView(View view, int layoutId) {
        LayoutInflater inflater;
        View newView = null;
        if (view != null) {
            inflater = (LayoutInflater)view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } else {
        	inflater = null;
        }
        if (!(inflater == null))
        {
            ViewParent viewparent = view.getParent();
            newView = null;
            if (viewparent != null)
            {
                ViewGroup viewgroup = (ViewGroup)view.getParent();
                int j = viewgroup.indexOfChild(view);
                viewgroup.removeView(view);
                // Inflating with attachToRoot false takes the parent's layout params without
                // adding the view twice, and addView at j keeps the sibling order.
                newView = inflater.inflate(layoutId, viewgroup, false);
                viewgroup.addView(newView, j);
            }
        }
        return newView;
    }
}
