package b.b.a.b.a.a;

import android.content.Context;

import b.b.a.b.c.g;
import b.b.a.b.c.h;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising-id client (minified name): asks no service and
 * gives an id made once per process.
 */
public class a_2 {
    private static final a_3 info = new a_3(UUID.randomUUID().toString());

    public static a_3 a(Context context) throws IOException, h, g {
        return info;
    }

    public static final class a_3 {
        private final String id;

        a_3(String id) {
            this.id = id;
        }

        public String a() {
            return id;
        }
    }
}
