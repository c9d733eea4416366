/*
 * Shows one image full-screen, loaded by the shared ImageLoader from the given url, and the caller
 * must still call show.
 */
package view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.myhappy.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageFullScreenDialog extends Dialog {
	
	private String url;

	public ImageFullScreenDialog(Context context, String url) {
		super(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		setContentView(R.layout.full_screen_image_dialog);
		this.url = url;
		
		ImageView imageView = (ImageView) findViewById(R.id.imageview_full_screen);
		ImageLoader imageLoader = ImageLoader.getInstance();
		
		String finalImageURL = url;
		
		// An empty url leaves the view blank, and a null url would throw at length().
		if(finalImageURL.length() > 0)
			imageLoader.displayImage(finalImageURL, imageView);
	}
}
