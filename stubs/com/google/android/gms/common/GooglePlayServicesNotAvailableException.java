package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception: the services are not available.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
