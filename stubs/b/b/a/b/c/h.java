package b.b.a.b.c;

/**
 * Stand-in for Google Play services' exception (minified name): the services are not available.
 */
public class h extends Exception {
}
