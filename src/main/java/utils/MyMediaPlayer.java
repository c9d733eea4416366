/*
 * Plays one audio file at a time through a single MediaPlayer and drives the play controls of a
 * list row. Both playAudioFile overloads store the file and views and start playback; the one
 * taking a CustomAudioRelativeLayoutComponent goes through start, which also passes the duration
 * to that component. While audio plays, timerRunnable runs on timerHandler once a second to show
 * elapsed seconds and move the seek bar. stopPlaying, called by the completion listener or by
 * callers, ends that loop, resets the player to idle and shows the play icon again.
 * currentPlayingElementPosition records which row is playing, or -1 after a stop.
 */
package utils;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Timer;

import view.CustomAudioRelativeLayoutComponent;

public class MyMediaPlayer {
    private MediaPlayer mMediaPlayer = null;
    /**
     * Static, so every instance shares the last file name given to playAudioFile.
     */
    private static String mFileName = null;

    private static final String LOG_TAG = "AudioRecordTest";
    private Activity mActivity;
    private boolean isPlaying;
    private SeekBar mSeekBar;
    private TextView txtViewTimeCounter;
    private ImageView imgViewPlayAudio;
    private ImageView imgViewPauseAudio;
    private Timer timer = new Timer();

    /**
     * Seconds shown to the user, counted by timerRunnable rather than read from the player.
     */
    private int elapsedTime = 0;
    private int currentElementPosition;
    /**
     * Copied from currentElementPosition only after playback really starts; a failed start leaves
     * the previous value.
     */
    private int currentPlayingElementPosition;
    private CustomAudioRelativeLayoutComponent audioRelativeLayoutComponent;
    /**
     * Once true, the runnable stops reposting itself, even if a run is already queued.
     */
    private boolean stopTimer;
    private int mediaPlayerLength;

    public MyMediaPlayer(Activity activity){
        this.mActivity = activity;
        createMediaPlayer();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so the
     * view updates in timerRunnable run there. The object must be built on the UI thread.
     */
    private final Handler  timerHandler = new Handler();


    private void createMediaPlayer(){
        if(mMediaPlayer==null){
            mMediaPlayer = new MediaPlayer();
        }

        // The stream type must be set before prepare, so it is set once here while the player is
        // idle.
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                Log.d("TAG","oncomoplete");
                // When playback ends, the same cleanup runs as for a manual stop, so the player is
                // idle again for the next file.
                stopPlaying();
            }
        });
    }

    public void playAudioFile(String fileName, TextView txtViewTimeCounter, ImageView imgPlayAudio, ImageView imgPauseAudio, int currentPlayingElementPosition){
        this.mFileName = fileName;
        this.txtViewTimeCounter = txtViewTimeCounter;
        this.imgViewPlayAudio = imgPlayAudio;
        this.imgViewPauseAudio = imgPauseAudio;
        this.currentElementPosition = currentPlayingElementPosition;
        // Stays false until start succeeds, so a failed start reports not playing.
        isPlaying = false;
        startPlaying();
    }

    public void playAudioFile(String fileName, TextView txtViewTimeCounter, ImageView imgPlayAudio, ImageView imgPauseAudio, CustomAudioRelativeLayoutComponent audioRelativeLayoutComponent, int currentPlayingElementPosition){
        this.mFileName = fileName;
        this.txtViewTimeCounter = txtViewTimeCounter;
        this.imgViewPlayAudio = imgPlayAudio;
        this.imgViewPauseAudio = imgPauseAudio;
        this.audioRelativeLayoutComponent = audioRelativeLayoutComponent;
        this.currentElementPosition = currentPlayingElementPosition;
        isPlaying = false;
        start();
    }

    private void start(){

        try {
            // setDataSource works only on an idle player, so each new file relies on the reset in
            // stopPlaying. Otherwise it throws IllegalStateException, which is caught below, and
            // nothing plays.
            mMediaPlayer.setDataSource(mFileName);
            mMediaPlayer.prepare();
            mMediaPlayer.start();

            stopTimer = false;
            elapsedTime = 0;

            mediaPlayerLength = mMediaPlayer.getDuration();
            Log.d("DURATION", "" + mediaPlayerLength);
            if(mSeekBar!=null){
                Log.d("MAX", ""+mMediaPlayer.getDuration()/1000);
                // The maximum is in seconds to match the per-second progress, so a 65000 ms file
                // gives 65.
                mSeekBar.setMax(mMediaPlayer.getDuration() / 1000);
            }

            // This component must be non-null, so only the overload that passes one comes through
            // here.
            audioRelativeLayoutComponent.start(mMediaPlayer.getDuration());
            startTimeCounter(txtViewTimeCounter);
            isPlaying = true;
            currentPlayingElementPosition = currentElementPosition;

        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "prepare() failed 1");
        }

    }

    public void startPlaying() {

        try {
            mMediaPlayer.setDataSource(mFileName);
            mMediaPlayer.prepare();
            mMediaPlayer.start();

            stopTimer = false;
            elapsedTime = 0;

            mediaPlayerLength = mMediaPlayer.getDuration();
            Log.d("DURATION", "" + mediaPlayerLength);
            if(mSeekBar!=null){
                Log.d("MAX", ""+mMediaPlayer.getDuration()/1000);
                mSeekBar.setMax(mMediaPlayer.getDuration() / 1000);
            }

            startTimeCounter(txtViewTimeCounter);
            isPlaying = true;
            currentPlayingElementPosition = currentElementPosition;

        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "prepare() failed 1");
        }
    }

    Runnable timerRunnable =  new Runnable() {
        @Override
        public void run() {
            Log.d("TIMER", "elapsed time: " + elapsedTime);
            if(!stopTimer){
                // The runnable reposts itself before updating, which keeps a one-second cycle
                // while stopTimer is false.
                timerHandler.postDelayed(this, 1000);
                if (elapsedTime < 10) {
                    Log.d("TIMER", "STOP4");
                    // Pads single digits, so 7 shows "0:07" and 42 shows "0:42".
                    txtViewTimeCounter.setText("0:0" + elapsedTime);
                } else {
                    txtViewTimeCounter.setText("0:" + elapsedTime);
                }

                if(mSeekBar!=null) {
                    Log.d("TIMER", "STOP3");
                    mSeekBar.setProgress(elapsedTime);
                }
                // The counter increments after display, so the first tick shows "0:00".
                elapsedTime++;

            }
        }
    };

    private void startTimeCounter(final TextView txtViewTimeCounter){
        if(timerHandler!=null){
            // Removing any pending run first keeps a single chain of ticks when playback restarts.
            timerHandler.removeCallbacks(timerRunnable);
            Log.d("TIMER", "Stop timer");
        }
        timerHandler.postDelayed(timerRunnable, 0);
    }

    public void pausePlaying(){
        try {
            if(mMediaPlayer!=null) {
                mMediaPlayer.pause();
            }
            // Pausing also halts the handler counter, so the shown time stops advancing.
            timerHandler.removeCallbacks(timerRunnable);
            // Only this method touches the Timer field; the counter itself stops with the
            // removeCallbacks call above.
            timer.cancel();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }

    }

    public void stopPlaying(){
        if(mMediaPlayer!=null){
            stopTimer = true;
            if(timerHandler!=null){
                timerHandler.removeCallbacks(timerRunnable);
                Log.d("TIMER", "Stop timer 2");
            }
            // stop comes first, then reset returns the player to idle for the next file.
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            // -1 marks that no row is playing.
            currentPlayingElementPosition = -1;
            isPlaying = false;
            // Uses the views from the last playAudioFile call, so a play call must come before a
            // stop.
            imgViewPauseAudio.setVisibility(View.GONE);
            imgViewPlayAudio.setVisibility(View.VISIBLE);
            txtViewTimeCounter.setText("0:00");
            if(mSeekBar!=null) {
                mSeekBar.setProgress(0);
            }
        }
    }

    public boolean getIfMediaPlayerIsPlaying(){
        return isPlaying;
    }

    public int getCurrentPlayingElementPosition(){
        return this.currentPlayingElementPosition;
    }

}
