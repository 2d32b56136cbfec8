package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.p;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.a.av;
import com.google.android.gms.measurement.a.l;
import com.google.firebase.a.d;
import com.google.firebase.b_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton that wraps one AppMeasurement instance and forwards events and user
 * properties to it.
 */
public class b implements com.google.firebase.analytics.connector.a_2 {
    private static volatile com.google.firebase.analytics.connector.a_2 b_3;
    private final AppMeasurement c;
    final Map<String, Object> a;

    private b(AppMeasurement measurement) {
        p.a(measurement);
        this.c = measurement;
        this.a = new ConcurrentHashMap();
    }

    public static a_2 a(b_2 firebaseApp, Context context, d subscriver) {
        p.a(firebaseApp);
        p.a(context);
        p.a(subscriver);
        p.a(context.getApplicationContext());
        // The field is volatile, so the second null check under the class lock sees another
        // thread's write and only one instance is ever built.
        if (b_3 == null) {
            synchronized (b.class) {
                if (b_3 == null) {
                    Bundle bundle = new Bundle(1);
                    // Only when f() is true does this subscribe to a_2 events and pass e() under
                    // "dataCollectionDefaultEnabled".
                    if (firebaseApp.f()) {
                        // Runnable::run delivers the event on the publishing thread.
                        subscriver.a(com.google.firebase.a_2.class, Runnable::run, event -> {
                            boolean enabled = ((com.google.firebase.a_2) event.b()).a;
                            // This is the same lock that is held while the instance is built, so a
                            // handler on another thread waits until the instance is assigned.
                            synchronized (b.class) {
                                ((b) b.b_3).c.a(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.e());
                    }
                    b.b_3 = new b(av.a(context, l.a(bundle)).i());
                }
            }
        }
        return b.b_3;
    }

    @Override
    public void a(String origin, String name, Bundle bundle) {
        // A null bundle becomes an empty one, so the checks and logEventInternal never receive
        // null.
        if (bundle == null)
            bundle = new Bundle();

        // The event is dropped silently if any check fails: first origin, then name with bundle,
        // then all three together.
        if (!com.google.firebase.analytics.connector.internal.b.a(origin))
            return;

        if (!com.google.firebase.analytics.connector.internal.b.a(name, bundle))
            return;

        if (!com.google.firebase.analytics.connector.internal.b.a(origin, name, bundle))
            return;

        this.c.logEventInternal(origin, name, bundle);
    }

    @Override
    public void a(String origin, String name, Object value) {
        // User properties follow the same rule: a bad origin or name drops the value silently.
        if (!com.google.firebase.analytics.connector.internal.b.a(origin))
            return;
        if (!com.google.firebase.analytics.connector.internal.b.a(origin, name))
            return;
        this.c.a(origin, name, value);
    }
}
