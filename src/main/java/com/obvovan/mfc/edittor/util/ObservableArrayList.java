/*
 * Keeps a list of Observable items that is itself observable, so listeners hear of both list
 * changes and changes inside any item. Each added or set element gets the list registered as its
 * observer, and removals unregister it; the overridden mutators mark the inner ObservableDelegate
 * changed and notify its observers. When an item notifies, update forwards its data through the
 * same delegate, so list observers receive the delegate as the source rather than the item.
 */
package com.obvovan.mfc.edittor.util;

import android.os.Build;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ObservableArrayList<T extends Observable> extends ArrayList<T> implements Observer {
    private static final long serialVersionUID = 1;
    /**
     * Holds the list's own observers and changed flag; transient, so it is left out of serialized
     * state.
     */
    private final transient ObservableDelegate inObserver;

    public ObservableArrayList() {
        this.inObserver = new ObservableDelegate();
    }

    private void addItemObserver(Object object) {
        // Null or non-Observable arguments are ignored, so null elements can be stored without
        // error.
        if (object != null && (object instanceof Observable)) {
            ((Observable) object).addObserver(this);
        }
    }

    private void deleteItemObserver(Object object) {
        if (object != null && (object instanceof Observable)) {
            ((Observable) object).deleteObserver(this);
        }
    }

    /**
     * Marks changed before notifying, because the delegate drops notifications when the flag is
     * clear; returns its argument so mutators can pass their result through.
     */
    private <RT> RT postNotify(RT rt) {
        this.inObserver.setChanged();
        this.inObserver.notifyObservers();
        return rt;
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        boolean isChanged = super.addAll(c);
        if (isChanged) {
            // Resolves to the Collection overload, registering the list on each added element; an
            // empty c registers and notifies nothing.
            addItemObserver(c);
            postNotify();
        }
        return isChanged;
    }

    public void addObserver(Observer o) {
        this.inObserver.addObserver(o);
    }

    public void clearAll() {
        // Unregisters from every element before clearing, since after super.clear() the items can
        // no longer be reached; one notification follows even for an empty list.
        deleteItemObserver(this);
        super.clear();
        postNotify();
    }

    protected void clearChanged() {
        this.inObserver.clearChanged();
    }

    public int countObservers() {
        return this.inObserver.countObservers();
    }

    public synchronized void deleteObserver(Observer o) {
        this.inObserver.deleteObserver(o);
    }

    public synchronized void deleteObservers() {
        this.inObserver.deleteObservers();
    }

    @Override
    public boolean equals(Object object) {
        return super.equals(object);
    }

    public boolean hasChanged() {
        return this.inObserver.hasChanged();
    }

    /**
     * Delivers only if the flag was set through setChanged; the mutators clear it as they notify.
     */
    public void notifyObservers() {
        this.inObserver.notifyObservers();
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        // On API 26 and above a null argument returns true with no change and no notification.
        if (Build.VERSION.SDK_INT >= 26 && c == null) {
            return true;
        }
        boolean isChanged = super.removeAll(c);
        if (isChanged) {
            deleteItemObserver(c);
            postNotify();
        }
        return isChanged;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        // Removes through the iterator so each dropped item is unregistered as it goes, then sends
        // a single notification only if something was removed.
        boolean isChanged = false;
        Iterator<T> iter = iterator();
        while (iter.hasNext()) {
            T item = iter.next();
            if (!collection.contains(item)) {
                deleteItemObserver(item);
                iter.remove();
                isChanged = true;
            }
        }
        if (isChanged) {
            postNotify();
        }
        return isChanged;
    }

    protected void setChanged() {
        this.inObserver.setChanged();
    }

    @Override
    public void update(Observable observable, Object data) {
        this.inObserver.setChanged();
        this.inObserver.notifyObservers(data);
    }

    public void notifyObservers(Object data) {
        this.inObserver.notifyObservers(data);
    }

    public ObservableArrayList(int capacity) {
        super(capacity);
        this.inObserver = new ObservableDelegate();
    }

    @Override
    public T remove(int location) {
        // Reads the element first so it can be unregistered; an out-of-range index throws here
        // before anything changes.
        deleteItemObserver(super.get(location));
        return postNotify(super.remove(location));
    }

    @Override
    public boolean remove(Object object) {
        deleteItemObserver(object);
        // Notifies whether or not the object was present in the list.
        return (postNotify(Boolean.valueOf(super.remove(object)))).booleanValue();
    }

    @Override
    public T set(int location, T object) {
        // Registers on the new element before storing it, then notifies with the replaced element
        // as the result.
        addItemObserver(object);
        return postNotify(super.set(location, object));
    }

    public ObservableArrayList(Collection<? extends T> collection) {
        super(collection);
        // Copying from another ObservableArrayList also copies its observer list, so the new list
        // starts with the same listeners.
        if (collection instanceof ObservableArrayList) {
            this.inObserver = new ObservableDelegate(((ObservableArrayList) collection).inObserver);
        } else {
            this.inObserver = new ObservableDelegate();
        }
    }

    private void addItemObserver(Collection<? extends T> collection) {
        Iterator<? extends T> iter = collection.iterator();
        while (iter.hasNext()) {
            addItemObserver(iter.next());
        }
    }

    private void deleteItemObserver(Collection<?> collection) {
        Iterator<?> iter = collection.iterator();
        while (iter.hasNext()) {
            deleteItemObserver(iter.next());
        }
    }

    private void postNotify() {
        this.inObserver.setChanged();
        this.inObserver.notifyObservers();
    }

    @Override
    public boolean add(T object) {
        addItemObserver(object);
        // ArrayList.add always returns true, so every call registers and notifies.
        return (postNotify(Boolean.valueOf(super.add(object)))).booleanValue();
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        boolean isChanged = super.addAll(index, c);
        if (isChanged) {
            addItemObserver(c);
            postNotify();
        }
        return isChanged;
    }

    @Override
    public void add(int index, T object) {
        addItemObserver(object);
        super.add(index, object);
        postNotify();
    }

    /**
     * Observable whose changed state can be driven by the enclosing list.
     */
    public class ObservableDelegate extends Observable {
        /**
         * Its own flag and observer list take the place of Observable's private state; every
         * overridden method here uses these fields.
         */
        boolean changed = false;
        List<Observer> observers = new ArrayList();

        public ObservableDelegate() {
        }

        @Override
        public void addObserver(Observer observer) {
            // Null observers are rejected, and an observer already present is not added a second
            // time.
            if (observer == null) {
                throw new NullPointerException("observer == null");
            }
            synchronized (this) {
                if (!this.observers.contains(observer)) {
                    this.observers.add(observer);
                }
            }
        }

        @Override
        protected void clearChanged() {
            this.changed = false;
        }

        @Override
        public int countObservers() {
            return this.observers.size();
        }

        @Override
        public synchronized void deleteObserver(Observer observer) {
            this.observers.remove(observer);
        }

        @Override
        public synchronized void deleteObservers() {
            this.observers.clear();
        }

        @Override
        public boolean hasChanged() {
            return this.changed;
        }

        @Override
        public void notifyObservers() {
            notifyObservers(null);
        }

        @Override
        protected void setChanged() {
            this.changed = true;
        }

        @Override
        public void notifyObservers(Object data) {
            Observer[] arrays;
            // Snapshots the observers and clears the flag under the lock, then calls them outside
            // it, so observers added or removed during a callback only affect later rounds and a
            // nested notify without setChanged delivers nothing.
            synchronized (this) {
                if (hasChanged()) {
                    clearChanged();
                    Observer[] arrays2 = new Observer[this.observers.size()];
                    this.observers.toArray(arrays2);
                    arrays = arrays2;
                } else {
                    arrays = null;
                }
            }
            if (arrays != null) {
                int length = arrays.length;
                for (int i = 0; i < length; i++) {
                    arrays[i].update(this, data);
                }
            }
        }

        public ObservableDelegate(ObservableDelegate other) {
            // Copies only the observer list; the changed flag starts false.
            this.observers = new ArrayList(other.observers);
        }
    }
}
