/*
 * Stand-in for the GDT ad SDK that the game's app ships; the real SDK fetches ads from its
 * network. Only the members the SDK calls are here.
 */
package com.qq.e.ads.banner;

/**
 * The size of a banner: it fills the container's width, {@link #heightDp} dp high.
 */
public class ADSize {

    /** A banner across the full width, 50 dp high. */
    public static final ADSize BANNER = new ADSize(50);

    final int heightDp;

    private ADSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
