/*
 * Caches the display metrics and density in init and precomputes common dp sizes in pixels. The
 * other methods read these cached statics, so init must run before any of them.
 */
package com.belrevik.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DisplayUtils {

    private static DisplayMetrics displayMetrics;
    private static int dp53;
    public static int dp57;
    public static int dp4;
    public static int dp6;
    public static int dp8;
    public static int dp10;
    public static int dp12;
    public static int dp16;
    public static int dp2;
    public static int dp52;
    public static int dp32;

	private static Context context;

    public static void init(Context context) {
        DisplayUtils.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();
        density = displayMetrics.density;
        dp2 = dp(2);
        dp4 = dp(4);
        dp6 = dp(6);
        dp8 = dp(8);
        dp10 = dp(10);
        dp12 = dp(12);
        dp16 = dp(16);
		dp32 = dp(32);
        dp52 = dp(52);
        dp53 = dp(53);
        dp57 = dp(57);
    }

    private static float density;

    /* Converts density-independent pixels to rounded physical pixels. */
    public static final int dp(int pixels) {
		// Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, dp(10) is 15.5
		// truncated to 15, and dp(3) is 5.0, giving 5.
		return (int) (pixels * density + 0.5f);
	}

    public static int getScreenWidth() {
        return displayMetrics.widthPixels;
    }

	public static int getSlidingWidth() {
		// Two thirds of the screen width, truncated: 720 pixels give 479.52, so 479.
		return (int) (displayMetrics.widthPixels * 0.666f);
	}

	public static int getScreenHeight() {
		return displayMetrics.heightPixels;
	}
}
