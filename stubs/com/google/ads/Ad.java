/*
 * Stand-in for the old AdMob SDK's Ad (an ad service, not rebuilt here): what an ad callback is
 * about.
 */
package com.google.ads;

public interface Ad {
}
