/*
 * A single static helper that delegates straight to Cursor.getType; the cursor must be positioned
 * on a row.
 */
package com.braritec.sharedprefseditor.utils;

import android.database.Cursor;

public class CursorUtils {

    /** The type of the value in that column of the cursor's current row, as a Cursor.FIELD_TYPE_*. */
    public static int getType(Cursor cursor, int columnIndex) {
        return cursor.getType(columnIndex);
    }
}
