/*
 * Which media kind an ad asks to play.
 */
package com.ads;

public enum PlayType {
	PLAY_AUDIO,
	PLAY_VIDEO,
}
