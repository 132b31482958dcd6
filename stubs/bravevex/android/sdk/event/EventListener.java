package bravevex.android.sdk.event;

/**
 * Stand-in for the maker's SDK event listener (not served): gets the events posted under the
 * name it was registered for.
 */
public interface EventListener {

    void onEvent(Event event);
}
