/*
 * Runs a two-player countdown clock on one screen. Each player's button shows that player's
 * remaining time, and pressing the button of the running clock stops it and starts the other one.
 * Click handlers set up in onCreate share one set of fields with startTimer1 and startTimer2:
 * remaining milliseconds, started flags, paused flags and first-press flags. Those two methods
 * build a fresh CountDownTimer each time a clock starts or resumes. A middle row offers reset
 * behind a confirmation dialog, pause and resume of whichever clock runs, and a choice of game
 * length in minutes. A looping sound plays while the game runs, another sounds when a clock
 * reaches zero, and an interstitial ad is shown on each confirmed reset.
 */
package com.galvolia.professionalchesstimer;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    private static Button startTimerPlayer1;
    private static Button startTimerPlayer2;
    private static ImageButton resetTimer;
    private static ImageButton pauseTimer;
    private static ImageButton settingsTimer;
    /**
     * Game length in whole minutes, kept as text and parsed on every use. It is only ever "5" or
     * one of the settings choices, so the longest value is 30 minutes, 1,800,000 ms, which fits
     * the int arithmetic and int casts used below.
     */
    private String minutesSetting = "5";
    private static CountDownTimer countDownTimer1;
    private static CountDownTimer countDownTimer2;
    private int internalCounter1;
    private boolean gameOver;
    /**
     * Set by player 1's first tick and not cleared anywhere in this class. When player 2's button
     * hands the turn back, it decides between a full-length start and a resume from timeFinished1.
     */
    private boolean atleastOnce1;
    private boolean timer1HasStarted;
    /**
     * Player 1's remaining milliseconds as of the last tick. Reset and settings set it back to the
     * full length. Pause-resume and the handover from player 2 both restart the clock from it.
     */
    private long timeFinished1;
    /**
     * 1 while player 1's clock is stopped by the pause button, 0 otherwise. A pause press uses it
     * to tell which clock to restart.
     */
    private int pausedcounter1;
    private int internalCounter2 = 0;
    private long timeFinished2 = 0;
    private int pausedcounter2 = 0;
    private boolean atleastOnce2 = false;
    private boolean timer2HasStarted = false;
    private boolean firstClick2 = false;
    /**
     * Together with firstClick2, this decides what a start-button press does. If both are false,
     * the press starts the game. Otherwise the clock of the side named by the false flag starts at
     * full length, or, once both are true, the waiting clock resumes.
     */
    private boolean firstClick1;

    //Ads:
    InterstitialAd mInterstitialAd;
    /**
     * One request object, built once and reused for every interstitial load.
     */
    AdRequest adRequest;
    /**
     * Inside the anonymous listeners below, "this" is the listener, so the dialog builders take
     * the activity from this field.
     */
    private Context context;
    /**
     * Looping background sound. The start buttons and settings start it, pause and reset stop it,
     * and resume starts it again.
     */
    private MediaPlayer mp;
    /**
     * Played once by either clock's onFinish when its time runs out.
     */
    private MediaPlayer mpTimeUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //making it full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        startTimerPlayer1 = findViewById(R.id.btn_top);
        startTimerPlayer2 = findViewById(R.id.btn_bottom);

        resetTimer = findViewById(R.id.btn_middle);
        pauseTimer = findViewById(R.id.btn_middle1);
        settingsTimer = findViewById(R.id.btn_middlebig);

        // 5 minutes gives 5 * 60 * 1000 = 300,000 ms.
        long millisInput = Integer.parseInt(minutesSetting) * 60 * 1000;

        // Minutes are taken modulo 60 and seconds modulo 60. For 300,000 ms this gives 5 - 0 = 5
        // and 300 - 300 = 0, so the text reads "05:00". The same expression formats every time
        // shown in this class.
        startTimerPlayer1.setText(String.format("%02d:%02d",TimeUnit.MILLISECONDS.toMinutes(millisInput) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisInput)),
                TimeUnit.MILLISECONDS.toSeconds(millisInput) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisInput))));

        startTimerPlayer2.setText(String.format("%02d:%02d",TimeUnit.MILLISECONDS.toMinutes(millisInput) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisInput)),
                TimeUnit.MILLISECONDS.toSeconds(millisInput) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisInput))));

        // Pause stays off until a start button has been pressed, since before that no clock exists
        // to stop.
        pauseTimer.setEnabled(false);

        mp = MediaPlayer.create(this, R.raw.clock);
        mpTimeUp = MediaPlayer.create(this, R.raw.timeup);

        //ADS--------------------------------------------------------------------------------------------------
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_adunit_id));
        adRequest = new AdRequest.Builder().build();
        // The first ad is requested at startup, so one can be ready by the first confirmed reset.
        mInterstitialAd.loadAd(adRequest);
        //----------------------------------------------------------------------------------------------------

        resetTimer.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                //Yes no dialog.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same listener serves both dialog buttons, and "which" tells them
                        // apart.
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:


                                //---------------------------------------- ADS-------------
                                // The loaded interstitial is shown, and the next one requested,
                                // on every confirmed reset.
                                mInterstitialAd.show();
                                mInterstitialAd.loadAd(adRequest);
                                //--------------------------------------------------------

                                if(timer1HasStarted){
                                    // Cancels only a clock that has ticked. Player 1's button then
                                    // shows the full time again and can start a new game.
                                    countDownTimer1.cancel();
                                    timer1HasStarted = false;
                                }

                                startTimerPlayer1.setEnabled(true);
                                long millisInputPlayer1 = Integer.parseInt(minutesSetting) * 60 * 1000;
                                startTimerPlayer1.setText(String.format("%02d:%02d",TimeUnit.MILLISECONDS.toMinutes(millisInputPlayer1) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisInputPlayer1)),
                                        TimeUnit.MILLISECONDS.toSeconds(millisInputPlayer1) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisInputPlayer1))));

                                // Because atleastOnce1 stays true, a later handover to player 1
                                // reads this value, so writing the full length here makes that
                                // start use the full time.
                                timeFinished1 = Integer.parseInt(minutesSetting) * 60 * 1000;
                                startTimerPlayer1.setBackgroundColor(getResources().getColor(R.color.colorOrange));
                                startTimerPlayer1.setTextColor(getResources().getColor(R.color.colorGrey));
                                if (mp.isPlaying()) {
                                    mp.pause();
                                }
                                // Clearing both first-press flags makes the next press on either
                                // button take the new-game branch. Clearing the paused flags keeps
                                // a pause press from restarting a cleared clock.
                                firstClick1 = false;
                                pausedcounter1 = 0;

                                //Player2 reset.
                                if(timer2HasStarted){
                                    countDownTimer2.cancel();
                                    timer2HasStarted = false;
                                }

                                // Both buttons end up enabled after a reset, so either player may
                                // start the next game.
                                startTimerPlayer2.setEnabled(true);
                                long millisInputPlayer2 = Integer.parseInt(minutesSetting) * 60 * 1000;
                                startTimerPlayer2.setText(String.format("%02d:%02d",TimeUnit.MILLISECONDS.toMinutes(millisInputPlayer2) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisInputPlayer2)),
                                        TimeUnit.MILLISECONDS.toSeconds(millisInputPlayer2) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisInputPlayer2))));

                                // Same reason as for timeFinished1: a later resume of player 2
                                // starts from the full length.
                                timeFinished2 = Integer.parseInt(minutesSetting) * 60 * 1000;
                                startTimerPlayer2.setBackgroundColor(getResources().getColor(R.color.colorOrange));
                                startTimerPlayer2.setTextColor(getResources().getColor(R.color.colorGrey));
                                firstClick2 = false;
                                pausedcounter2 = 0;



                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                         //nothing
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Are you sure - want to reset?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });

//Pause Button
        pauseTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the running clock, which keeps its remaining time from its last tick, and
                // marks it paused. The next press starts the paused clock again from that time.
                if (timer1HasStarted) {
                    // Only a clock that has ticked counts as running here. Player 1's clock is
                    // checked first, and startTimer1 and startTimer2 clear the other side's
                    // started flag, so at most one branch applies.
                    countDownTimer1.cancel();
                    timer1HasStarted = false;
                    pausedcounter1 = 1;
                    mp.pause();
                } else if (timer2HasStarted) {
                    countDownTimer2.cancel();
                    timer2HasStarted = false;
                    pausedcounter2 = 1;
                    mp.pause();
                } else if (pausedcounter1 == 1) {
                    // timeFinished1 is at most 1,800,000, so the int cast keeps the value.
                    // startTimer1 clears both paused flags, so a second press is a pause again.
                    startTimer1((int) timeFinished1);
                    mp.start();
                } else if (pausedcounter2 == 1) {
                    startTimer2((int) timeFinished2);
                    mp.start();
                }
            }
        });

        settingsTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Settings dialog - used to set the timer for the particular mode:
                final String[] minutes = {"1", "5", "10", "20", "30"};
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Select the Timer (in minutes)");
                builder.setItems(minutes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        minutesSetting = minutes[which];

                        long millisInput = Integer.parseInt(minutesSetting) * 60 * 1000;

                        // Any running clock is stopped before the new length is shown, so no old
                        // timer keeps writing to a button.
                        if(timer1HasStarted || timer2HasStarted){
                            if(timer1HasStarted){
                                countDownTimer1.cancel();
                                timer1HasStarted = false;
                            }
                            if (timer2HasStarted){
                                countDownTimer2.cancel();
                                timer2HasStarted = false;
                            }

                        }
                        startTimerPlayer1.setText(String.format("%02d:%02d",TimeUnit.MILLISECONDS.toMinutes(millisInput) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisInput)),
                                TimeUnit.MILLISECONDS.toSeconds(millisInput) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisInput))
                        ));

                        startTimerPlayer2.setText(String.format("%02d:%02d",TimeUnit.MILLISECONDS.toMinutes(millisInput) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisInput)),
                                TimeUnit.MILLISECONDS.toSeconds(millisInput) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisInput))
                        ));

                        startTimerPlayer1.setBackgroundColor(getResources().getColor(R.color.colorOrange));
                        startTimerPlayer1.setTextColor(getResources().getColor(R.color.colorGrey));

                        startTimerPlayer2.setBackgroundColor(getResources().getColor(R.color.colorOrange));
                        startTimerPlayer2.setTextColor(getResources().getColor(R.color.colorGrey));

                        // As in reset, these values make any later resume start from the newly
                        // chosen length.
                        timeFinished1 = Integer.parseInt(minutesSetting) * 60 * 1000;
                        timeFinished2 = Integer.parseInt(minutesSetting) * 60 * 1000;
                        // Unlike reset, only player 1's button is enabled afterwards, so player
                        // 1's clock starts the next game.
                        startTimerPlayer2.setEnabled(false);
                        startTimerPlayer1.setEnabled(true);
                        firstClick1 = false;
                        firstClick2 = false;
                        pausedcounter1 = 0;
                        pausedcounter2 = 0;

                        // The background sound starts looping as soon as a length is chosen,
                        // before any clock runs.
                        mp.start();
                        mp.setLooping(true);
                    }
                });
                builder.show();
            }
        });


        startTimerPlayer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first press of a game, the pressing side's own clock starts at full
                // length. Player 2's button is disabled, so only player 1 can press again.
                if (!firstClick1 && !firstClick2){
                    startTimer1(Integer.parseInt(minutesSetting) * 60 * 1000);
                    startTimerPlayer1.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                    startTimerPlayer1.setTextColor(getResources().getColor(R.color.colorWhite));
                    startTimerPlayer2.setBackgroundColor(getResources().getColor(R.color.colorOrange));
                    startTimerPlayer2.setEnabled(false);
                    startTimerPlayer1.setEnabled(true);
                    mp.start();
                    mp.setLooping(true);
                } else {
                    // This is player 1 ending the first turn, when player 2's clock has never run.
                    // Clock 1 stops and clock 2 starts at full length, and the buttons swap which
                    // one is enabled.
                    if(!firstClick2){
                        countDownTimer1.cancel();
                        //Starting timer for second player:
                        startTimer2(Integer.parseInt(minutesSetting) * 60 * 1000);
                        startTimerPlayer2.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                        startTimerPlayer2.setTextColor(getResources().getColor(R.color.colorWhite));
                        startTimerPlayer1.setBackgroundColor(getResources().getColor(R.color.colorOrange));
                        startTimerPlayer1.setTextColor(getResources().getColor(R.color.colorGrey));
                        startTimerPlayer1.setEnabled(false);
                        startTimerPlayer2.setEnabled(true);
                        // From now on, player 1's presses take the resume branch below.
                        firstClick2 = true;

                    }else {
                        countDownTimer1.cancel();
                        // Once clock 2 has ticked, it resumes from its last tick. For example, a
                        // value of 252,000 ms in timeFinished2 restarts it showing "04:12".
                        if (!atleastOnce2) {
                            //Starting timer for second player:
                            startTimer2(Integer.parseInt(minutesSetting) * 60 * 1000);
                        } else {
                            startTimer2((int) timeFinished2);
                        }
                        startTimerPlayer2.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                        startTimerPlayer2.setTextColor(getResources().getColor(R.color.colorWhite));
                        startTimerPlayer1.setBackgroundColor(getResources().getColor(R.color.colorOrange));
                        startTimerPlayer1.setTextColor(getResources().getColor(R.color.colorGrey));
                        startTimerPlayer1.setEnabled(false);
                        startTimerPlayer2.setEnabled(true);

                    }
                }
                // Set after every press, so the new-game branch runs only once per game.
                firstClick1 = true;
                pauseTimer.setEnabled(true);
            }

        });
        startTimerPlayer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as player 1's button, with the sides swapped: the first press starts
                // clock 2 and disables player 1's button.
                if(!firstClick1 && !firstClick2 ){
                    startTimer2(Integer.parseInt(minutesSetting) * 60 * 1000);
                    startTimerPlayer2.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                    startTimerPlayer2.setTextColor(getResources().getColor(R.color.colorWhite));
                    startTimerPlayer1.setBackgroundColor(getResources().getColor(R.color.colorOrange));
                    startTimerPlayer1.setEnabled(false);
                    startTimerPlayer2.setEnabled(true);
                    mp.start();
                    mp.setLooping(true);
                } else if(!firstClick1){
                    countDownTimer2.cancel();
                    startTimer1(Integer.parseInt(minutesSetting) * 60 * 1000);
                    startTimerPlayer1.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                    startTimerPlayer1.setTextColor(getResources().getColor(R.color.colorWhite));
                    startTimerPlayer2.setBackgroundColor(getResources().getColor(R.color.colorOrange));
                    startTimerPlayer2.setTextColor(getResources().getColor(R.color.colorGrey));
                    startTimerPlayer2.setEnabled(false);
                    startTimerPlayer1.setEnabled(true);
                    firstClick1 = true;
                } else {
                    countDownTimer2.cancel();
                    // Clock 1 resumes from its last tick if it ever ticked, otherwise it starts at
                    // full length.
                    if(!atleastOnce1){
                        startTimer1(Integer.parseInt(minutesSetting) * 60 * 1000);
                    } else {
                        startTimer1((int) timeFinished1);
                    }
                    startTimerPlayer1.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                    startTimerPlayer1.setTextColor(getResources().getColor(R.color.colorWhite));
                    startTimerPlayer2.setBackgroundColor(getResources().getColor(R.color.colorOrange));
                    startTimerPlayer2.setTextColor(getResources().getColor(R.color.colorGrey));
                    startTimerPlayer2.setEnabled(false);
                    startTimerPlayer1.setEnabled(true);

                }
                firstClick2 = true;
                pauseTimer.setEnabled(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The clocks stop first, so no time-up sound is asked of a released player.
        if (timer1HasStarted) {
            countDownTimer1.cancel();
        }
        if (timer2HasStarted) {
            countDownTimer2.cancel();
        }
        // Both players come from MediaPlayer.create in onCreate and are released here at the end
        // of the activity.
        mp.release();
        mpTimeUp.release();
    }

    /**
     * Builds and starts a fresh countdown for player 1 from the given milliseconds, ticking once
     * per second. The previous countDownTimer1 is not cancelled here,
     * so callers cancel it first; otherwise two timers would write to the same button.
     */
    private void startTimer1(int millisInFuture) {
        // A clock that starts ends any pause, and the other clock no longer runs.
        pausedcounter1 = 0;
        pausedcounter2 = 0;
        timer2HasStarted = false;
        // Ticks come about once a second with the milliseconds still left. Callbacks run on the
        // thread that created the timer, here the UI thread from click handlers, so they may
        // update the buttons directly.
        countDownTimer1 = new CountDownTimer(millisInFuture,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String value = String.format("%02d:%02d",TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                startTimerPlayer1.setText(value);
                atleastOnce1 = true;
                // This is the resume point read by pause and by handovers, so it is at most one
                // tick old.
                timeFinished1 = millisUntilFinished;
                // True only after the first tick, and cleared again by onFinish, by a stop from
                // reset, settings or pause, and when player 2's clock starts. Those check it before
                // cancelling, so they never touch a timer that was never created, and pause knows
                // which clock runs.
                timer1HasStarted = true;
            }
            @Override
            public void onFinish() {
                // Player 1's button is disabled at zero, so it cannot hand the turn over after
                // time runs out.
                startTimerPlayer1.setText("OVER!!");
                startTimerPlayer1.setEnabled(false);
                timer1HasStarted = false;
                mpTimeUp.start();
                gameOver = true;
            }
        }.start();
    }
    /**
     * Mirrors startTimer1 for player 2. It writes to the bottom button, timeFinished2,
     * atleastOnce2 and timer2HasStarted, and the caller must cancel any previous countDownTimer2
     * first.
     */
    private void startTimer2(int millisInFuture) {
        pausedcounter1 = 0;
        pausedcounter2 = 0;
        // Whichever clock starts, the other counts as not running, so pause picks this one.
        timer1HasStarted = false;
        countDownTimer2 = new CountDownTimer(millisInFuture,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String value = String.format("%02d:%02d",TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                startTimerPlayer2.setText(value);

                atleastOnce2 = true;
                // Read back by pause-resume and by player 1's handover when clock 2 restarts.
                timeFinished2 = millisUntilFinished;
                timer2HasStarted = true;
            }
            @Override
            public void onFinish() {
                mpTimeUp.start();
                startTimerPlayer2.setText("OVER!!");
                // Disabling the button at zero stops player 2 from handing the turn over after
                // time runs out.
                startTimerPlayer2.setEnabled(false);
                timer2HasStarted = false;
                gameOver = true;
            }

        }.start();
    }


}
