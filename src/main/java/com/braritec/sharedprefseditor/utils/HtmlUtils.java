/*
 * Wraps Html.fromHtml and Html.toHtml for every API level. On Android N and later it passes the
 * legacy parse mode and the consecutive-paragraph-lines output option, and older releases use the
 * one-argument forms.
 */
package com.braritec.sharedprefseditor.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlUtils {
    public static Spanned fromHtml(String html) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(html);
    }

    public static String toHtml(Spanned spanned) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                ? Html.toHtml(spanned, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)
                : Html.toHtml(spanned);
    }
}
