package com.google.firebase.components;

final class j implements c {
    private final Object a;

    private j(Object value) {
        this.a = value;
    }

    public static c a(Object value) {
        return new j(value);
    }

    /**
     * The container is ignored; the result depends only on the value captured when the component
     * was built.
     */
    @Override
    public final Object a(b container) {
        return a_2.access$3800(this.a);
    }
}
