package com.obvovan.mfc.brprint.v2.ui.cloudservice.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * What the Evernote note preview needs from the explorer's service: the linked notebook's share
 * key and note store URL, and the names, sizes and image dimensions of the note's resources
 * (keys "hash + namekey", "hash + sizekey"...).
 */
public class BrParcelable implements Parcelable {

    /**
     * A field set to null goes through the parcel and comes back as null, not "".
     */
    public String mLinkedNoteShareKey = "";

    public String mLinkedNotestoreUrl = "";

    public Map<String, String> mMap = new HashMap<>();

    public BrParcelable() {
    }

    /**
     * The read order must match writeToParcel exactly: two strings, the pair count, then key and
     * value alternately.
     */
    private BrParcelable(Parcel in) {
        mLinkedNoteShareKey = in.readString();
        mLinkedNotestoreUrl = in.readString();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            mMap.put(in.readString(), in.readString());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLinkedNoteShareKey);
        dest.writeString(mLinkedNotestoreUrl);
        // The size goes first so the reader knows how many pairs follow. The pair order is the
        // HashMap's, which does not matter when read back into a map.
        dest.writeInt(mMap.size());
        for (Map.Entry<String, String> entry : mMap.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Creator<BrParcelable> CREATOR = new Creator<BrParcelable>() {
        @Override
        public BrParcelable createFromParcel(Parcel in) {
            return new BrParcelable(in);
        }

        @Override
        public BrParcelable[] newArray(int size) {
            return new BrParcelable[size];
        }
    };
}
