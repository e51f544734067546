/*
 * Drives the settings screen through Driver and checks what it saves in AppPreferences and what it
 * shows. It covers the switches and theme colours, the rewarded video count and next reward time,
 * ad load errors, and the mail and rating intents. Each test opens settings from the main screen
 * and acts on views by id. It then reads the preferences back through its own AppPreferences on
 * the same application, so writes made by the screen are visible here.
 */
package com.jalrotra.URL_Saver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/** The settings jobs, with the rewarded video of the ads stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Built on the same application as the screens, so it reads back whatever the settings screen
     * saved.
     */
    private final AppPreferences settings = new AppPreferences(context);
    /**
     * Parses the saved next reward time, which is short US date and time: minutes are kept,
     * seconds are not.
     */
    private final DateFormat stored = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US);

    /**
     * Calls Driver.finishTasks before returning, so the screen's state after opening is settled
     * before a test reads it.
     */
    private static Driver openSettings() throws Exception {
        Driver app = new Driver();
        app.tap(R.id.settings);
        Driver.finishTasks();
        return app;
    }

    private static String text(Driver app, int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    private int color(int id) {
        return context.getResources().getColor(id);
    }

    @Test
    public void switchesAreStoredAndTheThemeRecoloursAtOnce() throws Exception {
        Driver app = openSettings();
        assertEquals(context.getString(R.string.setting), app.title());
        assertEquals(View.INVISIBLE, app.view(R.id.settings).getVisibility());
        assertEquals(View.VISIBLE, app.view(R.id.back).getVisibility());
        Switch icons = app.view(R.id.getIcon);
        Switch theme = app.view(R.id.getTheme);
        // Three switches start on and the theme switch starts off.
        assertTrue(icons.isChecked() && ((Switch) app.view(R.id.getTitle)).isChecked() && ((Switch) app.view(R.id.getClip)).isChecked());
        assertFalse(theme.isChecked());

        icons.performClick();
        theme.performClick();
        assertFalse(settings.isIconEnabled());
        assertTrue(settings.isDarkTheme());
        // The dark theme recolours text, toolbar and main background at once, without reopening
        // the screen.
        assertEquals(color(R.color.textLight), icons.getCurrentTextColor());
        assertEquals(color(R.color.cardDark), ((ColorDrawable) app.view(R.id.toolbar).getBackground()).getColor());
        assertEquals(color(R.color.dark), ((ColorDrawable) app.view(R.id.main).getBackground()).getColor());

        app.tap(R.id.back);
        assertEquals(View.VISIBLE, app.view(R.id.settings).getVisibility());
        // The main screen keeps the theme on return: card rl2 takes textLight.
        assertEquals(color(R.color.textLight), ((CardView) app.view(R.id.rl2)).getCardBackgroundColor().getDefaultColor());

        app.tap(R.id.settings);
        Driver.finishTasks();
        // A newly opened settings screen shows the stored off state of the icon switch.
        assertFalse(((Switch) app.view(R.id.getIcon)).isChecked());
        ((Switch) app.view(R.id.getTheme)).performClick();
        assertFalse(settings.isDarkTheme());
        assertEquals(color(R.color.white), ((ColorDrawable) app.view(R.id.toolbar).getBackground()).getColor());
        assertEquals(color(R.color.textDark), ((Switch) app.view(R.id.getIcon)).getCurrentTextColor());
    }

    @Test
    public void threeVideosAreCountedThenTheNextTimeIsShown() throws Exception {
        Driver app = openSettings();
        // Four taps against a cap of three, so the fourth tap must leave the count at 3.
        for (int video = 1; video <= 4; video++) {
            app.tap(R.id.fla);
        }
        assertEquals(3, settings.getCount());
        Date next = stored.parse(settings.getNextRewardTime());
        long ahead = next.getTime() - System.currentTimeMillis();
        // Twelve hours is 43,200,000 ms. The lower bound of 43,080,000 allows for the dropped
        // seconds and for time passing during the test.
        assertTrue(ahead > 12 * 3600_000L - 120_000 && ahead <= 12 * 3600_000L);

        // After pause and resume the screen redraws from the stored full count, showing the next
        // reward time in the pattern and language taken from resources.
        app.controller.pause().resume();
        assertEquals(context.getString(R.string.textAnno2), text(app, R.id.txtAd));
        assertEquals(context.getString(R.string.invizAd), text(app, R.id.txtProgress));
        SimpleDateFormat shown = new SimpleDateFormat(context.getString(R.string.pattern),
                new Locale(context.getString(R.string.lang)));
        assertEquals(shown.format(next), text(app, R.id.txtCount));
    }

    @Test
    public void aPassedRewardTimeStartsTheCountAgain() throws Exception {
        settings.setCount(3);
        // The count is already full and the reward time passed an hour ago.
        settings.setNextRewardTime(stored.format(new Date(System.currentTimeMillis() - 3600_000L)));
        Driver app = openSettings();
        // Opening settings finds the time has passed, resets the count to 0 and shows it as 0/3.
        assertEquals(0, settings.getCount());
        assertEquals("0/3", text(app, R.id.txtCount));
        assertEquals(context.getString(R.string.textAnno), text(app, R.id.txtAd));
    }

    @Test
    public void loadErrorTwoShowsNoInternetThenLoadsAgain() throws Exception {
        // While the latch is held, tapping fla only gives the load_video toast. The activity is
        // left before countDown, and the main screen must still show its settings button
        // afterwards.
        CountDownLatch gate = Driver.holdTasks();
        Driver early = new Driver();
        early.tap(R.id.settings);
        early.tap(R.id.fla);
        assertEquals(context.getString(R.string.load_video), ShadowToast.getTextOfLatestToast());
        early.back();
        gate.countDown();
        Driver.finishTasks();
        assertEquals(View.VISIBLE, early.view(R.id.settings).getVisibility());

        Driver app = openSettings();
        SettingsFragment screen = (SettingsFragment) app.activity.getFragmentManager().findFragmentById(R.id.conteiner);
        // After error code 3 the next tap still plays a video, so the count reaches 1.
        screen.onRewardedVideoAdFailedToLoad(3);
        app.tap(R.id.fla);
        assertEquals(1, settings.getCount());

        // After error code 2 the next tap gives the noInternet toast and no count. The tap after
        // that plays and counts, so loading resumes after the error.
        screen.onRewardedVideoAdFailedToLoad(2);
        app.tap(R.id.fla);
        assertEquals(context.getString(R.string.noInternet), ShadowToast.getTextOfLatestToast());
        assertEquals(1, settings.getCount());
        app.tap(R.id.fla);
        assertEquals(2, settings.getCount());
    }

    @Test
    public void contactAndRateStartTheirIntents() throws Exception {
        Driver app = openSettings();
        app.tap(R.id.flEmail);
        // The mail intent is wrapped in a chooser titled open_url, so the real intent is read from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(context.getString(R.string.open_url), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertArrayEquals(new String[]{"contact@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Rating opens the store page for the app's package with ACTION_VIEW.
        app.tap(R.id.flLike);
        Intent rate = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=com.jalrotra.URL_Saver"), rate.getData());
    }
}
