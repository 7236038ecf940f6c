/*
 * Stand-in for the GDT ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here.
 */
package com.qq.e.ads.banner;

/**
 * The size of a banner in dp; a width of -1 fills the container's width.
 */
public class ADSize {

    /** A banner across the full width, 50 dp high. */
    public static final ADSize BANNER = new ADSize(-1, 50);

    final int widthDp;
    final int heightDp;

    private ADSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
