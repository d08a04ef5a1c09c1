/*
 * Abstract base type with no members, extended by AdBanner.
 */
package com.galribex.interstitial.d;

public abstract class AdBase {
}
