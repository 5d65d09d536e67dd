package com.renlavel.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

/**
 * A Parcelable data entity; each implementation carries its own CREATOR.
 */
public interface SafeParcelable extends Parcelable {
}
