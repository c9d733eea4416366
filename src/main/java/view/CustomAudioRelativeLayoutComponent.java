/*
 * Shows a pair of stacked images and animates a progress fill by widening the upper one over a
 * given duration. Both images come from one random index into the matching Variables arrays.
 * start(time) resets the upper image to zero width and runs a CountDownTimer that ticks every 240
 * ms. Each tick widens the image by a fixed step until it reaches the lower image's width, and the
 * finish callback snaps it to full width. pause() sets a flag that the ticks check and collapses
 * the image to zero width, but the timer keeps running.
 */
package view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.myhappy.R;

import java.util.Random;

import utils.Variables;

public class CustomAudioRelativeLayoutComponent  extends RelativeLayout {

	private boolean pause = false;
	private RelativeLayout.LayoutParams layoutParams;
	private ImageView imageViewWhite;
	private ImageView imageViewDark;
	private CountDownTimer countDownTimer;

	public CustomAudioRelativeLayoutComponent(Context context) {
		super(context);
		initViews(context);
	}
	public CustomAudioRelativeLayoutComponent(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    initViews(context);
	}
	public CustomAudioRelativeLayoutComponent(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
        initViews(context);
	}

	private void initViews(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.audio_relative_layout_component, this);


		imageViewWhite = (ImageView) findViewById(R.id.imageViewWhite);
		imageViewDark = (ImageView) findViewById(R.id.imageViewDark);

		int min = 0;
		// The index falls in 0 to 3 and is used for both arrays, so each array needs at least four
		// entries.
		int random = new Random().nextInt(4) + min;
		Log.d("TAG","random here " + random);
		int soundWhite = Variables.soundEffectsWhite[random];
		int soundDark = Variables.soundEffectsBlack[random];

		imageViewWhite.setImageResource(soundWhite);
		imageViewDark.setImageResource(soundDark);
	}

	public void start(int time){
		pause = false;

		imageViewDark = (ImageView) findViewById(R.id.imageViewDark);
		imageViewWhite = (ImageView) findViewById(R.id.imageViewWhite);
		// start needs the view laid out; before layout getWidth returns 0, so the tick check w <
		// width is never true and nothing widens.
		int width = imageViewDark.getWidth();
		layoutParams = (RelativeLayout.LayoutParams) imageViewWhite.getLayoutParams();
		layoutParams.width = 0;
		imageViewWhite.setLayoutParams(layoutParams);

		float c = (float) time/width;
		// Example: time 3000 and width 300 give countTmp 300000 / 3000 = 100 and count 100 / 3 =
		// 33 px per tick, so the fill passes 300 after about ten of the roughly twelve ticks.
		int countTmp = (int) Math.ceil((width * 1000) / time);
		int count = (int) Math.ceil (countTmp / 3);
		
		Log.d("TAG","Timer count: " + count + " width: " +  width + " c: " + c + " time: " + time);

		// Cancelling the earlier timer stops two timers from growing the same image when start is
		// called again.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new CountDownTimer(time, 240) {

			public void onTick(long millisUntilFinished) {
				if (!pause) {
					// Growth starts from the current on-screen width, not a counter, so the last
					// step can overshoot width, for example 297 + 33 = 330.
					int w = imageViewWhite.getWidth();
					if(w < width){
						layoutParams.width = count + w;
						imageViewWhite.setLayoutParams(layoutParams);
					}
					Log.d("TAG","Timer "+ (count + w)  + " width: " +  width);
				}
				Log.d("TAG", "Timer is pause: " + pause + " width: " + imageViewWhite.getWidth() + " millisUntilFinished: " + millisUntilFinished);
			}
			// pause does not cancel the timer, so this still sets the image to full width when the
			// original duration runs out.
			public void onFinish() {
				imageViewWhite.getWidth();
				
				layoutParams.width = width;
				imageViewWhite.setLayoutParams(layoutParams);
			}
		}.start();
	}

	public void pause(){
		pause = true;
		// layoutParams stays null until start has run once, so pausing before any start changes
		// nothing.
		if(layoutParams!=null){
			layoutParams.width = 0;
			imageViewWhite.setLayoutParams(layoutParams);
		}
	}
}
