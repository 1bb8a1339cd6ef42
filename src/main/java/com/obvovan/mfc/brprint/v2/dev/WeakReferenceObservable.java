/*
 * An Observable that holds each registered Observer through a WeakReference, so registration alone
 * does not keep an observer alive. Its own list replaces the superclass storage for adding,
 * deleting, counting and notifying. The changed flag still comes from Observable's setChanged and
 * hasChanged. A notification snapshots the list under the lock, calls the observers outside it,
 * then prunes wrappers whose referent has been collected.
 */
package com.obvovan.mfc.brprint.v2.dev;

import com.obvovan.mfc.brprint.generic.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 登録された Observer を弱参照で保持する Observable
 */
public class WeakReferenceObservable extends Observable {

    private static final String TAG = "@" + WeakReferenceObservable.class.getSimpleName();

    /**
     * Guarded by this object's monitor in the synchronized members; entries may point to collected
     * observers until the next notification prunes them.
     */
    List<SoftObserver> observers = new ArrayList<>();

    /**
     * @param observer the observer who wants to receive the notification
     */
    @Override
    public void addObserver(final Observer observer) {
        // Compared against each live referent, so adding the same observer twice keeps a single
        // entry.
        synchronized (this) {
            boolean isAdd = true;
            for (SoftObserver soft : observers) {
                if (observer.equals(soft.get())) {
                    isAdd = false;
                    break;
                }
            }

            if (isAdd) {
                final SoftObserver soft = new SoftObserver(observer);
                observers.add(soft);
            }
        }
    }

    @Override
    public int countObservers() {
        // Includes entries whose observer was collected but not yet pruned.
        return observers.size();
    }

    @Override
    public synchronized void deleteObserver(final Observer observer) {
        for (Iterator<SoftObserver> ite = observers.iterator(); ite.hasNext(); ) {
            final SoftObserver soft = ite.next();
            // Removing the first match is enough because addObserver keeps at most one entry per
            // observer.
            if (observer.equals(soft.get())) {
                ite.remove();
                break;
            }
        }
    }

    @Override
    public synchronized void deleteObservers() {
        observers.clear();
    }

    /**
     * データの変更を ​​Observers に通知し、null を arguments パラメーターとして送信します。
     */
    @Override
    public void notifyObservers() {
        notifyObservers(null);
    }

    /**
     * 変更があればデータの変更を Observers に通知し、その後 G.C 済みの Observer を取り除きます。
     *
     * @param data オブザーバーとして渡されるオブジェクト
     */
    @Override
    @SuppressWarnings("unchecked")
    public void notifyObservers(final Object data) {
        final Observer[] observerList;
        synchronized (this) {
            // Without setChanged() since the last notification, no observer is called, but
            // collected entries are still pruned below.
            if (hasChanged()) {
                clearChanged();
                observerList = new Observer[observers.size()];
                // The array holds the wrappers, so each call goes through SoftObserver.update,
                // which does nothing if the referent was collected in the meantime.
                observers.toArray(observerList);

            } else {
                observerList = null;
            }
        }

        if (observerList != null) {
            for (Observer observer : observerList) {
                // Called without the lock, so observers may add or remove observers during update;
                // such changes take effect at the next notification, not this one.
                observer.update(this, data);
            }
        }

        synchronized (this) {
            // G.C CLEAR SoftObserver.
            for (Iterator<SoftObserver> ite = observers.iterator(); ite.hasNext(); ) {
                final SoftObserver obs = ite.next();
                // This pruning runs after every notification, whether or not anything changed.
                if (obs != null && obs.get() == null) {
                    Log.d(TAG, "G.C observer soft=" + ite);
                    ite.remove();
                }
            }
        }
    }

    /**
     * The wrapper is itself an Observer so the snapshot array can hold it and forward updates.
     */
    private static class SoftObserver extends WeakReference<Observer> implements Observer {
        public SoftObserver(final Observer observer) {
            super(observer);
        }

        @Override
        public boolean equals(final Object obj) {
            final Observer observer = get();
            // Compares the referent, not the wrapper, so a collected referent equals nothing.
            return observer != null && observer.equals(obj);
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public void update(final Observable observable, final Object data) {
            final Observer observer = get();
            if (observer != null) {
                observer.update(observable, data);
            }
        }
    }
}
