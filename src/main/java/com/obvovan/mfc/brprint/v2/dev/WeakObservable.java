/*
 * An Observable that holds its observers through weak references, so registering does not keep an
 * observer alive. Adding and removing observers match by equals on the referenced object.
 * notifyObservers delivers only when the inherited changed flag is set. It calls a snapshot of the
 * list outside the lock, then removes entries whose referents have been collected.
 */
package com.obvovan.mfc.brprint.v2.dev;

import com.obvovan.mfc.brprint.generic.AppLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class WeakObservable extends Observable {

    private static final String TAG = "@" + WeakObservable.class.getSimpleName();

    List<WeakObserver> observers = new ArrayList<>();

    /**
     * equals compares the referenced observer with the argument, so a cleared reference equals
     * nothing. update is forwarded only while the referent is still alive.
     */
    private static class WeakObserver extends WeakReference<Observer> implements Observer {
    public WeakObserver(Observer object) {
        super(object);
    }

    @Override
    public boolean equals(Object another) {
        Object r = get();
        return (r != null) && (r.equals(another));
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public void update(Observable observable, Object data) {
        Observer r = get();
        if (r != null) {
            r.update(observable, data);
        }
    }

}

    @SuppressWarnings("NullableProblems")
    @Override
    public void addObserver(Observer observer) {
        synchronized (this) {
            // An observer already registered, by equals, is not added a second time.
            for (WeakObserver x : observers) {
                if (observer.equals(x.get())) {
                    return;
                }
            }

            WeakObserver w = new WeakObserver(observer);
            observers.add(w);
        }
    }

    @Override
    public int countObservers() {
        // The count includes entries whose observers were collected but not yet pruned by a
        // notification.
        return observers.size();
    }

    @Override
    public synchronized void deleteObserver(Observer observer) {
        Iterator<WeakObserver> i =  observers.iterator();
        while (i.hasNext()) {
            WeakObserver x = i.next();
            // Only the first matching entry is removed.
            if (observer.equals(x.get())) {
                i.remove();

                return;
            }
        }
    }

    @Override
    public synchronized void deleteObservers() {
        observers.clear();
    }

    @Override
    public void notifyObservers() {
        notifyObservers(null);
    }

    @Override
    public void notifyObservers(Object data) {
        Observer[] o = null;
        synchronized (this) {
            if (hasChanged()) {
                clearChanged();

                // The snapshot lets observers add or remove registrations during their callbacks
                // without invalidating an iterator, and no callback runs while the lock is held.
                o = new Observer[observers.size()];
                observers.toArray(o);
            }
        }
        if (o != null) {
            int i, l = o.length;
            for (i = 0; i < l; i++) {
                o[i].update(this, data);
            }
        }
        // Pruning runs on every call, even when nothing had changed and no observer was notified.
        synchronized (this) {
            Iterator<WeakObserver> j =  observers.iterator();
            while (j.hasNext()) {
                WeakObserver x = j.next();
                if ((x != null) && (x.get() == null)) {
                    AppLog.debug(TAG, "G.C observer soft=" + j);
                    j.remove();
                }
            }
        }
    }
}
