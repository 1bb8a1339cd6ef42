/*
 * PointF is not Serializable, so default serialization would skip the inherited x and y;
 * writeObject and readObject write and read them by hand, and the superclass's no-argument
 * constructor is what deserialization calls.
 */
package com.obvovan.mfc.edittor.edit.paper;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A PointF that can be serialized (as part of PaperViewParam) and parcelled as itself.
 */
public class PointFF extends PointF implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<PointFF> CREATOR = new Parcelable.Creator<PointFF>() {
        @Override
        public PointFF createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so x is read before y, in the order PointF
            // writes them to a parcel.
            return new PointFF(in.readFloat(), in.readFloat());
        }

        @Override
        public PointFF[] newArray(int size) {
            return new PointFF[size];
        }
    };

    public PointFF() {
        super();
    }

    public PointFF(float x, float y) {
        super(x, y);
    }

    public PointFF(PointF p) {
        super(p.x, p.y);
    }

    /**
     * Multiplies x by xRate and y by yRate.
     */
    public void scale(double xRate, double yRate) {
        // The double product is narrowed back to float, e.g. x = 10 with xRate 1.5 gives 15.
        x *= xRate;
        y *= yRate;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeFloat(x);
        out.writeFloat(y);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Read in the same order writeObject wrote them.
        x = in.readFloat();
        y = in.readFloat();
    }
}
