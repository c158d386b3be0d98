/*
 * Parcelable creator for SlidingPanel.SavedState. createFromParcel reads one through its (Parcel,
 * byte) constructor, and newArray allocates a typed array of the given size.
 */
package com.braladex.fullholybibleniv;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new SlidingPanel.SavedState(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int i) {
        return new SlidingPanel.SavedState[i];
    }
}
