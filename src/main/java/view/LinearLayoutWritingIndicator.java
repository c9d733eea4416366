/*
 * Draws a three-dot typing indicator that lights one dot at a time, driven by a repeating
 * CountDownTimer. startAnimation starts a one-second timer that ticks every 250 ms. Each tick
 * passes the shared counter to setState, which paints the matching dot yellow and the other two
 * grey. When the timer finishes, the counter resets and a new timer starts, so the cycle repeats
 * until stopAnimation or a posted "stopTimer" string cancels it. The view registers on the default
 * EventBus when inflated and when attached, and unregisters when detached.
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

public class LinearLayoutWritingIndicator extends LinearLayout {
    private String TAG = getClass().getName().toString();
    private CountDownTimer countDownTimer;
    private final int STATE_1 = 1,STATE_2 = 2,STATE_3 = 3;
    /**
     * Holds the next dot to light and is shared across ticks and restarts; any value outside 1 to
     * 3 lights no new dot.
     */
    private int counter = STATE_1;
    private boolean startCounter = false;

    public LinearLayoutWritingIndicator(Context context) {
        super(context);
        initViews(context);
    }


    public LinearLayoutWritingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LinearLayoutWritingIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.linear_layout_writing_indicator, this);

        // The guard is needed because onAttachedToWindow registers too, and EventBus rejects a
        // second registration of the same subscriber.
        if(!(EventBus.getDefault().isRegistered(this)))
            EventBus.getDefault().register(this);
    }

    public void startAnimation() {
        countDownTimer = new CountDownTimer(1000, 250) {
            public void onTick(long millisUntilFinished) {
                Log.d("TAG", "counter1: " + counter);
                setState(counter);
                // With a 1000 ms span and a 250 ms interval the timer ticks three or four times,
                // so the counter reaches 3 or 4. At 4, setState matches no case and the third dot
                // stays lit.
                counter++;
            }

            public void onFinish() {
                // Reset before restarting so the next cycle begins at the first dot.
                counter = STATE_1;
                startAnimation();
            }
        }.start();
    }

    private void setState(int counter) {
        View viewDotOne = findViewById(R.id.viewDotOne);
        View viewDotTwo  = findViewById(R.id.viewDotTwo);
        View viewDotThree  = findViewById(R.id.viewDotThree);

        switch (counter){
            case STATE_1:
                setViewSelection(viewDotOne,true);
                setViewSelection(viewDotTwo,false);
                setViewSelection(viewDotThree,false);
                break;
            case STATE_2:
                setViewSelection(viewDotOne,false);
                setViewSelection(viewDotTwo,true);
                setViewSelection(viewDotThree,false);
                break;
            case STATE_3:
                setViewSelection(viewDotOne,false);
                setViewSelection(viewDotTwo,false);
                setViewSelection(viewDotThree,true);
                break;
        }
    }

    /**
     * Cancelling skips onFinish, so counter keeps its value and a later startAnimation resumes
     * from it.
     */
    public void stopAnimation() {
        if(countDownTimer!=null)
            countDownTimer.cancel();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(!(EventBus.getDefault().isRegistered(this)))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    private void setViewSelection(View view,boolean selection){
        if(selection)
            setSelected(view);
        else
            setUnSelected(view);
    }
    private void setSelected(View view){
        view.setBackground(getResources().getDrawable(R.drawable.rounded_yellow_fill_imageview));
    }

    private void setUnSelected(View view){
        view.setBackground(getResources().getDrawable(R.drawable.rounded_grey_imageview_without_border));
    }

    /**
     * EventBus calls this for every String posted on the default bus while the view is registered.
     * Only "stopTimer" cancels the timer, and, like stopAnimation, this leaves counter unchanged.
     */
    public void onEvent(String stop) {
        Log.d("TAG","onEvent stop "+stop);
        if(stop.equals("stopTimer") && countDownTimer!=null)
            countDownTimer.cancel();
    }
}
