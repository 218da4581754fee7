/*
 * Stand-in for Google Play services (see README): the real one is a program on the device and
 * cannot run here. Only the members that the app calls.
 */
package com.google.android.gms.common.api;

/** Names an API that a GoogleApiClient is built with. */
public final class Api {
}
