package b.b.a.b.e.d;

/**
 * Stand-in for Google Play services' server-set measurement flags (minified name): with no server,
 * each flag keeps its default.
 */
public final class hd {
    public static long c() {
        return 0L;
    }
}
