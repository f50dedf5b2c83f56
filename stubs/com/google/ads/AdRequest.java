/*
 * Stand-in for the old AdMob SDK's AdRequest (an ad service, not rebuilt here): a request for an
 * ad, and why one was not received.
 */
package com.google.ads;

public class AdRequest {

    public enum ErrorCode {
        /**
         * Only NO_FILL, unlike the SDK's several error codes.
         */
        NO_FILL
    }
}
