/*
 * Observable list of EdittorItem with helpers for the selection flag: counting and filtering
 * checked items, setting every item at once, and merging another list. Items are matched by UUID
 * rather than by equals, and merged items overwrite existing ones in place through
 * EdittorItem.set, so references held elsewhere stay valid.
 */
package com.obvovan.mfc.brprint.v2.ui.copy;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obvovan.mfc.edittor.util.ObservableArrayList;

import java.util.Collection;
import java.util.UUID;

public class EdittorItemList extends ObservableArrayList<EdittorItem> {

    public EdittorItemList() {
        super();
    }

    public EdittorItemList(Collection<? extends EdittorItem> collection) {
        super(collection);
    }

    public interface ItemConsumer<E> {
        void apply(E item);
    }

    public EdittorItemList(int capacity) {
        super(capacity);
    }

    /**
     * Throws on a null collection and returns an empty one unchanged; a non-empty one passes when
     * its first element is a non-null EdittorItem. The final cast is unchecked.
     */
    public static Collection<? extends EdittorItem> validateList(@Nullable Collection<?> args) {
        if (args == null) {
            throw new IllegalArgumentException("args=null");
        }

        // only the first element is inspected
        if (!args.isEmpty()) {
            for(Object item : args) {
                if (item == null || !(item instanceof EdittorItem)) {
                    throw new IllegalArgumentException("wrong item");
                }
                break;
            }
        }

        return (Collection<? extends EdittorItem>)args;
    }

    public void forall(@NonNull ItemConsumer<EdittorItem> func) {
        for(EdittorItem item : this) {
            func.apply(item);
        }
    }

    public int getCheckedCount() {
        int n = 0;
        for(EdittorItem item : this) {
            n += item.isChecked() ? 1: 0;
        }
        return n;
    }

    /**
     * Returns -1 when no item has the UUID; on a match it returns the position indexOf(Object)
     * gives for that item. Null items are skipped, and a null uuid throws.
     */
    public int indexOf(@NonNull final UUID uuid) {
        int n = -1;
        for(EdittorItem item :this) {
            if (item != null && uuid.equals(item.getUuid())) {
                return indexOf(item);
            }
        }
       return n;
    }

    /**
     * Each item notifies its own observers, so an observer of several items gets one notification
     * per item.
     */
    public synchronized void setChecked(final boolean checked) {
        forall(new ItemConsumer<EdittorItem>() {
            @Override
            public void apply(EdittorItem item) {
                item.setChecked(checked);
            }
        });
    }

    public EdittorItemList subListIsChecked() {
        return subListIsChecked(true);
    }

    /**
     * Builds a new list holding the same item objects, in this list's order.
     */
    @NonNull
    public EdittorItemList subListIsChecked(boolean checked) {
        @NonNull
        final EdittorItemList list = new EdittorItemList();
        for (EdittorItem item : this) {
            if (item.isChecked() == checked) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Items with an unknown UUID are appended as they are; known ones keep their object identity
     * and take the new values via set. If the argument holds two items with one UUID, the later
     * one overwrites the earlier.
     */
    public synchronized void updateAll(@NonNull final EdittorItemList list) {
        for(EdittorItem item : list) {
            final int n = indexOf(item.getUuid());
            if (n < 0) {
                add(item);
            }else {
                get(n).set(item);
            }
        }
    }
}
