/*
 * Stand-in for Google Play services (not served here): thrown when the services cannot be used.
 * The stand-in services are always there, so nothing throws it.
 */
package com.google.android.gms.common;

/**
 * Has no errorCode field, unlike the library's exception.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
