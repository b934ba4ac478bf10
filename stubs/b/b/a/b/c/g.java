package b.b.a.b.c;

/**
 * Stand-in for Google Play services' exception (minified name): the services need a repair.
 */
public class g extends Exception {
}
