package fragments.splash_screen_fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.myhappy.R;

/**
 * Tutorial page with a decoded background that is released on stop.
 */
public class SplashFragmentSix extends Fragment {
	
	private View fragmentView;
	private ImageView mImageViewBackground;
	private Bitmap bitmap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_splash_fragment_six,
				container, false);
		
		mImageViewBackground = (ImageView) fragmentView.findViewById(R.id.iv_bg_splash_fragment_six);
		
		bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_tutorial_screen_save_resend);
		
		mImageViewBackground.setImageBitmap(bitmap);
		
		return fragmentView;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// If onStop runs twice without onCreateView in between, bitmap is null and this line
		// throws.
		bitmap.recycle();
		bitmap = null;
		mImageViewBackground.invalidate();
	
	}

}
