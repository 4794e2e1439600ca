/*
 * Robolectric checks of the language screen and the exit screen, both reached from the document
 * list. The first test picks a language and drives the list through a restart to see the dates
 * reformatted. The second walks the exit screen's star rating, submit and close buttons and checks
 * the intents and toast they produce.
 */
package com.solvilia.docxreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageAndExitTest {

    @Before
    public void setUp() {
        // Granting storage reading first lets StartActivity list files during setup instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void chosenLanguageIsStoredAndTheDatesFollowIt() throws Exception {
        StartActivityTest.docx("Alpha.docx", "text");
        ActivityController<StartActivity> list = Robolectric.buildActivity(StartActivity.class).setup();
        list.get().findViewById(R.id.language).performClick();
        Intent open = shadowOf(list.get()).getNextStartedActivity();
        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class, open).setup().get();
        RecyclerView rows = languages.findViewById(R.id.recyclerview);
        // Measuring and laying out makes the RecyclerView create its rows; the count check needs
        // every language to fit in 1920 pixels.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals(languages.getResources().getStringArray(R.array.language_names).length, rows.getChildCount());

        // Row 1 is the second entry of the arrays, and its code is expected to be "fr".
        rows.getChildAt(1).findViewById(R.id.mainLay).performClick();
        assertEquals("fr", languages.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("datekey", null));
        assertTrue(languages.isFinishing());
        // Driving the list through stop and restart runs onRestart, which rebinds the rows with
        // the newly stored code.
        list.pause().stop().restart().start().resume();
        // The expected month is the French short month name of the timestamp that docx() gives the
        // file, so the check follows the formatter rather than a fixed string.
        String month = String.format(Locale.FRENCH, "%tb", new Date(1600000000000L));
        String date = StartActivityTest.text(StartActivityTest.rows(list.get()).get(0), R.id.date);
        assertTrue(date, date.contains("-" + month + "-2020"));
    }

    @Test
    public void exitScreenRatesMailsOrClosesTheApp() {
        StartActivity list = Robolectric.buildActivity(StartActivity.class).setup().get();
        list.onBackPressed();
        Intent open = shadowOf(list).getNextStartedActivity();
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, open).setup().get();

        // A two-star rating submitted with yes is expected to open a mail to the feedback address.
        exit.findViewById(R.id.star2).performClick();
        exit.findViewById(R.id.yes).performClick();
        Intent mail = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + exit.getString(R.string.mail_address), mail.getDataString());
        // After that submit the first star is expected to be shown empty again.
        assertEquals(R.drawable.star_unfill, shadowOf(((ImageView) exit.findViewById(R.id.star1)).getDrawable()).getCreatedFromResId());

        // Five stars submitted instead open the store page for the package.
        exit.findViewById(R.id.star5).performClick();
        exit.findViewById(R.id.yes).performClick();
        assertEquals("market://details?id=com.solvilia.docxreader", shadowOf(exit).getNextStartedActivity().getDataString());

        // A third submit with no stars picked is refused with a toast, and no activity is started,
        // so each submit clears the rating.
        exit.findViewById(R.id.yes).performClick();
        assertEquals("Please give rate before submitting", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(exit).getNextStartedActivity());

        // The no button closes the exit screen.
        exit.findViewById(R.id.no).performClick();
        assertTrue(exit.isFinishing());
    }
}
