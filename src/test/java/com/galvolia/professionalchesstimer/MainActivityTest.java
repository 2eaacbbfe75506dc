/*
 * Drives MainActivity under Robolectric by pressing its buttons and moving the main looper's clock
 * on by whole seconds, then checks how the two clocks count down, hand over, pause, reset and take
 * a new time from the settings list. launch builds the activity before every test, finds the two
 * clock buttons and makes both players act as a device would on calls their state forbids. The
 * tests then go only through click, answer, reset and pickMinutes, which drain the looper after
 * acting, and through idle, which lets the clocks tick. Clock text is read back as seconds through
 * seconds and checked through assertShows, which allows one second of slack.
 */
package com.galvolia.professionalchesstimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    /**
     * The top button is player 1's clock and the bottom one player 2's, as the test names use
     * them.
     */
    private Button top;
    private Button bottom;

    @Before
    public void launch() {
        // The host's decoder: Robolectric creates no MediaPlayer for a source it knows nothing of.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // setup() takes the activity through create, start and resume, so the clocks already show
        // their starting text when a test begins.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        top = activity.findViewById(R.id.btn_top);
        bottom = activity.findViewById(R.id.btn_bottom);
        // As on a device, a call that the player's state does not allow puts it in its error state.
        shadowOf(sound("mp")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        shadowOf(sound("mpTimeUp")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
    }

    @Test
    public void startShowsFullScreenWithBothClocksAtFiveMinutes() {
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("05:00", top.getText().toString());
        assertEquals("05:00", bottom.getText().toString());
        // Pause is off until a game has begun.
        assertFalse(activity.findViewById(R.id.btn_middle1).isEnabled());
        assertNotNull(sound("mp"));
        assertNotNull(sound("mpTimeUp"));
        // The field is read directly, so it must stay visible to this package.
        assertNotNull(activity.mInterstitialAd);
    }

    @Test
    public void playerOneStartsThenHandsOverAndResumesFromRemainingTime() {
        click(R.id.btn_top);
        assertEquals(color(R.color.colorGreen), background(top));
        assertEquals(color(R.color.colorWhite), top.getCurrentTextColor());
        assertEquals(color(R.color.colorOrange), background(bottom));
        assertFalse(bottom.isEnabled());
        assertTrue(sound("mp").isPlaying());
        assertTrue(sound("mp").isLooping());
        idle(3);
        // 300 seconds less the 3 idled gives 297, and assertShows also accepts 296.
        assertShows(297, top);

        // A second press by the running player hands the turn over.
        click(R.id.btn_top);
        assertFalse(top.isEnabled());
        assertTrue(bottom.isEnabled());
        assertEquals(color(R.color.colorGreen), background(bottom));
        int left1 = seconds(top);
        idle(10);
        // Ten seconds pass with no change, which proves player 1's clock stopped at the hand-over.
        assertEquals(left1, seconds(top));
        // Player 2's clock started at the hand-over, so 300 - 10 = 290.
        assertShows(290, bottom);

        click(R.id.btn_bottom);
        int left2 = seconds(bottom);
        idle(2);
        // Player 1 resumes from left1 rather than from 300, so after 2 seconds the clock shows
        // left1 - 2, or one less.
        assertShows(left1 - 2, top);
        click(R.id.btn_top);
        idle(1);
        assertShows(left2 - 1, bottom);
    }

    @Test
    public void playerTwoMayStartAndHandsTheTurnToPlayerOne() {
        click(R.id.btn_bottom);
        assertEquals(color(R.color.colorGreen), background(bottom));
        assertFalse(top.isEnabled());
        idle(4);
        assertShows(296, bottom);

        click(R.id.btn_bottom);
        assertTrue(top.isEnabled());
        assertFalse(bottom.isEnabled());
        int left2 = seconds(bottom);
        idle(1);
        // The hand-over starts player 1's untouched five minutes, so one second later it shows
        // 299.
        assertShows(299, top);

        click(R.id.btn_top);
        idle(1);
        assertShows(left2 - 1, bottom);
    }

    @Test
    public void aClockReachingZeroShowsOverAndPlaysTheTimeUpSound() {
        click(R.id.btn_top);
        // 301 seconds runs past the full 300, so the last tick has surely fired.
        idle(301);
        assertEquals("OVER!!", top.getText().toString());
        assertTrue(sound("mpTimeUp").isPlaying());
    }

    @Test
    public void resetAsksFirstAndYesStartsANewGame() {
        // A reset before any game leaves the tick sound able to start.
        reset();
        click(R.id.btn_top);
        idle(2);
        click(R.id.btn_top);

        click(R.id.btn_middle);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure - want to reset?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // "No" leaves the game running: player 2's clock has run since the hand-over, so 3 seconds
        // later it shows 297.
        answer(dialog, DialogInterface.BUTTON_NEGATIVE);
        idle(3);
        assertShows(297, bottom);

        reset();
        assertFalse(sound("mp").isPlaying());
        // After the reset no clock runs, so 3 seconds change nothing in the checks below.
        idle(3);
        for (Button clock : new Button[] {top, bottom}) {
            assertEquals("05:00", clock.getText().toString());
            assertEquals(color(R.color.colorOrange), background(clock));
            assertEquals(color(R.color.colorGrey), clock.getCurrentTextColor());
            assertTrue(clock.isEnabled());
        }

        // After a reset either player may start, and player 2's press runs player 2's own clock.
        click(R.id.btn_bottom);
        idle(1);
        assertShows(299, bottom);
        assertFalse(top.isEnabled());
        assertTrue(sound("mp").isPlaying());
    }

    @Test
    public void aSettingsPickSetsTheTimeForLaterGamesHandOversAndResets() {
        click(R.id.btn_bottom);
        idle(2);
        // Row 2 of the settings list sets 10:00; it restores the starting colours and enables only
        // player 1's clock, while the tick sound keeps playing.
        pickMinutes(2);
        assertEquals("10:00", top.getText().toString());
        assertEquals("10:00", bottom.getText().toString());
        assertTrue(top.isEnabled());
        assertFalse(bottom.isEnabled());
        assertTrue(sound("mp").isPlaying());
        idle(2);
        // Though the tick sound plays, no clock runs after the pick.
        assertEquals("10:00", bottom.getText().toString());

        // Player 1's press starts the new game, though player 2 started the one before.
        click(R.id.btn_top);
        idle(1);
        assertShows(599, top);
        click(R.id.btn_top);
        idle(1);
        // The picked 10 minutes also hold for player 2's clock, which starts fresh at the
        // hand-over.
        assertShows(599, bottom);

        reset();
        // A reset returns the clocks to the picked time, not to five minutes.
        assertEquals("10:00", top.getText().toString());
        assertEquals("10:00", bottom.getText().toString());
    }

    @Test
    public void pauseStopsTheRunningClockAndTheNextPressResumesIt() {
        // Player 1 hands the turn over first, so the running clock is player 2's.
        click(R.id.btn_top);
        idle(1);
        click(R.id.btn_top);
        idle(2);
        click(R.id.btn_middle1);
        // The first pause press stops the tick sound and freezes player 2's clock at left.
        int left = seconds(bottom);
        assertFalse(sound("mp").isPlaying());
        idle(5);
        assertEquals(left, seconds(bottom));

        // The second press restarts both the sound and the clock that was paused.
        click(R.id.btn_middle1);
        assertTrue(sound("mp").isPlaying());
        idle(2);
        assertShows(left - 2, bottom);
    }

    @Test
    public void pauseAfterAResetOrASettingsPickStartsNoClock() {
        click(R.id.btn_top);
        idle(2);
        reset();
        // Two presses after a reset, one to pause and one to resume, must leave the clocks at
        // their reset value.
        click(R.id.btn_middle1);
        click(R.id.btn_middle1);
        idle(3);
        assertEquals("05:00", top.getText().toString());

        click(R.id.btn_bottom);
        idle(2);
        click(R.id.btn_middle1);
        reset();
        click(R.id.btn_middle1);
        idle(3);
        assertEquals("05:00", bottom.getText().toString());

        click(R.id.btn_bottom);
        idle(2);
        click(R.id.btn_middle1);
        // Row 0 of the settings list sets one minute.
        pickMinutes(0);
        click(R.id.btn_middle1);
        idle(3);
        assertEquals("01:00", top.getText().toString());
        assertEquals("01:00", bottom.getText().toString());
    }

    @Test
    public void pauseResumesTheClockThatTookTheTurnWhilePaused() {
        click(R.id.btn_top);
        idle(2);
        click(R.id.btn_middle1);
        click(R.id.btn_top);
        idle(2);
        click(R.id.btn_middle1);
        int left1 = seconds(top);
        int left2 = seconds(bottom);
        // The resume must restart player 2's clock, the one that took the turn, and must leave
        // player 1's at left1.
        click(R.id.btn_middle1);
        idle(2);
        assertEquals(left1, seconds(top));
        assertShows(left2 - 2, bottom);
    }

    private void pickMinutes(int index) {
        click(R.id.btn_middlebig);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking a row by its index is what applies the setting; the following idle runs the
        // callbacks it posts.
        shadowOf(dialog.getListView()).performItemClick(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void reset() {
        click(R.id.btn_middle);
        // The positive button confirms the reset that the middle button asks about.
        answer((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private void answer(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // idle() runs only what is already due, without moving the clock, so a dialog's effects
        // are in place before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Draining the looper after each press lets the handler work the press posts run before
        // the test checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idle(int seconds) {
        // idleFor moves the looper's clock on and runs every posted tick that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A clock resumes from its last tick, so it may show up to a second less than expected. */
    private void assertShows(int expectedSeconds, Button clock) {
        // With 297 expected, 04:57 and 04:56 pass.
        int shown = seconds(clock);
        assertTrue(clock.getText() + " for " + expectedSeconds,
                shown <= expectedSeconds && shown >= expectedSeconds - 1);
    }

    private int seconds(Button clock) {
        // "04:57" splits into 4 and 57, giving 4 * 60 + 57 = 297; text such as "OVER!!" makes the
        // first parseInt throw NumberFormatException, so use this only on mm:ss text.
        String[] minutesAndSeconds = clock.getText().toString().split(":");
        return Integer.parseInt(minutesAndSeconds[0]) * 60 + Integer.parseInt(minutesAndSeconds[1]);
    }

    private MediaPlayer sound(String field) {
        // Reads the activity's field by name, so renaming mp or mpTimeUp breaks these tests at run
        // time.
        return ReflectionHelpers.getField(activity, field);
    }

    private int color(int id) {
        return activity.getResources().getColor(id);
    }

    private int background(Button button) {
        // The cast requires the activity to set clock backgrounds as plain colours; any other
        // drawable throws ClassCastException.
        return ((ColorDrawable) button.getBackground()).getColor();
    }
}
