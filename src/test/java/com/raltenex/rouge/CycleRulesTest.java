/*
 * Checks the cycle rules that the day tabs display. Profile.statusDescription is run on fixed
 * dates of one 28-day cycle, and StatusDescription's texts are checked, including its null, empty
 * and unknown cases. The nine-character action codes are checked too, along with their storage as
 * one row per object.
 */
package com.raltenex.rouge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.raltenex.rouge.DatabaseHandler.DBHelper;
import com.raltenex.rouge.Objects.Profile.Profile;
import com.raltenex.rouge.Objects.StatusDescription;
import com.raltenex.rouge.Scripts.ActionCodeBuilder.ActionCodeBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.HashMap;

/** The rules the day tabs rest on: a cycle's phases, their texts, and the action codes. */
@RunWith(RobolectricTestRunner.class)
public class CycleRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A 28-day cycle begun on 1 June: menses 1-4, fertile window 11-16, next menses 29 June. */
    private HashMap<String, String> statusOn(String dayAtNoon, Profile profile) throws Exception {
        profile.last_menses = "01-06-2026";
        profile.period = 28;
        // Noon of the given day, in the default time zone, becomes the profile's date.
        profile.date = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(dayAtNoon + " 12:00").getTime();
        // The call also sets profile.recommended, which the first test reads.
        return profile.statusDescription(app);
    }

    @Test
    public void eachPhaseOfTheCycleHasItsTypeDaysAndModes() throws Exception {
        Profile profile = new Profile();
        // On 2 June two days of menses remain, and the profile is not recommended.
        HashMap<String, String> status = statusOn("02-06-2026", profile);
        assertEquals("end_menses 2 " + R.drawable.ic_icon_open_droplet, status.get("type") + " " + status.get("days") + " " + status.get("mode_icon"));
        assertFalse(profile.recommended);
        assertEquals(app.getString(R.string.fin_des_regles_apres_demain), new StatusDescription(app, status).getText());

        // On 8 June the fertile window opens in three days, on 11 June, and the profile is
        // recommended.
        status = statusOn("08-06-2026", profile);
        assertEquals("start_period 3 " + R.drawable.banana_outline, status.get("type") + " " + status.get("days") + " " + status.get("mode_icon"));
        assertTrue(profile.recommended);

        // On 13 June three days remain until the window ends on 16 June, and the text begins with
        // a plus-minus sign.
        status = statusOn("13-06-2026", new Profile());
        assertEquals("period 3 " + R.drawable.ic_condom, status.get("type") + " " + status.get("days") + " " + status.get("mode_icon"));
        assertEquals("\u00B1 3 " + app.getString(R.string.x_jours_avant_la_fin_de_la_periode), new StatusDescription(app, status).getText());

        // On 20 June nine days remain until the next menses on 29 June.
        status = statusOn("20-06-2026", new Profile());
        assertEquals("menses 9 " + R.drawable.banana_outline, status.get("type") + " " + status.get("days") + " " + status.get("mode_icon"));

        // Past a whole cycle the count starts again from the cycle the day falls in.
        status = statusOn("01-07-2026", new Profile());
        assertEquals("end_menses", status.get("type"));
    }

    @Test
    public void statusTextsCoverTheirEdgeCases() {
        // A null status gives an empty text, and an empty map gives null.
        assertEquals("", new StatusDescription(app, null).getText());
        assertNull(new StatusDescription(app, new HashMap<>()).getText());
        HashMap<String, String> lastFertileDay = new HashMap<>();
        lastFertileDay.put("type", "period");
        // A period status counting exactly FECUNDITY_LENGTH days reads as the window ending today.
        lastFertileDay.put("days", String.valueOf(Profile.FECUNDITY_LENGTH));
        assertEquals(app.getString(R.string.fin_de_la_periode_aujourdhui), new StatusDescription(app, lastFertileDay).getText());
        HashMap<String, String> unknown = new HashMap<>();
        // An unrecognised type gives an empty text.
        unknown.put("type", "compare");
        unknown.put("days", "1");
        assertEquals("", new StatusDescription(app, unknown).getText());
    }

    @Test
    public void actionCodesFillFromTheRightAndAreSavedOnce() {
        // Actions are written right to left ahead of the builder's last characters, with zeros
        // padding the left to nine characters: 'b', added after 'a', stands to its left.
        ActionCodeBuilder builder = new ActionCodeBuilder('d');
        builder.addAction('a');
        builder.addAction('b');
        assertEquals("00000baxd", builder.getCode());
        builder.saveAction(app, 3);
        // Saving the same code twice for object 3 leaves one row.
        builder.saveAction(app, 3);
        try (Cursor cursor = new DBHelper(app).getReadableDatabase().rawQuery("SELECT code FROM action_history WHERE object_id = 3", null)) {
            assertEquals(1, cursor.getCount());
        }
    }
}
