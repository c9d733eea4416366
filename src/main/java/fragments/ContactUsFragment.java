/*
 * Runs a contact screen where the user types a message, optionally picks a gallery image to
 * attach, and sends both through a mail app. onCreateView inflates the layout and calls
 * initializeItems, which wires the listeners and reads the contact address from stored settings.
 * Tapping the attach image creates an ImageChooserManager and starts picking. onActivityResult
 * hands the result back to that manager, whose listener decodes, shows and saves the image as a
 * PNG. The host activity's done view triggers sendFeedbackEmail, and onPause/onResume hide and
 * show that shared view.
 */
package fragments;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.android.myhappy.com.SettingsActivity;

import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.myhappy.R;

import data.ApplicationSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import utils.ApplicationClass;
import utils.SharePreferencesFunctions;
import utils.Utils;

import view.TextViewPlus;

public class ContactUsFragment extends Fragment implements View.OnClickListener {

    private EditText etxtContactUsFeedbackText;
    private String TAG = getClass().getName().toString();
    private View fragmentView;
    private TextViewPlus txtDone;
    private final int SELECT_PICTURE = 27277;
    private String imagePath;
    /**
     * Set by the chooser callback and read by sendFeedbackEmail; it stays null until an image has
     * been chosen.
     */
    private File screenshotToSend;
    private ImageChooserManager imageChooserManager;
    private ImageView mBtnAttachScreenshot;
    private String contactUsEmail = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_contact_us, container,false);
        SettingsActivity.setActivityTitle(getActivity(), getResources().getString(R.string.contact_us));
        initializeItems();

        return fragmentView;
    }


    public void initializeItems(){
        etxtContactUsFeedbackText = (EditText) fragmentView.findViewById(R.id.et_contact_us_message);
        mBtnAttachScreenshot = (ImageView) fragmentView.findViewById(R.id.iv_attach_screenshot);
        mBtnAttachScreenshot.setOnClickListener(attachScreenshotClick);

        // The done view belongs to the host activity, not this layout, so its click listener is
        // replaced each time this fragment builds its view.
        txtDone = (TextViewPlus) getActivity().findViewById(R.id.textview_add_text);
        txtDone.setOnClickListener(txtDoneFeedback);
        txtDone.setVisibility(View.VISIBLE);
        LinearLayout linearLayout = (LinearLayout) fragmentView.findViewById(R.id.ll_container_add_attachment);
        linearLayout.setOnClickListener(this);


        // The address is read once per view creation; a null or empty value is replaced only when
        // the mail is sent.
        ApplicationSettings applicationSettings = SharePreferencesFunctions.getApplicationSettingFromSharedPreferences(getActivity());
        contactUsEmail = applicationSettings.getContactUsEmail();
        Utils.Log(TAG, "contactUsEmail " + contactUsEmail);
    }


    View.OnClickListener attachScreenshotClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ApplicationClass.getInstance().trackEvent("User action", "Attach Screenshot Clicked ", "User Contact Us Process");

            // A new manager is made on every tap, so onActivityResult always submits to the most
            // recent one.
            imageChooserManager = new ImageChooserManager(ContactUsFragment.this, ChooserType.REQUEST_PICK_PICTURE);
            imageChooserManager.setImageChooserListener(new ImageChooserListener() {
                @Override
                public void onImageChosen(final ChosenImage chosenImage) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (chosenImage != null) {
                                // Decoding runs on the UI thread, because the chooser callback is
                                // moved there to touch the ImageView. An original larger than the
                                // display is sampled down while decoding.
                                Bitmap bitmap = decodeScaledToDisplay(chosenImage.getFilePathOriginal());
                                mBtnAttachScreenshot.setPadding(0, 0, 0, 0);
                                mBtnAttachScreenshot.setImageBitmap(bitmap);
                                imagePath = chosenImage.getFilePathOriginal();
                                // The attachment is this re-encoded, possibly down-sampled bitmap,
                                // not the original file, so large photos are sent at reduced
                                // resolution.
                                screenshotToSend = saveBitmap("screenShot", bitmap, getActivity());
                                Log.d(TAG, "screenshotToSend " + screenshotToSend.getName());
                            }
                        }
                    });
                }

                @Override
                public void onError(String s) {
                }
            });
            // A failure to start the chooser is only printed; the user gets no message.
            try {
                imageChooserManager.choose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void onClick(View view) {

    }

    View.OnClickListener txtDoneFeedback = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
           sendFeedbackEmail();
            ApplicationClass.getInstance().trackEvent("User action", "Send Feedback Clicked", "User Contact Us Process");

        }
    };

    public void sendFeedbackEmail() {

        // Only a null or empty stored address falls through to the built-in default.
        if(contactUsEmail != null && contactUsEmail.length() > 0) {

        } else {
            contactUsEmail = "feedback@example.com";
        }

        String emailBodyText = etxtContactUsFeedbackText.getText().toString();
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The type is image/png even when no screenshot is attached.
        emailIntent.setType("image/png");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {contactUsEmail});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback");


        // With an empty message nothing is sent and a toast asks for text, so an image alone
        // cannot be sent.
        if(emailBodyText.length()!=0){
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailBodyText);
            if(screenshotToSend != null) {
                // The screenshot may be in the app's private files, which the mail app can only
                // read through a content uri that it is granted.
                emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), "com.myhappy.fileprovider", screenshotToSend));
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            if(emailIntent!=null) {
                try {
                    // The chooser lets the user pick a mail app; if no app can take the intent, a
                    // toast is shown instead.
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if(getActivity() != null){
            Toast.makeText(getActivity(), getResources().getString(R.string.write_your_opinion), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded regardless of request code; the manager decides whether it is
        // its own.
        imageChooserManager.submit(requestCode, data);
    }

    /**
     * Reads the image bounds first without allocating pixels, then decodes with the largest
     * power-of-two sample size that keeps the longer side at least the display's longer side.
     */
    private Bitmap decodeScaledToDisplay(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        int sampleSize = 1;
        // Example: a 1080x1920 display gives maxSide 1920; a 4000x3000 image gives 4000/2 = 2000
        // >= 1920, so the sample size becomes 2; then 4000/4 = 1000 < 1920 stops the loop, and the
        // image decodes at 2000x1500.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap as filename.png and returns the File even when writing failed. Because an
     * existing internal copy is deleted before writing externally, successive calls alternate
     * between the app files directory and the external storage root.
     */
    public File saveBitmap(String filename, Bitmap bitmap, Context context) {
        String file_path = Environment.getExternalStorageDirectory()
                .toString();

        File directory = new File(file_path);


        OutputStream outStream = null;
        File file = new File(context.getFilesDir().getPath().toString() + "/" + filename + ".png");

        // An existing internal copy is deleted and the image goes to external storage instead
        if (file.exists()) {
            file.delete();
            file = new File(directory, filename + ".png");
            Log.e("file exist", "" + file + ",Bitmap= " + filename);
        }


        try {
            outStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            boolean some = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            Log.d(TAG, "some " + some);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            Log.e(TAG, "error " + e.getMessage());
            e.printStackTrace();
        }
        return file;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The done view is hidden while this fragment is paused so it does not show on other
        // screens of the activity; onResume shows it again.
        txtDone.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        txtDone.setVisibility(View.VISIBLE);
    }
}
