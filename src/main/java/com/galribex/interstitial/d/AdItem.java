/*
 * Mutable ad entry with public fields that default to empty strings and zeros, comparable by
 * priority only.
 */
package com.galribex.interstitial.d;

public final class AdItem implements Comparable {
	public String description = "";
	/**
	 * ad type id
	 */
	public int type = 0;
	/**
	 * ad type name
	 */
	public String name = "";
	public double weight = 0.0;
	public String key = "";
	public String key2 = "";
	public String label = "";
	/**
	 * ad priority
	 */
	public int priority = 0;

	/**
	 * compare priority
	 */
	@Override
	public final int compareTo(
			Object adItemObject) {
		AdItem adItem = (AdItem) adItemObject;
		// Ascending order: priority 1 against 3 gives -1, so sorting puts the lower priority
		// first, and equal priorities give 0 whatever the other fields hold.
		if (this.priority < adItem.priority) {
			return -1;
		} else if (this.priority > adItem.priority) {
			return 1;
		}
		return 0;
	}
}
