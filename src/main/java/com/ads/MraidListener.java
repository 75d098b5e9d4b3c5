/*
 * Callbacks an MRAID ad view uses to run script and query capabilities.
 */
package com.ads;

public interface MraidListener {
	void executeScript(String jsStr);
	boolean isExpandable();
	boolean isCloseable();
	boolean isResizable();
	boolean isMuted();
}
