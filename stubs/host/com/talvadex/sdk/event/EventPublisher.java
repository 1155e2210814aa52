// Stand-in for the host SDK: delivers each published event to the listeners registered for its id.
package com.talvadex.sdk.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventPublisher {

    public interface EventListener {
        void onEvent(int id, Object... args);
    }

    private static final EventPublisher INSTANCE = new EventPublisher();

    private final Map<Integer, List<EventListener>> listeners = new HashMap<>();

    public static EventPublisher instance() {
        return INSTANCE;
    }

    public synchronized void register(int id, EventListener listener) {
        List<EventListener> list = listeners.get(id);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(id, list);
        }
        list.add(listener);
    }

    public void publish(int id, Object... args) {
        List<EventListener> targets;
        synchronized (this) {
            List<EventListener> list = listeners.get(id);
            targets = list == null ? new ArrayList<EventListener>() : new ArrayList<>(list);
        }
        for (EventListener listener : targets) {
            listener.onEvent(id, args);
        }
    }
}
