/*
 * Keeps a list of LifecycleListeners and sends them three kinds of notice. notifyChangeStarted
 * sets locked, and notifyChangeFinished clears it and then sends onDataChanged, so a batch ends
 * with both calls.
 */
package bravevex.lonicera.event;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据变化的通知中心
 */
public class EventBus {
    private final List<LifecycleListener> listeners = new ArrayList<>();
    private boolean locked;

    public void register(LifecycleListener listener) {
        // A listener that is already registered is ignored, so it receives each notice only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(LifecycleListener listener) {
        listeners.remove(listener);
    }

    /**
     * True between notifyChangeStarted and notifyChangeFinished.
     */
    public boolean isLocked() {
        return locked;
    }

    public void notifyChangeStarted() {
        locked = true;
        // Looping over a copy lets a listener register or unregister during its callback without a
        // ConcurrentModificationException.
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onChangeStarted();
        }
    }

    /**
     * Unlocks, then tells every listener that the batch is over and that data changed.
     */
    public void notifyChangeFinished() {
        // The flag is cleared before the callbacks run, so listeners that check isLocked from
        // inside them see false.
        locked = false;
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onChangeFinished();
        }
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onDataChanged();
        }
    }
}
