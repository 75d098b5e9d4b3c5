/*
 * Display states an ad view can be in.
 */
package com.ads;

public enum ViewState {
	DEFAULT,
	RESIZED,
	EXPANDED,
	HIDDEN,
	LEFT_BEHIND,
	OPENED
}
