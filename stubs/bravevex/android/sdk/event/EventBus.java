package bravevex.android.sdk.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's SDK event bus (not served): listeners register for an event name, and
 * each event posted under that name reaches them on the main thread.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    private final Map<String, List<EventListener>> listeners = new HashMap<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String name, EventListener listener) {
        List<EventListener> list = listeners.get(name);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(name, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unregister(String name, EventListener listener) {
        List<EventListener> list = listeners.get(name);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Delivers the event to the listeners of its name: at once on the main thread, else posted to
     * it.
     */
    public void post(final Event event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
            return;
        }
        List<EventListener> targets;
        synchronized (this) {
            List<EventListener> list = listeners.get(event.getName());
            targets = list == null ? new ArrayList<EventListener>() : new ArrayList<>(list);
        }
        for (EventListener listener : targets) {
            listener.onEvent(event);
        }
    }
}
