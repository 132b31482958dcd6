package bravevex.android.sdk.event;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's SDK event (not served): a name with values by key.
 */
public class Event {
    private final String name;
    private final Map<String, Object> values = new HashMap<>();

    public Event(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Event put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    /**
     * The value under the key, or null.
     */
    public Object get(String key) {
        return values.get(key);
    }
}
