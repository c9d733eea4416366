/*
 * Animates three dots as a typing indicator, highlighting one dot at a time with a repeating
 * one-second CountDownTimer that ticks every 250 ms. The owner calls startAnimation and
 * stopAnimation. The view also listens on the default EventBus, so a posted "stopTimer" string
 * cancels the timer. It registers at inflation and on attach and unregisters on detach, and the
 * isRegistered checks make repeated calls harmless.
 */
package view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.myhappy.R;

import de.greenrobot.event.EventBus;

public class LinearLayoutGroupWritingIndicator extends LinearLayout {

    private String TAG = getClass().getName().toString();
    /**
     * Holds only the timer from the latest startAnimation call, which is the one stopAnimation and
     * onEvent cancel.
     */
    private CountDownTimer countDownTimer;
    private final int STATE_1 = 1;
    private final int STATE_2 = 2;
    private final int STATE_3 = 3;
    /**
     * The next dot to highlight; it advances on each tick and resets to 1 when a one-second cycle
     * ends.
     */
    private int counter = 1;
    private boolean startCounter = false;

    public LinearLayoutGroupWritingIndicator(Context context) {
        super(context);
        initViews(context);
    }

    public LinearLayoutGroupWritingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LinearLayoutGroupWritingIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.linear_layout_group_writing_indicator, this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Each tick shows dot number counter, then advances it, and a value of 4 or more hits the
     * default case and changes nothing. onFinish resets the counter and calls this again, so the
     * cycle repeats until it is cancelled. A restart after stopAnimation continues from the
     * counter value already reached, not from 1.
     */
    public void startAnimation() {
        countDownTimer = new CountDownTimer(1000, 250) {

            public void onTick(long millisUntilFinished) {
                setState(counter);
                counter++;
            }

            public void onFinish() {
                counter = 1;
                startAnimation();
            }
        }.start();
    }

    private void setState(int state) {

        View imageViewOne = findViewById(R.id.viewDotOne);
        View imageViewTwo = findViewById(R.id.viewDotTwo);
        View imageViewThree = findViewById(R.id.viewDotThree);


        switch (state) {
            case STATE_1:
                setViewSelection(imageViewOne, true);
                setViewSelection(imageViewTwo, false);
                setViewSelection(imageViewThree, false);
                break;
            case STATE_2:
                setViewSelection(imageViewOne, false);
                setViewSelection(imageViewTwo, true);
                setViewSelection(imageViewThree, false);
                break;
            case STATE_3:
                setViewSelection(imageViewOne, false);
                setViewSelection(imageViewTwo, false);
                setViewSelection(imageViewThree, true);
                break;
            default:
                break;
        }
    }


    /**
     * Changes no visibility; the caller hides the view itself.
     */
    public void stopAnimation() {
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void setViewSelection(View view, boolean selectionState) {
        if (selectionState) {
            setSelected(view);
        } else {
            setUnSelected(view);
        }
    }

    /**
     * Overloads View.setSelected by parameter type and swaps the dot's background drawable instead
     * of changing its selected state.
     */
    private void setSelected(View view) {
        view.setBackground(getResources().getDrawable(R.drawable.rounded_yellow_fill_imageview));
    }

    private void setUnSelected(View view) {
        view.setBackground(getResources().getDrawable(R.drawable.rounded_grey_imageview_without_border));
    }

    /**
     * EventBus matches handlers by the onEvent name and the parameter type, so every String posted
     * to the default bus arrives here. Any string other than "stopTimer" is only logged.
     */
    public void onEvent(String stop)
    {

        Log.d("TAG", "onEvent stop " + stop);
        if(stop.equals("stopTimer")) {
            if(countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }
}
