/*
 * Tests the Edit screen's contact list: only contacts with a number get a row, showing the first
 * number, and every row starts checked. Unchecking a row and pausing saves the unchecked contacts
 * in default preferences as a Status_size count and Status_0-style JSON entries. A new screen
 * restores the checks from there, and rechecking then pressing Back empties the list.
 */
package com.alpha.fullscreencalleridwithcallername;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EditTest {
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean checked(ListView list, int pos) {
        return ((CheckBox) list.getChildAt(pos).findViewById(R.id.checkbox)).isChecked();
    }

    @Test
    public void listsContactsWithNumbersAndKeepsTheUnchecked() {
        // Alice has two numbers but gets one row showing the first; No Number gets no row at all.
        Phone.addContact("Alice Smith", null, "555 123 4567", "555 222 3333");
        Phone.addContact("No Number", null);
        Phone.addContact("Bob Jones", null, "555-987-6543");

        ActivityController<EditSettings> controller = Robolectric.buildActivity(EditSettings.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.listview);
        // Two rows, because the contact without a number is left out.
        assertEquals(2, list.getChildCount());
        assertEquals("Alice Smith", text(list.getChildAt(0), R.id.name));
        assertEquals("555 123 4567", text(list.getChildAt(0), R.id.phonenumber));
        assertEquals("Bob Jones", text(list.getChildAt(1), R.id.name));
        assertTrue(checked(list, 0) && checked(list, 1));

        shadowOf(list).performItemClick(1);
        assertFalse(checked(list, 1));
        // Pausing is when the unchecked list is written.
        controller.pause();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(controller.get());
        assertEquals(1, preferences.getInt("Status_size", 0));
        // The saved entry keeps the number as stored, with dashes.
        assertEquals("{\"name\":\"Bob Jones\",\"phNumber\":\"555-987-6543\"}", preferences.getString("Status_0", null));

        EditSettings again = Robolectric.setupActivity(EditSettings.class);
        list = (ListView) again.findViewById(R.id.listview);
        assertTrue(checked(list, 0));
        assertFalse(checked(list, 1));
        shadowOf(list).performItemClick(1);
        assertTrue(checked(list, 1));
        again.onBackPressed();
        // The default 1 would show if nothing were written; 0 proves Back saved an empty list.
        assertEquals(0, preferences.getInt("Status_size", 1));
    }
}
