/*
 * Package-private state only: a raw, unsynchronized map that other classes fill and read.
 */
package cn.solmeto.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the candidate device ids; ValueComparator orders them by these counts.
 */
class UdidManager {
	Map counts = new HashMap();
}
