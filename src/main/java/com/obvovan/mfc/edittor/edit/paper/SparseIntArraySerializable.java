/*
 * A SparseIntArray that Java serialization writes as an entry count followed by key and value
 * pairs. It can also be frozen: after writeProtect, append, put and removeAt throw
 * IllegalArgumentException.
 */
package com.obvovan.mfc.edittor.edit.paper;

import android.util.SparseIntArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SparseIntArraySerializable extends SparseIntArray implements Serializable {

    /**
     * writeObject does not write this flag, so a deserialized copy starts unprotected.
     */
    private boolean trueIfWriteProtect = false;

    private void readObject(ObjectInputStream in) throws IOException {
        int entries = in.readInt();
        for(int i = 0; i < entries; ++i){
            // Java evaluates arguments left to right, so the first int read is the key and the
            // second the value, matching the write order.
            this.append(in.readInt(), in.readInt());
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        int entries = this.size();
        out.writeInt(entries);
        for(int i = 0; i < entries; ++i){
            out.writeInt(this.keyAt(i));
            out.writeInt(this.valueAt(i));
        }
    }

    @Override
    public void append(int key, int value) {
        if(trueIfWriteProtect){
            throw new IllegalArgumentException("already writeProtect() called.");
        }
        super.append(key, value);
    }
    public SparseIntArraySerializable appendAnd(int key, int value) {
        append(key, value);
        return this;
    }

    @Override
    public void put(int key, int value) {
        if(trueIfWriteProtect){
            throw new IllegalArgumentException("already writeProtect() called.");
        }
        super.put(key, value);
    }

    @Override
    public void removeAt(int index) {
        if(trueIfWriteProtect){
            throw new IllegalArgumentException("already writeProtect() called.");
        }
        super.removeAt(index);
    }


    /**
     * Returns this, so it can end a chain of appendAnd calls.
     */
    public SparseIntArraySerializable writeProtect() {
        trueIfWriteProtect = true;
        return this;
    }
}
