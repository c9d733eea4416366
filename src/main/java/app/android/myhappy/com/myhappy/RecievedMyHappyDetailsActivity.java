/*
 * Shows one received happy image with its sender and send date, and offers replying, forwarding,
 * sharing, downloading and deleting it. onCreate reads the image URL, ids, timestamp and a JSON
 * contact array from the launching intent, registers on the default EventBus and requests the
 * happy's details. The details reply comes back as an ApiResponse event and fills the send-on
 * settings and, if no sender was passed in, the sender. Delete and smile requests answer through
 * the same onEvent switch, and a posted String is shown as a download-complete message. Back
 * navigation, including after a successful delete, restarts CentralActivity on its happies screen
 * in a fresh task.
 */
package app.android.myhappy.com.myhappy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.android.myhappy.com.CentralActivity;
import app.android.myhappy.com.ChatActivity;
import app.android.myhappy.com.ContactProfileActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import data.ApiResponse;
import data.Contact;
import data.XmppUser;

import de.greenrobot.event.EventBus;

import download_service.DownloadImageIntentService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ApiFunctions;
import utils.ApiFunctionsForMessages;
import utils.ApiFunctionsForMyHappy;
import utils.AppConfig;
import utils.ApplicationClass;
import utils.JsonParser;
import utils.SharePreferencesFunctions;
import utils.ShareUtils;
import utils.SmileSentResponse;
import utils.TimeParser;
import utils.Utils;
import utils.UtilsPermissions;

import view.ButtonPlus;
import view.CircleImageView;
import view.SquareRelativeLayout;
import view.TextViewPlus;

/**
 * State is shared between onCreate, the click listeners and the EventBus handlers, so anything set
 * by the details reply keeps its default value until that reply arrives.
 */
public class RecievedMyHappyDetailsActivity extends Activity {

    private ImageLoader imageLoader;
    private View view;
    /**
     * Sender of the happy; null until it is taken from the first entry of the contactJSONArray
     * extra or built from the details reply.
     */
    private Contact contact;

    private Button mBtnReply;
    /**
     * Image URL from the "happyImage" extra; it is shown, forwarded by send-on and passed to the
     * download service.
     */
    private String myHappyUrl;
    private String myShareHappyUrl;
    private SquareRelativeLayout squareRelativeLayout;

    /**
     * Id sent with the delete request; null when the launching intent lacks the "myHappyMessageId"
     * extra.
     */
    private String myHappyMessageId;

    /**
     * Id from the "myHappyId" extra, 0 when the extra is absent; used for the details request and
     * forwarded by send-on.
     */
    private int myHappyId;

    /**
     * These three fields are filled only by a successful details reply; a send-on tap before the
     * reply arrives forwards false, false and a null user id.
     */
    private boolean submitToGlobal;
    private boolean submitAnonymous;
    private String userId;
    private String TAG = this.getClass().getName().toString();

    /**
     * Rather than returning to the previous screen, this starts CentralActivity with CLEAR_TASK
     * plus NEW_TASK, which wipes the back stack. The extras ask it for the happies screen and mark
     * that the user came from a received happy, and finish closes this activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, CentralActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("screen", "START_HAPPIES");
        intent.putExtra("from_received", true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recieved_my_happy_details);

        // Registration has to happen before the details request below, so that the reply posted on
        // the bus reaches onEvent; the isRegistered check keeps a second register call from
        // happening.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        // The "happyUrl" extra goes into myShareHappyUrl; the share buttons use the rendered
        // bitmap instead of it.
        myHappyUrl = getIntent().getStringExtra("happyImage");
        myShareHappyUrl = getIntent().getStringExtra("happyUrl");
        myHappyId = getIntent().getIntExtra("myHappyId", 0);
        myHappyMessageId = getIntent().getStringExtra("myHappyMessageId");

        //make an api call
        ApiFunctionsForMyHappy.getMyHappyDetailsApiFunction(this, myHappyId);

        ApplicationClass.getInstance().trackScreenView(getString(R.string.screen_name_recieved_happy));

        String myHappyTimeStamp = getIntent().getStringExtra("timeStamp");
        String contactArrayString = getIntent().getStringExtra("contactJSONArray");

        // Only the first contact of the array is kept. A missing or empty extra leaves contact
        // null, so the header stays blank until the details reply builds a sender.
        if (contactArrayString != null && contactArrayString.length() > 0) {
            ArrayList<Contact> contacts = JsonParser.simpleContactArrayFromJson(contactArrayString);
            if (contacts != null && contacts.size() > 0) {
                contact = contacts.get(0);
            }
        }

        squareRelativeLayout = (SquareRelativeLayout) findViewById(R.id.squareRelativeLayout);
        // The layout loads the image from the URL itself. The bitmap it exposes through getmBitmap
        // is what every share button sends.
        squareRelativeLayout.setMyHappyByUrl(myHappyUrl);
        imageLoader = ImageLoader.getInstance();

        String authToken = SharePreferencesFunctions.getAuthTokenFromSharedPreferences(this);

        String applicationVersion = SharePreferencesFunctions.getApplicationVersionFromSharedPreferences(this);

        try {
            URLEncoder.encode(authToken, "UTF-8");
            URLEncoder.encode(applicationVersion, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Loads the sender picture asynchronously from the contact's URL as given. Only
        // onLoadingComplete with a non-null bitmap updates the round profile view; a failed or
        // cancelled load leaves the view as laid out.
        if (contact !=null) {
            String url = contact.getProfilePictureUrl();
            imageLoader.loadImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (bitmap != null) {
                        ((CircleImageView) findViewById(R.id.circleImageViewProfilePicture)).setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
            ((TextViewPlus) findViewById(R.id.textViewSenderName)).setText(contact.getContactName());
        }

        // The "timeStamp" extra must be a numeric string. A missing or non-numeric value makes
        // parseLong throw, and onCreate fails.
        String time = TimeParser.getTimeWithFormat(Long.parseLong(myHappyTimeStamp), "dd/MM/yyyy");
        ((TextViewPlus) findViewById(R.id.textViewSentTime)).setText(time);
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_share_component);
        ((ImageView) findViewById(R.id.imageViewBack)).setOnClickListener(imageViewBackClick);

        ((ButtonPlus) findViewById(R.id.buttonSendHappyOn)).setOnClickListener(buttonSendHappyOnClick);
        mBtnReply = (ButtonPlus) findViewById(R.id.buttonReplyWithHappy);

        if (contact != null) {
            Utils.Log(TAG, "RECEIVED MY HAPPY ACTIVITY: " + contact.toString());
            // A contact whose server id is 0 gets no reply listener, and the button keeps the
            // visibility the layout gives it.
            if (contact.getServerId() != 0) {
                mBtnReply.setOnClickListener(buttonReplyWithHappyClick);
                mBtnReply.setVisibility(View.VISIBLE);
            }
        }
        ((CircleImageView) findViewById(R.id.circleImageViewProfilePicture)).setOnClickListener(circleImageViewProfilePictureClick);

        ((ImageView) findViewById(R.id.btn_share_whatsapp)).setOnClickListener(buttonShareHappyWhatsApp);
        ((ImageView) findViewById(R.id.btn_share_messenger)).setOnClickListener(buttonShareMessenger);
        ((ImageView) findViewById(R.id.btn_share_instagram)).setOnClickListener(buttonShareHappyInstagram);
        ((ImageView) findViewById(R.id.btn_share_fb)).setOnClickListener(buttonShareHappyFacebook);
        ((ImageView) findViewById(R.id.btn_download_image)).setOnClickListener(buttonDownloadHappyImage);
        ((ImageView) findViewById(R.id.btn_default_share)).setOnClickListener(buttonShareClick);
        ((ImageView) findViewById(R.id.btn_delete)).setOnClickListener(buttonDeleteClick);
    }

    /**
     * The on-screen back arrow uses the same task-clearing navigation as the system back key.
     */
    private View.OnClickListener imageViewBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Forwards the same image and happy id to SendMyHappyActivity, together with the owner's id
     * and the public and anonymous flags taken from the details reply. This activity stays open.
     */
    private View.OnClickListener buttonSendHappyOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent i = new Intent(RecievedMyHappyDetailsActivity.this, SendMyHappyActivity.class);
            i.putExtra("image", myHappyUrl);
            i.putExtra("happyId", myHappyId);
            i.putExtra("user_id", userId);
            i.putExtra("submitToGlobal", submitToGlobal);
            i.putExtra("submitAnonymous", submitAnonymous);
            startActivity(i);

            ApplicationClass.getInstance().trackEvent("User action", "Send Happy On", "Send Happy Process");
        }
    };

    /**
     * Sends the sender as a one-element contact JSON array to the category picker and closes this
     * screen. This listener is attached only when contact had a non-zero server id in onCreate.
     */
    private View.OnClickListener buttonReplyWithHappyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(RecievedMyHappyDetailsActivity.this, MyHappyCategoriesActivity.class);

            ArrayList<Contact> xmppList = new ArrayList<>();
            xmppList.add(contact);

            String listJson = JsonParser.simpleContactArrayToJson(xmppList);
            i.putExtra("contactJSONArray", listJson);
            startActivity(i);
            finish();

            ApplicationClass.getInstance().trackEvent("User action", "Reply With Happy", "Send Happy Process");
        }
    };


    /**
     * Opens a chat with the sender by passing it as a one-element contact JSON array; unlike
     * reply, this activity stays open.
     */
    private View.OnClickListener buttonStartChatClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent i = new Intent(RecievedMyHappyDetailsActivity.this, ChatActivity.class);

            ArrayList<Contact> xmppList = new ArrayList<>();
            xmppList.add(contact);

            String listJson = JsonParser.simpleContactArrayToJson(xmppList);
            i.putExtra("contactJSONArray", listJson);
            startActivity(i);

        }
    };

    private View.OnClickListener buttonShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bitmap mBitmap = squareRelativeLayout.getmBitmap();
            if (mBitmap != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(saveImageBitmap(mBitmap)));
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.myhappy_share_message_with_text));

                ApplicationClass.getInstance().trackEvent("User action", "Share Happy", "Send Happy Process");

                shareIntent.setType("*/*");
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }

        }
    };

    /**
     * The analytics event is recorded when the dialog opens, whether or not the delete is then
     * confirmed.
     */
    private View.OnClickListener buttonDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDeleteDialog();
            ApplicationClass.getInstance().trackEvent("User action", "Delete Happy", "Send Happy Process");
        }
    };

    /**
     * With write-storage permission the download starts at once. Without it, the permission is
     * requested, and onRequestPermissionsResult starts the download if the user grants it.
     */
    private View.OnClickListener buttonDownloadHappyImage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final boolean permission = UtilsPermissions.checkPermissionWriteExternalStorage(RecievedMyHappyDetailsActivity.this);
            if (permission) {
                downloadImage(myHappyUrl);
            } else {
                UtilsPermissions.requestWriteStoragePermission(RecievedMyHappyDetailsActivity.this);
            }
        }
    };
    private View.OnClickListener circleImageViewProfilePictureClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            XmppUser xmppUser = SharePreferencesFunctions.getXmppUserNameToSharePreferences(RecievedMyHappyDetailsActivity.this);

            // Taps on your own picture are ignored, as are taps while contact is null; it only
            // becomes non-null after the intent extra is parsed or the details reply arrives. A
            // sender built from the reply has no XMPP name.
            if (contact == null || xmppUser.getXmppUserName().equals(contact.getXmppUserName())) {
                //do nothing
            } else {
                // A non-empty cursor id marks the sender as one of the user's contacts, whose
                // profile can be opened. Any other sender only produces a short toast.
                if (contact.getCursorId().length() > 0) {
                    Intent contactProfileIntent = new Intent(RecievedMyHappyDetailsActivity.this, ContactProfileActivity.class);
                    ArrayList<Contact> contacts = new ArrayList<>();
                    contacts.add(contact);

                    String listJson = JsonParser.simpleContactArrayToJson(contacts);
                    contactProfileIntent.putExtra("contactJSONArray", listJson);
                    contactProfileIntent.putExtra("fromWhere", "LinearLayoutForGroupChatMembers");
                    startActivity(contactProfileIntent);
                } else {
                    Toast.makeText(
                            RecievedMyHappyDetailsActivity.this,
                            getString(R.string.its_not_your_contact),
                            Toast.LENGTH_SHORT).show();
                }
            }

        }
    };

    /**
     * Sends a smile to the sender's XMPP name. The answer arrives as a SMILE_SOMEBODY_RESPONSE
     * event and is passed on to SmileSentResponse.
     */
    private void sendSmileToUser() {
        ApiFunctions.smileSomebodyApi(this, contact.getXmppUserName());
    }


    /**
     * Only the write-storage request code is handled here; other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == UtilsPermissions.MY_HAPPY_PERMISSION_WRITE_STORAGE_REQUEST) {
            // When the request is cancelled, grantResults is empty, so this loop does not run and
            // nothing is downloaded.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadImage(myHappyUrl);
                }
            }
        }
    }

    private View.OnClickListener imageViewSmileClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendSmileToUser();
        }
    };

    /**
     * Each of the four app-share buttons first checks that the target package is installed, and
     * otherwise shows a long Snackbar anchored on the tapped view. For Instagram and WhatsApp,
     * ShareUtils returns an intent that is started here; the Facebook and Messenger helpers are
     * given the activity instead.
     */
    private View.OnClickListener buttonShareHappyInstagram = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ShareUtils.verifyPackageInstalled(RecievedMyHappyDetailsActivity.this, "com.instagram.android")) {
                startActivity(ShareUtils.shareInstagram(RecievedMyHappyDetailsActivity.this, squareRelativeLayout.getmBitmap()));
                ApplicationClass.getInstance().trackEvent("User Action", "Share Instagram Happy ", "Received Happy Process");
            } else {
                Snackbar.make(v, R.string.error_message_instagram, Snackbar.LENGTH_LONG).show();
            }
        }
    };

    private View.OnClickListener buttonShareHappyFacebook = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ShareUtils.verifyPackageInstalled(RecievedMyHappyDetailsActivity.this, "com.facebook.katana")) {
                ShareUtils.shareFacebookDialog(RecievedMyHappyDetailsActivity.this, squareRelativeLayout.getmBitmap());
                ApplicationClass.getInstance().trackEvent("User Action", "Share Facebook Happy ", "Received Happy Process");
            } else {
                Snackbar.make(v, R.string.error_message_facebook, Snackbar.LENGTH_LONG).show();
            }
        }
    };

    private View.OnClickListener buttonShareMessenger = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ShareUtils.verifyPackageInstalled(RecievedMyHappyDetailsActivity.this, "com.facebook.orca")) {
                ShareUtils.shareMessenger(RecievedMyHappyDetailsActivity.this, squareRelativeLayout.getmBitmap());
                ApplicationClass.getInstance().trackEvent("User Action", "Share Messenger Happy ", "Received Happy Process");
            } else {
                Snackbar.make(v, getString(R.string.error_message_facebook_messenger), Snackbar.LENGTH_LONG).show();
            }
        }
    };

    private View.OnClickListener buttonShareHappyWhatsApp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ShareUtils.verifyPackageInstalled(RecievedMyHappyDetailsActivity.this, "com.whatsapp")) {
                startActivity(ShareUtils.shareWhatsApp(RecievedMyHappyDetailsActivity.this, squareRelativeLayout.getmBitmap()));
                ApplicationClass.getInstance().trackEvent("User Action", "Share WhatsApp Happy ", "Received Happy Process");
            } else {
                Snackbar.make(v, R.string.error_message_whats_app, Snackbar.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Writes the bitmap under a "My Happy" folder at the root of external storage and returns that
     * file for sharing. mkdirs does nothing harmful when the folder already exists.
     */
    private File saveImageBitmap(Bitmap imageBitmap) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/My Happy");
        myDir.mkdirs();
        String fileName = "MyHappy-temporary.jpg";
        File file = new File(myDir, fileName);
        // The file name is fixed, so each share overwrites the image saved by the previous share.
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90 out of 100: a small file with little visible loss, which is
            // enough for sharing.
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String s = myDir + "/" + fileName;

        return file;
    }

    /**
     * Handles the answer to the delete request sent from the confirm dialog.
     */
    private void deleteAChatMessageByIdResponse(String response) {
        JSONObject obj;
        try {
            obj = new JSONObject(response);

            // optInt gives 0 when the status key is missing, so such a reply goes to the error
            // branch.
            int status = obj.optInt("status");
            Utils.Log(TAG, "deleteAChatMessageByIdResponse status " + status + " " + response);
            if (status == 200) {

                // After a successful delete, the same navigation as the back key leaves this
                // screen and resets the task to the happies list.
                onBackPressed();
            } else {
                Utils.apiResponseError(this, obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the details reply requested in onCreate. It stores the send-on settings and fills in
     * the sender header when no contact came with the intent.
     */
    private void getMyHappyDetailsResponse(String response) {
        JSONObject obj;
        try {
            obj = new JSONObject(response);

            int status = obj.optInt("status");
            Utils.Log(TAG, "getMyHappyDetailsResponse status " + status + " " + response);
            if (status == 200) {

                // getString and getBoolean throw JSONException when a key is missing. That ends
                // the whole update at that point, and the exception is only printed.
                JSONObject data = obj.getJSONObject("data");
                String votes = data.getString("votes");
                String shares = data.getString("shares");
                // The fields are assigned in order, so a missing later key such as user_id still
                // leaves the public and anonymous flags already set.
                submitToGlobal = data.getBoolean("public");
                submitAnonymous = data.getBoolean("anonymous");
                boolean banned = data.getBoolean("banned");
                userId = data.getString("user_id");
                String time = data.getString("created_at").substring(0, 10).replaceAll("-", "/");
                String firstName = data.getString("firstname");
                String lastName = data.getString("lastname");
                String userPicture = data.getString("user_picture");
                String picture = data.getString("picture");

                // Without an intent contact, a sender is built from the reply's first and last
                // name; the display name joins the two with one space.
                if (contact==null) {
                    contact = new Contact();
                    contact.setFirstName(firstName);
                    contact.setLastName(lastName);
                    contact.setContactName(firstName + " " + lastName);
                }
                if (contact != null) {
                    // The picture is requested again with a fixed users URL prefix placed before
                    // the contact's picture URL. A successful load replaces whatever onCreate
                    // showed.
                    imageLoader.loadImage("http://api.service-host.example/users/" + contact.getProfilePictureUrl(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            if (bitmap != null) {
                                ((CircleImageView) findViewById(R.id.circleImageViewProfilePicture)).setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                    ((TextViewPlus) findViewById(R.id.textViewSenderName)).setText(contact.getContactName());
                }
            } else {
                Utils.apiResponseError(this, obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives every ApiResponse posted on the default bus while this activity is registered, and
     * dispatches it on its response type.
     */
    public void onEvent(ApiResponse apiResponse) {
        // A null or empty response body is dropped, as is any response type not listed below.
        if (apiResponse.getResponse() != null && apiResponse.getResponse().length() > 0)
            switch (apiResponse.getResponseType()) {

                case AppConfig.SMILE_SOMEBODY_RESPONSE:
                    SmileSentResponse.smileSomeoneResponse(this, apiResponse.getResponse());
                    break;
                case AppConfig.DELETE_A_CHAT_MESSAGE_RESPONSE:
                    deleteAChatMessageByIdResponse(apiResponse.getResponse());
                    break;
                case AppConfig.GET_MY_HAPPY_DETAILS_RESPONSE:
                    getMyHappyDetailsResponse(apiResponse.getResponse());
                    break;
            }
    }

    /**
     * Unregistering pairs with the register call in onCreate, so that a destroyed activity
     * receives no further bus events.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Hands the image URL to DownloadImageIntentService in the "image" extra. Saving the image
     * happens in that service, not in this activity.
     */
    private void downloadImage(String image) {
        DownloadImageIntentService downloadImageIntentService = new DownloadImageIntentService();
        Intent i = new Intent(RecievedMyHappyDetailsActivity.this, DownloadImageIntentService.class);
        i.putExtra("image", image);
        startService(i);
    }

    /**
     * Every String posted on the default bus while this activity is registered is logged here and
     * answered with the download-complete Snackbar.
     */
    public void onEvent(String string) {
        Log.d(TAG, string);
        Snackbar.make(squareRelativeLayout, R.string.text_download_complete, Snackbar.LENGTH_LONG).show();
    }



    /**
     * Asks for confirmation before deleting. Only "Yes" sends the delete request, and its reply is
     * handled by deleteAChatMessageByIdResponse.
     */
    private void showDeleteDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to delete this Happy?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The request uses myHappyMessageId, the message id, and not the happy id used for
                // the details request.
                ApiFunctionsForMessages.deleteAChatMessageByIdToApi(RecievedMyHappyDetailsActivity.this, myHappyMessageId);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
