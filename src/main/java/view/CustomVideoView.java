/*
 * A SurfaceView meant for video that exposes its SurfaceHolder to a player through
 * getSurfaceHolder. When both stored video dimensions are positive, it measures itself to the
 * video size scaled to fit its current bounds at the same aspect ratio. Otherwise it measures like
 * a plain SurfaceView.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CustomVideoView extends SurfaceView {

    private static final String TAG = "CustomVideoView";

    private int                 mVideoWidth         = 0;
	private int                 mVideoHeight        = 0;

	public CustomVideoView(Context context) {
		super(context);
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @return surface holder object
	 */
	public SurfaceHolder getSurfaceHolder() {
		return this.getHolder();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		Log.d(TAG, "onMeasure widthMeasureSpec: " + widthMeasureSpec + " heightMeasureSpec: " + heightMeasureSpec);

		// Example: a 1920x1080 video in a 960x720 view gives heightRatio 1.5 and widthRatio 2.0.
		// Dividing both sides by the larger ratio gives 960x540, which fits on both axes.
		if((mVideoWidth > 0) && (mVideoHeight > 0)){

			// The ratios use the size from the previous layout, not the incoming measure specs.
			float heightRatio = (float)mVideoHeight/(float)getHeight();
			float widthRatio = (float)mVideoWidth/(float)getWidth();

			int width = 0;
			int height = 0;

			if(heightRatio > widthRatio){
				height = (int)Math.ceil((float)mVideoHeight/heightRatio);
				width = (int)Math.ceil((float)mVideoWidth/heightRatio);
			}
			else{
				height = (int)Math.ceil((float)mVideoHeight/widthRatio);
				width = (int)Math.ceil((float)mVideoWidth/widthRatio);
			}

			setMeasuredDimension(width, height);
		}
		else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
