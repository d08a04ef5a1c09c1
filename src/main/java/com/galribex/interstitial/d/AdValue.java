/*
 * Mutable holder of a single string value, empty by default.
 */
package com.galribex.interstitial.d;

public final class AdValue {
	public String value = "";
}
