/*
 * Lets a JList show an ArrayList directly. Each overridden mutator first changes the list through
 * super and then fires a ListDataEvent for the affected index range. Listeners therefore always
 * see the list already in its new state.
 */
package ebs;

import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.ListModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A list that is also a Swing list model: every change is told to the ListDataListeners.
 */
public class ArrayListModel<T> extends ArrayList<T> implements ListModel<T> {
    /**
     * getListeners returns a fresh array, so a listener may add or remove listeners while an event
     * is being fired.
     */
    private final EventListenerList listeners = new EventListenerList();

    @Override
    public int getSize() {
        return size();
    }

    @Override
    public T getElementAt(int index) {
        return get(index);
    }

    @Override
    public void addListDataListener(ListDataListener l) {
        listeners.add(ListDataListener.class, l);
    }

    @Override
    public void removeListDataListener(ListDataListener l) {
        listeners.remove(ListDataListener.class, l);
    }

    @Override
    public boolean add(T e) {
        super.add(e);
        // After super.add the new element is last: adding to a list of 3 reports the interval
        // 3..3.
        fire(ListDataEvent.INTERVAL_ADDED, size() - 1, size() - 1);
        return true;
    }

    @Override
    public void add(int index, T e) {
        super.add(index, e);
        fire(ListDataEvent.INTERVAL_ADDED, index, index);
    }

    @Override
    public T set(int index, T e) {
        T old = super.set(index, e);
        fireContentsChanged(index);
        return old;
    }

    @Override
    public T remove(int index) {
        T old = super.remove(index);
        fire(ListDataEvent.INTERVAL_REMOVED, index, index);
        return old;
    }

    @Override
    public boolean remove(Object o) {
        // Going through remove(int) fires exactly one event, and only for the first matching
        // element.
        int index = indexOf(o);
        if (index == -1) {
            return false;
        }
        remove(index);
        return true;
    }

    @Override
    public boolean addAll(java.util.Collection<? extends T> c) {
        // first is the old size, which is the index of the first appended element: appending 2
        // elements to 5 reports 5..6. Appending nothing fires no event.
        int first = size();
        boolean changed = super.addAll(c);
        if (changed) {
            fire(ListDataEvent.INTERVAL_ADDED, first, size() - 1);
        }
        return changed;
    }

    @Override
    public void clear() {
        // The last index is taken before clearing, because size() is 0 afterwards; clearing an
        // empty list fires nothing.
        int last = size() - 1;
        super.clear();
        if (last >= 0) {
            fire(ListDataEvent.INTERVAL_REMOVED, 0, last);
        }
    }

    @Override
    public void sort(Comparator<? super T> c) {
        // Sorting may move any element, so the whole range is reported as changed.
        super.sort(c);
        if (!isEmpty()) {
            fire(ListDataEvent.CONTENTS_CHANGED, 0, size() - 1);
        }
    }

    /** Tells the listeners that the element at index has changed. */
    public void fireContentsChanged(int index) {
        fire(ListDataEvent.CONTENTS_CHANGED, index, index);
    }

    private void fire(int type, int index0, int index1) {
        ListDataEvent e = new ListDataEvent(this, type, index0, index1);
        for (ListDataListener l : listeners.getListeners(ListDataListener.class)) {
            // The event type picks the listener method; any type other than the two interval types
            // goes to contentsChanged.
            if (type == ListDataEvent.INTERVAL_ADDED) {
                l.intervalAdded(e);
            } else if (type == ListDataEvent.INTERVAL_REMOVED) {
                l.intervalRemoved(e);
            } else {
                l.contentsChanged(e);
            }
        }
    }
}
