/*
 * Handles clicks, long clicks, item clicks and popup dismissal for an ActivityChooserView, reading
 * and changing that view's fields directly. A click on the default button launches the default
 * activity. A click on the expand button, or a long click on the default button, opens the popup,
 * the long click in default-selection mode. Item clicks then either set a new default or launch
 * the chosen activity, depending on isSelectingDefaultActivity.
 */
package com.braladex.fullholybibleniv;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * Listener for handling events on the ActivityChooserView.
 */
final class ChooserViewListener implements View.OnClickListener, View.OnLongClickListener,
        PopupWindow.OnDismissListener, AdapterView.OnItemClickListener
{
	ChooserViewListener( ActivityChooserView thisChooserView )
	{
		chooserView = thisChooserView;
	}
	final ActivityChooserView chooserView;
	@Override
	public void onClick( View view )
	{
		// Views are matched by identity; any view other than the two known buttons throws
		// IllegalArgumentException.
		if( view == chooserView.defaultActivityButton )
		{
			chooserView.dismissPopup();
			ResolveInfo defaultActivity = chooserView.adapter.getDefaultActivity();
			
			// The default's index is looked up in the data model because chooseActivity takes an
			// index; if it returns a null intent, nothing is launched.
			final int index = chooserView.adapter.getDataModel().getActivityIndex( defaultActivity );
			Intent launchIntent = chooserView.adapter.getDataModel().chooseActivity( index );
			if( launchIntent != null )
			{
				chooserView.context.startActivity( launchIntent );
			}
		}
		else if( view == chooserView.expandButton )
		{
			chooserView.isSelectingDefaultActivity = false;
			chooserView.showPopupUnchecked( chooserView.initialActivityCount );
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}

	@Override
	public void onDismiss()
	{
		// The chooser's own dismiss listener and the provider are both optional, and each is
		// notified only when set.
		if( chooserView.onDismissListener != null )
		{
			chooserView.onDismissListener.onDismiss();
		}
		if( chooserView.provider != null )
		{
			chooserView.provider.subUiVisibilityChanged( false );
		}
	}

	@Override
	public boolean onLongClick( View view )
	{
		if( view == chooserView.defaultActivityButton )
		{
			// With an empty adapter a long click opens nothing but is still reported as handled by
			// returning true.
			if( chooserView.adapter.getCount() > 0 )
			{
				chooserView.isSelectingDefaultActivity = true;
				chooserView.showPopupUnchecked( chooserView.initialActivityCount );
			}
		}
		else
		{
			throw new IllegalArgumentException();
		}
		return true;
	}

	/**
	 * Event listener for item click.
	 */
    @Override
	public void onItemClick( AdapterView adapterView,
            View mView, int mIndex, long mLastSelectTime )
	{
		switch( ( (ActivityChooserAdapter)adapterView.getAdapter() )
                .getItemViewType( mIndex ) )
		{
            case 0:
                chooserView.dismissPopup();
                if( chooserView.isSelectingDefaultActivity )
                {
                    // Index 0 is skipped here, so picking the first row while selecting the
                    // default changes nothing.
                    if( mIndex > 0 )
                    {
                        chooserView.adapter.getDataModel().setDefaultActivity( mIndex );
                    }
                }
                else
                {
                    // If the default target is not shown in the
                    // list, the first item in the model is default action => adjust index
                    if( !chooserView.adapter.isShowDefault() )
                    {
                        // Example: with the default hidden, row 0 launches model entry 1.
                        mIndex++;
                    }
                    final Intent launchIntent = chooserView.adapter.getDataModel()
						.chooseActivity( mIndex );
                    if( launchIntent != null )
                    {
                        chooserView.context.startActivity( launchIntent );
                    }
                }
                break;
            case 1:
                // A row of type 1 reopens the popup with Integer.MAX_VALUE as the count; any type
                // other than 0 or 1 throws.
                chooserView.showPopupUnchecked( Integer.MAX_VALUE );
                break;
            default:
                throw new IllegalArgumentException();
		}
	}
}
