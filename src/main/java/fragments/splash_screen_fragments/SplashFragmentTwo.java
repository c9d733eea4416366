/*
 * Shows the welcome tutorial background, decoded from a drawable rather than a mipmap resource,
 * frees it in onStop and decodes it again in onStart once the field is null.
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

public class SplashFragmentTwo extends Fragment {
	
	private View fragmentView;
	private ImageView mImageViewBackground;
	private Bitmap bitmap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_splash_fragment_two,
				container, false);
		
		mImageViewBackground = (ImageView) fragmentView.findViewById(R.id.iv_bg_splash_fragment_two);
		
		bitmap = BitmapFactory.decodeResource(getResources(),  R.drawable.bg_tutorial_welcome_to_my_happy);
		
		mImageViewBackground.setImageBitmap(bitmap);
		
		return fragmentView;
	}

	
	@Override
	public void onStart() {
		super.onStart();
		// Only a stop-then-start cycle reaches the decode: on the first start the bitmap is
		// non-null and this is skipped; after onStop it is null and is decoded again.
		if(bitmap == null && mImageViewBackground != null){
			bitmap = BitmapFactory.decodeResource(getResources(),  R.drawable.bg_tutorial_welcome_to_my_happy);
			mImageViewBackground.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(bitmap != null){
			// Clearing the drawable first keeps the view from holding the bitmap that is recycled
			// next.
			mImageViewBackground.setImageDrawable(null);
			bitmap.recycle();
			bitmap = null;
		}
		mImageViewBackground.invalidate();
	
	}
}
