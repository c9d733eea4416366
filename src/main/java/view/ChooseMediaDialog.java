/*
 * Shows a full-screen popup with a half-transparent background that lets the user choose between
 * the camera roll and taking a new photo. The choice is reported through the default EventBus
 * rather than returned. The constructor sets the layout and the window's look. showChooserDialog
 * must then be called to attach the button listeners and show the dialog. Each photo button posts
 * an ImageChooserEvent with its own constant and dismisses the dialog, while cancel only
 * dismisses, so subscribers hear about real choices only.
 */
package view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.myhappy.R;

import data.ImageChooserEvent;

import de.greenrobot.event.EventBus;

public class ChooseMediaDialog extends Dialog {

	private ButtonPlus 							buttonPlusCameraRoll;
	private ButtonPlus 							buttonPlusTakePhoto;
	private LinearLayout 						linearLayoutCancel;
	private ImageChooserManager 				imageChooserManager;

	public ChooseMediaDialog(Context context) {
		super(context, R.style.FullScreenDialog_WithHalfTransparentBackground);

		setContentView(R.layout.choose_media_dialog);

		// Stretching the window to match its parent both ways lets the semi-transparent background
		// cover the whole screen instead of just wrapping the content.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.popup_black_transparent)));
	}

	public void showChooserDialog(){

		// The views already exist because the constructor called setContentView, so calling this
		// method again just rebinds the same listeners.
		buttonPlusCameraRoll = (ButtonPlus) findViewById(R.id.button_camera_roll);
		buttonPlusTakePhoto = (ButtonPlus) findViewById(R.id.button_take_photo);
		linearLayoutCancel = (LinearLayout) findViewById(R.id.linear_layout_cancel);

		buttonPlusCameraRoll.setOnClickListener(buttonPlusCameraRollClick);
		buttonPlusTakePhoto.setOnClickListener(buttonPlusTakePhotoClick);
		linearLayoutCancel.setOnClickListener(linearLayoutCancelClick);

		show();
	}


	private View.OnClickListener buttonPlusCameraRollClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The event goes out before the dialog closes, and the dialog keeps no record of the
			// choice itself.
			EventBus.getDefault().post(new ImageChooserEvent(ImageChooserEvent.CHOOSE_PHOTO_EVENT_CAMERA_ROLL));
			ChooseMediaDialog.this.dismiss();
		}
	};

	private View.OnClickListener buttonPlusTakePhotoClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EventBus.getDefault().post(new ImageChooserEvent(ImageChooserEvent.CHOOSE_PHOTO_EVENT_TAKE_PHOTO));
			ChooseMediaDialog.this.dismiss();
		}
	};

	private View.OnClickListener linearLayoutCancelClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ChooseMediaDialog.this.dismiss();
		}
	};
}
