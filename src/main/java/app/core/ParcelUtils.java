/*
 * Helpers for a fixed Parcel layout: nullable Parcelables and booleans go as int flags, so each
 * write helper must be mirrored by its read helper in the same order.
 */
package app.core;

import android.os.BadParcelableException;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel 读写工具
 */
public final class ParcelUtils {
    private ParcelUtils() {
    }

    public static void writeStrongInterface(Parcel parcel, IInterface iInterface) {
        // A null interface is written as a null binder.
        parcel.writeStrongBinder(iInterface == null ? null : iInterface.asBinder());
    }

    /**
     * 写入可为 null 的 Parcelable：先写 0 或 1
     */
    public static void writeParcelable(Parcel parcel, Parcelable parcelable) {
        if (parcelable == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcelable.writeToParcel(parcel, 0);
        }
    }

    public static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        // A 0 flag means null; any other value makes the creator read the object that follows.
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    public static boolean readBoolean(Parcel parcel) {
        // Any nonzero int reads as true, matching the 1 written by writeBoolean.
        return parcel.readInt() != 0;
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    /**
     * 数据须已全部读完
     */
    public static void enforceNoDataAvail(Parcel parcel) {
        // dataAvail counts the bytes left after the read position, e.g. 4 after reading the first
        // of two ints.
        int avail = parcel.dataAvail();
        if (avail > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + avail);
        }
    }
}
