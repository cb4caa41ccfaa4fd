/*
 * Process-wide publish/subscribe hub. Listeners are kept in a map keyed by each listener's own
 * runtime class. post() delivers a message on one background HandlerThread to every listener
 * stored under the message's eventClass. The map is guarded by the instance monitor, while each
 * per-class list is copy-on-write, so delivery can walk a list while register or unregister
 * changes it. Only listeners that implement EventListener receive the payload; others stay
 * registered but are skipped.
 */
package com.selvovel.glass3.core.lcd;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

class EventBus {

    /**
     * volatile so the double-checked getInstance sees a fully built instance from any thread.
     */
    private static volatile EventBus instance;
    private Map<Class, CopyOnWriteArrayList<Object>> listenersByType;
    private Handler handler;

    private EventBus() {
        // start() must come before getLooper(), which waits until the thread's looper exists.
        // Every posted event then runs on this single thread, in post order.
        HandlerThread thread = new HandlerThread("SelvoVelHandleEvent", -10);
        thread.start();
        handler = new Handler(thread.getLooper());
        listenersByType = new HashMap<>();
    }

    /**
     * get EventBus instance
     *
     * @return instance
     */
    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }

        return instance;
    }

    /**
     * Register listener for processing the events which sent by post method
     *
     * @param listener
     */
    public void register(Object listener) {
        // The pre-check and the add run under separate lock acquisitions, so the contains test
        // inside the block is what keeps a duplicate out when two threads register the same
        // object.
        if (isRegistered(listener)) {
            return;
        }
        synchronized (this) {
            // Keyed by the listener's class, not by an event type: a listener only hears messages
            // whose eventClass equals its exact class, with no subclass matching.
            Class clz = listener.getClass();
            CopyOnWriteArrayList<Object> listeners = listenersByType.get(clz);
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<>();
                listenersByType.put(clz, listeners);
            }

            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * whether the listener was registered
     *
     * @param listener
     * @return true or false
     */
    public synchronized boolean isRegistered(Object listener) {
        Class clz = listener.getClass();
        CopyOnWriteArrayList<Object> listeners = listenersByType.get(clz);
        if (listeners == null) {
            return false;
        }

        return listeners.contains(listener);
    }

    /**
     * Unregister listener
     *
     * @param listener
     */
    public void unregister(Object listener) {
        if (!isRegistered(listener)) {
            return;
        }
        synchronized (this) {
            Class clz = listener.getClass();
            CopyOnWriteArrayList<Object> listeners = listenersByType.get(clz);
            // Emptied lists stay in the map; only the listener entry itself is removed.
            if (listeners == null || listeners.isEmpty()) {
                return;
            }

            listeners.remove(listener);
        }
    }

    /**
     * Post message which is an notification to all listener
     *
     * @param message
     */
    public void post(final EventMessage message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Class eventClz = message.eventClass;
                CopyOnWriteArrayList<Object> listeners;
                // Only the map lookup is locked. Iteration uses the copy-on-write snapshot, so
                // listeners added or removed during dispatch take effect from the next event.
                synchronized (EventBus.this) {
                    listeners = listenersByType.get(eventClz);
                }
                if (listeners != null) {
                    Iterator iterator = listeners.iterator();
                    while (iterator.hasNext()) {
                        Object listener = iterator.next();
                        if (listener instanceof EventListener) {
                            ((EventListener)listener).handleEvent(message.payload);
                        }
                    }
                }
            }
        });
    }
}
