/*
 * Fills a styled string resource's placeholders while keeping its markup. The resource text is
 * turned into HTML, String arguments in the caller's array are replaced in place by HTML-escaped
 * forms, String.format inserts them, and the result is parsed back into styled text.
 */
package com.braritec.sharedprefseditor.utils;

import android.content.Context;
import android.text.SpannedString;
import android.text.TextUtils;

public class HtmlFormat {

    public static CharSequence getFormattedHtml(Context context, int formatResId, Object... formatArgs) {
        for (int i = 0; i < formatArgs.length; i++) {
            formatArgs[i] = (formatArgs[i] instanceof String)
                    ? TextUtils.htmlEncode((String) formatArgs[i])
                    : formatArgs[i];
        }
        return HtmlUtils.fromHtml(String.format(HtmlUtils.toHtml(new SpannedString(context.getText(formatResId))), formatArgs));
    }

}
