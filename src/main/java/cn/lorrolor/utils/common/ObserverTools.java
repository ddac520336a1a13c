/*
 * Runs a per-channel message bus: getInstance(key) returns one shared instance for each key, and
 * listeners registered on it receive every setMsg(what, args) posted there. Listeners stay
 * registered until they are removed, and the static map keeps every channel alive for the life of
 * the process.
 */
package cn.lorrolor.utils.common;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A message bus keyed by channel: setMsg(what, args) reaches every listener of that channel.
 */
public class ObserverTools {

    public interface OnObserverToolListener {
        void onNext(int where, Object... msg);
    }

    private static final Map<String, ObserverTools> instances = new ConcurrentHashMap<>();
    private final List<OnObserverToolListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Looks up first, then uses putIfAbsent and a second get, so that threads racing on a new key
     * all end up with the same instance rather than each with its own.
     */
    public static ObserverTools getInstance(String key) {
        ObserverTools tools = instances.get(key);
        if (tools == null) {
            instances.putIfAbsent(key, new ObserverTools());
            tools = instances.get(key);
        }
        return tools;
    }

    public void setOnObserverToolListener(OnObserverToolListener listener) {
        // Adding the same listener twice is ignored, so it is called once per message.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnObserverToolListener(OnObserverToolListener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls listeners on the caller's thread. Iterating a CopyOnWriteArrayList walks a snapshot,
     * so a listener may remove itself during dispatch without a ConcurrentModificationException.
     */
    public void setMsg(int what, Object... args) {
        for (OnObserverToolListener listener : listeners) {
            listener.onNext(what, args);
        }
    }
}
