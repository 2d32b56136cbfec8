package com.google.firebase.components;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Event bus with handlers keyed by event class, each paired with its own executor. Events
 * published before a() runs are queued rather than delivered.
 */
class o implements com.google.firebase.a.c, com.google.firebase.a.d {
    private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.a.b<Object>, Executor>> a = new HashMap<>();
    private final Executor c;
    /**
     * While this is non-null, delivery has not started. a() sets it to null exactly once.
     */
    private Queue<com.google.firebase.a.a_2<?>> b = new ArrayDeque();


    o(Executor executor) {
        this.c = executor;
    }

    private synchronized Set<Entry<com.google.firebase.a.b<Object>, Executor>> b(com.google.firebase.a.a_2<?> event) {
        Map subscribers = (Map)this.a.get(event.a());
        return subscribers == null ? Collections.emptySet() : subscribers.entrySet();
    }

    /**
     * The queue is taken under the lock but replayed outside it, in publish order. Later calls
     * find null and do nothing.
     */
    final void a() {
        Queue pending;
        synchronized(this) {
            if (this.b != null) {
                pending = this.b;
                this.b = null;
            } else {
                pending = null;
            }
        }

        if (pending != null) {
            Iterator iterator = pending.iterator();

            while(iterator.hasNext()) {
                com.google.firebase.a.a_2<?> event = (com.google.firebase.a.a_2)iterator.next();
                this.a(event);
            }
        }

    }

    public void a(com.google.firebase.a.a_2<?> event) {
        com.google.android.gms.common.internal.p.a(event);
        synchronized(this) {
            // The check and the add share one lock with a(), so an event cannot be queued after
            // the queue was taken and then lost.
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }

        // This iterates the ConcurrentHashMap's live entry set, which tolerates handlers
        // registering concurrently. With no subscribers for the type, nothing runs.
        Iterator entryIterator = this.b(event).iterator();

        while(entryIterator.hasNext()) {
            Entry entry = (Entry)entryIterator.next();
            ((Executor)entry.getValue()).execute(() -> {
                ((com.google.firebase.a.b)entry.getKey()).a(event);
            });
        }

    }

    @Override
    public <T> void a(Class<T> type, com.google.firebase.a.b<? super T> handler) {
        // Handlers registered without an executor run on the default executor given to the
        // constructor.
        this.a(type, this.c, handler);
    }

    @Override
    public synchronized <T> void a(Class<T> type, Executor executor, com.google.firebase.a.b<? super T> handler) {
        com.google.android.gms.common.internal.p.a(type);
        com.google.android.gms.common.internal.p.a(handler);
        com.google.android.gms.common.internal.p.a(executor);
        // Handlers are map keys, so registering the same handler again only replaces its executor
        // and it is still called once per event.
        if (!this.a.containsKey(type)) {
            this.a.put(type, new ConcurrentHashMap());
        }

        ((ConcurrentHashMap)this.a.get(type)).put(handler, executor);
    }
}
