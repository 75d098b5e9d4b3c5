// Stand-in for the ad service's AdSize: only the standard banner size, as plain numbers.
package com.google.ads;

public final class AdSize {

    /** The banner size (320 x 50 dp). */
    public static final AdSize BANNER = new AdSize(320, 50);

    /** Width in dp. */
    final int widthDp;
    /** Height in dp. */
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
