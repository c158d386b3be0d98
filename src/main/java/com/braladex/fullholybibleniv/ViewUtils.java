package com.braladex.fullholybibleniv;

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
        LayoutInflater layoutinflater;
        View view1 = null;
        if (view != null) {
            layoutinflater = (LayoutInflater)view.getContext().getSystemService("layout_inflater");
        } else {
        	layoutinflater = null;
        }
        if (!(layoutinflater == null))
        {
            ViewParent viewparent = view.getParent();
            view1 = null;
            if (viewparent != null)
            {
                ViewGroup viewgroup = (ViewGroup)view.getParent();
                int j = viewgroup.indexOfChild(view);
                viewgroup.removeView(view);
                // Inflating with attachToRoot false takes the parent's layout params without
                // adding the view twice, and addView at j keeps the sibling order.
                view1 = layoutinflater.inflate(layoutId, viewgroup, false);
                viewgroup.addView(view1, j);
            }
        }
        return view1;
    }
}
