package b.b.a.b.e.d;

import android.os.Bundle;

import com.google.android.gms.measurement.internal.c6;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' measurement client (minified name): keeps its listeners and,
 * while collection is on, its events; sends nothing.
 */
public class w2 {
    private final List<c6> listeners = new ArrayList<>();
    private final List<Object[]> events = new ArrayList<>();
    private boolean enabled = true;

    public void a(c6 listener) {
        listeners.add(listener);
    }

    public void a(String category, String action, Bundle value) {
        if (enabled) {
            events.add(new Object[]{category, action, value});
        }
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
    }
}
