/*
 * Converts a ThirdPartyEditationInfo to and from an Android Parcel using Parceler's identity
 * tracking. writeToParcel starts a fresh IdentityCollection and calls the static write, which
 * emits an int identity and, only the first time an instance is seen, its three strings. read
 * consumes that same int and returns an already-rebuilt instance when the id is known; otherwise
 * it builds a new one and reads the strings in the same order. CREATOR wraps the result of read so
 * the platform can recreate the wrapper.
 */
package com.braritec.sharedprefseditor.fragments;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel data for ShowFilesFragment.ThirdPartyEditationInfo
 */
public class ShowFilesFragment$ThirdPartyEditationInfo$$Parcelable implements Parcelable, ParcelWrapper<ShowFilesFragment.ThirdPartyEditationInfo> {
    private ShowFilesFragment.ThirdPartyEditationInfo thirdPartyEditationInfo;

    public ShowFilesFragment$ThirdPartyEditationInfo$$Parcelable(ShowFilesFragment.ThirdPartyEditationInfo info) {
        thirdPartyEditationInfo = info;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(thirdPartyEditationInfo, parcel, flags, new IdentityCollection());
    }

    public static void write(ShowFilesFragment.ThirdPartyEditationInfo info, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // getKey gives -1 for an instance not yet recorded in this collection; a known instance is
        // written as its id alone, so shared references come back as one object.
        int identity = identityCollection.getKey(info);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The string order here (md5, temp file name, file to be replaced) must match the
            // reads in read, or the values land in the wrong fields.
            parcel.writeInt(identityCollection.put(info));
            parcel.writeString(info.originalMd5);
            parcel.writeString(info.tmpFileName);
            parcel.writeString(info.fileToBeReplaced);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ShowFilesFragment.ThirdPartyEditationInfo getParcel() {
        return thirdPartyEditationInfo;
    }

    public static final Parcelable.Creator<ShowFilesFragment$ThirdPartyEditationInfo$$Parcelable> CREATOR = new Creator<ShowFilesFragment$ThirdPartyEditationInfo$$Parcelable>() {
        @Override
        public ShowFilesFragment$ThirdPartyEditationInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new ShowFilesFragment$ThirdPartyEditationInfo$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public ShowFilesFragment$ThirdPartyEditationInfo$$Parcelable[] newArray(int size) {
            return new ShowFilesFragment$ThirdPartyEditationInfo$$Parcelable[size];
        }
    };

    public static ShowFilesFragment.ThirdPartyEditationInfo read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        if (identityCollection.containsKey(identity)) {
            // A reserved id belongs to an instance whose fields are still being read, so meeting
            // it again means a reference cycle that cannot be resolved.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (ShowFilesFragment.ThirdPartyEditationInfo) identityCollection.get(identity);
        }
        ShowFilesFragment.ThirdPartyEditationInfo info;
        // The new instance is registered under a reserved id before its fields are read, then
        // stored again under the id taken from the parcel.
        int reservedId = identityCollection.reserve();
        info = new ShowFilesFragment.ThirdPartyEditationInfo();
        identityCollection.put(reservedId, info);
        info.originalMd5 = parcel.readString();
        info.tmpFileName = parcel.readString();
        info.fileToBeReplaced = parcel.readString();
        identityCollection.put(identity, info);
        return info;
    }
}
