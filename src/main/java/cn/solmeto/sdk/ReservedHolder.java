/*
 * Package-private class with no members beyond its empty constructor.
 */
package cn.solmeto.sdk;

class ReservedHolder {

	ReservedHolder() {

	}
}
