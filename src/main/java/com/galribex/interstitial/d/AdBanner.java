/*
 * Final concrete subclass of AdBase that adds no members of its own.
 */
package com.galribex.interstitial.d;

public final class AdBanner extends AdBase {
}
