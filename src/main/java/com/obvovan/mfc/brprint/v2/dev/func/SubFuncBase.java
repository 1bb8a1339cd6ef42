/*
 * Groups child functions: a SubFuncList of FuncBase entries is owned here, and the group's own
 * visibility is recomputed from theirs each time it is read. Adding a child through the list
 * attaches an observer that re-broadcasts the child's change notifications from the parent, so
 * observers of the parent hear about changes at any depth below it.
 */
package com.obvovan.mfc.brprint.v2.dev.func;

import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.dev.ArrayUuidList;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.Accessors;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static validation.Checks.requireNonNull;

/**
 * 機能クラスの基底 SubFuncList 保持
 */
public class SubFuncBase extends FuncBase {
    /**
     * Evaluates to "SubFuncBase"; also the default tag of every SubFuncList built with the
     * two-argument constructor.
     */
    private static final String TAG = "" + SubFuncBase.class.getSimpleName();

    /**
     * List of FuncBase
     */
    @SuppressFBWarnings(
        value = "SE_TRANSIENT_FIELD_NOT_RESTORED",
        justification = "there is no need to restore subFuncBase"
    )
    public static class SubFuncList extends ArrayUuidList<FuncBase> {
        /**
         * Log tag for this list; serialized under TAG.
         */
        @Getter
        @Expose
        @SerializedName("TAG")
        private final String TAG;

        /**
         * Back reference the observer notifies through; being transient, Java serialization and
         * Gson's default settings both leave it out.
         */
        @Getter
        @Expose
        @SerializedName("PARENT")
        private final transient SubFuncBase subFuncBase;

        private static final long serialVersionUID = 1L;

        /**
         * Instantiates a new Sub func list.
         *
         * @param tag          the tag
         * @param parent       the parent
         * @param dummyForType the dummy for type
         */
        public SubFuncList(String tag, SubFuncBase parent, FuncBase dummyForType) {
            // dummyForType is only handed on to ArrayUuidList.
            super(dummyForType);
            this.subFuncBase = parent;
            this.TAG = tag;
        }

        /**
         * Instantiates a new Sub func list.
         *
         * @param parent       the parent
         * @param dummyForType the dummy for type
         */
        public SubFuncList(SubFuncBase parent, FuncBase dummyForType) {
            this(SubFuncBase.TAG, parent, dummyForType);
        }

        /**
         * Marks the parent changed, then notifies its observers with the child's argument; a
         * nested SubFuncBase child does the same, so one change climbs every level.
         */
        private transient Observer myObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                AppLog.log(TAG, "update("+requireNonNull(o).getClass().getSimpleName());
                subFuncBase.setChanged();
                subFuncBase.notifyObservers(arg);
            }
        };

        @Override
        public boolean add(FuncBase obj) {
            // Null is refused with false, and no observer is attached.
            if (obj == null) {
                return false;
            }

            AppLog.log(this.TAG, "add(" + obj.getClass().getSimpleName());
            // The observer is attached before the entry is inserted.
            obj.addObserver(this.myObserver);
            return super.add(obj);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            return super.equals(obj);
        }
    }

    /**
     * Built with this during construction so the list can reach its parent; stored under
     * subFuncList, with a protected setter that returns this for chaining.
     */
    @Expose
    @Getter
    @NonNull
    @Setter(AccessLevel.PROTECTED)
    @Accessors(chain = true)
    @SerializedName("subFuncList")
    private SubFuncList subFuncList = new SubFuncList(TAG, this, new FuncBase());


    /**
     * Any VISIBLE child wins at once; otherwise INVISIBLE if any child is INVISIBLE, else GONE,
     * which an empty list also yields. Example: [GONE, INVISIBLE, GONE] gives INVISIBLE;
     * [INVISIBLE, VISIBLE] gives VISIBLE.
     */
    private void updateVisiblity() {
        int resultVisiblity = GONE;
        final Iterator<FuncBase> iterator = this.getSubFuncList().iterator();
        while (iterator.hasNext()) {
            final FuncBase subFunc = iterator.next();
            // 1つでも表示対象があれば、親も表示対象
            if (subFunc.getVisibility() == VISIBLE) {
                resultVisiblity = VISIBLE;
                break;
            }

            // 非表示対象が含まれていれば見えなくする
            if (subFunc.getVisibility() == INVISIBLE) {
                resultVisiblity = INVISIBLE;
            }
        }

        // super.getVisibility is used because this.getVisibility would call back into this method
        // endlessly; the setter runs only when the value differs.
        if (super.getVisibility() != resultVisiblity) {
            super.setVisibility(resultVisiblity);
        }
    }

    /**
     * サブ項目の表示状態から自身の表示状態を判断
     */
    @Override
    public int getVisibility() {
        // Recomputed on every read, so child changes show up without any notification.
        this.updateVisiblity();

        return super.getVisibility();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
