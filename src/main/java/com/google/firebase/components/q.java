package com.google.firebase.components;

/**
 * Lazy provider that builds its value at most once.
 */
final class q<T> implements com.google.firebase.b.a_2<T> {
    private static final Object a = new Object();
    private volatile Object b;
    private volatile com.google.firebase.b.a_2<T> c;

    q(c<T> component, b container) {
        this.b = a;
        this.c = r.a(component, container);
    }

    @Override
    public final T a() {
        Object value = this.b;
        // The sentinel object marks "not yet computed", so a null result also counts as computed.
        // Dropping c afterwards releases the component and container.
        if (value == a) {
            synchronized(this) {
                value = this.b;
                if (value == a) {
                    value = this.c.a();
                    this.b = value;
                    this.c = null;
                }
            }
        }

        return (T) value;
    }
}
