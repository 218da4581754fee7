/*
 * Stand-in for Google Play services ads (see README): an ad service, which
 * is not served here. Only the members that the app calls.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
