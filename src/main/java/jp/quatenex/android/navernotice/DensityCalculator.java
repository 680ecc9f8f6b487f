/*
 * Reads the activity's default display metrics once, at construction, and exposes them along with
 * a density ratio relative to 240 dpi and a dp-to-pixel conversion. The values are a snapshot and
 * are not re-read if the display later changes.
 */
package jp.quatenex.android.navernotice;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Helper class for Computing pixel's scale factor Please check Android
 * Specification to get more detail about default density of presetted layout
 * Reference:
 * http://developer.android.com/guide/practices/screens_support.html
 *
 */
public class DensityCalculator {

    private DisplayMetrics metrics;
    private final float nhnScaleBase;

    public DensityCalculator(final Activity activity) {
        metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // This is the ratio of device dpi to 240; for example, 480 dpi gives 2.0 and 160 dpi gives
        // about 0.667.
        nhnScaleBase = ((float) metrics.densityDpi) / 240;

    }

    public int getScreenWidth() {
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        return metrics.heightPixels;
    }

    public int getDensityDPI() {
        return metrics.densityDpi;
    }

    public float getXDPI() {
        return metrics.xdpi;
    }

    public float getYDPI() {
        return metrics.ydpi;
    }

    public float getScaleFactor() {
        return nhnScaleBase;
    }

    public float getDensity() {
        return metrics.density;
    }

    public int dp2px(float dp) {
    	// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at
    	// density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
    	return (int)(dp * metrics.density + 0.5f);
    }
}
