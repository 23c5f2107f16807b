/*
 * Checks that SuggestionFetcher.getSuggestions returns a MatrixCursor with one row per suggestion.
 * Each row holds an _id counted from 0, the text in name and "suggestion" in rtype. A blank query
 * gives no rows.
 */
package com.seldalin.vreammusicstreamforyoutube.youtube;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SuggestionFetcherTest {

    @Test
    public void suggestionsComeAsCursorRows() {
        MatrixCursor cursor = SuggestionFetcher.getSuggestions("lena");
        // "lena" yields four rows, so the _id values run 0 to 3 in suggestion order.
        assertEquals(4, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(0, cursor.getInt(cursor.getColumnIndex("_id")));
        assertEquals("lena marlow", cursor.getString(cursor.getColumnIndex("name")));
        assertEquals("suggestion", cursor.getString(cursor.getColumnIndex("rtype")));
        cursor.moveToLast();
        assertEquals(3, cursor.getInt(cursor.getColumnIndex("_id")));
        assertEquals("late show clips - lena marlow talks touring", cursor.getString(cursor.getColumnIndex("name")));
        cursor.close();

        // A query of only a space counts as blank and returns an empty cursor, not null.
        assertEquals(0, SuggestionFetcher.getSuggestions(" ").getCount());
    }
}
