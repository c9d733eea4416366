/*
 * Shows the what-are-happies tutorial background with the same lifecycle as its siblings: decode
 * in onCreateView, release in onStop and decode again in onStart when the bitmap field is null.
 */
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

public class SplashFragmentThree extends Fragment {
	
	private View fragmentView;
	private ImageView mImageViewBackground;
	private Bitmap bitmap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_splash_fragment_three,
				container, false);
		
		mImageViewBackground = (ImageView) fragmentView.findViewById(R.id.iv_bg_splash_fragment_three);
		
		bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_tutorial_screen_what_are_happies);
		
		mImageViewBackground.setImageBitmap(bitmap);
		
		return fragmentView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs only after onStop has nulled the bitmap; on the first start the bitmap from
		// onCreateView is still set and nothing is decoded.
		if (bitmap == null && mImageViewBackground != null) {
			bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_tutorial_screen_what_are_happies);
			mImageViewBackground.setImageBitmap(bitmap);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// After this the ImageView holds no bitmap until onStart or onCreateView decodes a new one.
		mImageViewBackground.setImageBitmap(null);
		// The null check lets a second onStop without an onStart pass, since the view was already
		// cleared above.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		mImageViewBackground.invalidate();
	}

}
