/*
 * Shows a decoded tutorial background in an ImageView; onStop only redraws the view and keeps the
 * bitmap in memory, unlike the sibling screens that recycle theirs.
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

public class SplashFragmentFive extends Fragment {

	private View fragmentView;
	private ImageView mImageViewBackground;
	private Bitmap bitmap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_splash_fragment_five,
				container, false);

		mImageViewBackground = (ImageView) fragmentView
				.findViewById(R.id.iv_bg_splash_fragment_five);

		// A full-size decode runs on each onCreateView and replaces the previous bitmap reference.
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.mipmap.bg_tutorial_screen_create_happy);

		mImageViewBackground.setImageBitmap(bitmap);

		return fragmentView;
	}

	@Override
	public void onStop() {
		super.onStop();
		mImageViewBackground.invalidate();

	}

}
