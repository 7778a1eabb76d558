/*
 * Converts density-independent pixel sizes to this display's pixels, either as the exact float or
 * rounded to an int.
 */
package ru.zalleno.vibro.util;

import android.content.Context;
import android.util.TypedValue;

public class Dimens {

    /**
     * Converts density-independent pixels to pixels of this display.
     */
    public static float toPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Math.round rounds to the nearest int, with halves going up, so 1.5 px becomes 2 and 1.49 px
     * becomes 1.
     */
    public static int dpToPx(float dp, Context context) {
        return Math.round(toPx(dp, context));
    }
}
