/*
 * Target for decoding: width and height, where 0 means no crop, and cornerRadius, where 0 means no
 * rounding.
 */
package com.belrevik.android.image;

public final class ResizeSpec {
    public final int width;
    public final int height;
    public final int cornerRadius;
    private boolean enabled;

    /**
     * Default: 96x96 with 12 px corners.
     */
    public ResizeSpec() {
        this.width = 96;
        this.height = 96;
        this.cornerRadius = 12;
        this.enabled = true;
    }

    public ResizeSpec(int width, int height, int cornerRadius, boolean enabled) {
        this.width = width;
        this.height = height;
        this.cornerRadius = cornerRadius;
        this.enabled = enabled;
    }
}
