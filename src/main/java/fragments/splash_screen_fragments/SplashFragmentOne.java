/*
 * Plays the bundled splash video in a VideoView as soon as the view is built and replays it from
 * the start each time it ends.
 */
package fragments.splash_screen_fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.myhappy.R;

public class SplashFragmentOne extends Fragment {

	private View fragmentView;
	/**
	 * Static, so all instances share it; the completion listener reads this field rather than a
	 * local, so it restarts whichever VideoView was assigned last.
	 */
	public static VideoView view;
	private boolean repeatVideo = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_splash_fragment_one,
				container, false);
		playVideo();

		return fragmentView;
	}

	private void playVideo() {
		// The URI names the raw resource by package and resource id, and getActivity must be
		// non-null here.
		String uriPath = "android.resource://" + getActivity().getPackageName()
				+ "/" + R.raw.splash_video;
		view = (VideoView) fragmentView
				.findViewById(R.id.splashscreen_video_view);
		view.setVideoURI(Uri.parse(uriPath));
		view.start();
		// restart the video whenever it finishes so it loops
		view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				view.start();
			}
		});
	}

}
