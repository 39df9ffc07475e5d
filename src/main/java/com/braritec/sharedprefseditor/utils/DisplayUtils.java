/*
 * Converts dp to whole pixels for the context's display: 16 dp at density 2.0 gives 32.
 */
package com.braritec.sharedprefseditor.utils;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
