/*
 * Five constants with no fields or methods of their own.
 */
package cn.solmeto.sdk;

/**
 * States of the ad web view; the lower-case name is what the ad's JavaScript receives.
 */
public enum ViewState {
	DEFAULT, HIDDEN, CLOSE, EXPANDED, RESIZED
}
