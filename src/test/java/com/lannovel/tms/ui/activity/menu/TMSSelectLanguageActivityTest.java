/*
 * Robolectric check that choosing a language in the language list finishes the screen with result
 * code 100 and the language's code.
 */
package com.lannovel.tms.ui.activity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.lannovel.tms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Language selection: the chosen label goes back to Home as its locale code. */
@RunWith(RobolectricTestRunner.class)
public class TMSSelectLanguageActivityTest {

    @Test
    public void choosingALanguageReturnsItsCode() {
        TMSSelectLanguageActivity activity = Robolectric.setupActivity(TMSSelectLanguageActivity.class);
        ListView list = activity.findViewById(R.id.languageList);
        // The list offers seven languages.
        assertEquals(7, list.getAdapter().getCount());
        // The item at position 5 should map to the code ta.
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        // 100 is the result code Home receives for a language choice.
        assertEquals(100, shadow.getResultCode());
        assertEquals("ta", shadow.getResultIntent().getStringExtra("selectedLanguage"));
    }
}
