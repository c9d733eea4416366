/*
 * Renders a chat conversation in a ListView: getView reads each message's type and inflates a
 * fresh row (text, image, location, video, audio, mood, notification or typing indicator), then
 * adds the sender picture and sent time where the type calls for them. The constructor registers
 * the adapter with greenrobot EventBus, so the two onEvent methods receive download-completed
 * events that start audio or video playback and message state changes that update delivery ticks.
 * The fields mediaPlayer, playingVideoView and previouslyPlayedChatEvent are shared across rows:
 * pressing play on any audio or video row first stops the video and audio the adapter last
 * started. Callers swap the backing list through setMessages, setItems or setChatMessageArrayList,
 * and call realeseMediaPlayer and stopTimer to halt video and the typing animation.
 */
package adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import app.android.myhappy.com.ContactProfileActivity;

import com.myhappy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import data.ChatMessage;
import data.Contact;
import data.FileDownloadCompletedEvent;
import data.MessageStateChange;
import data.MessageStatus;
import data.XmppUser;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import utils.AppConfig;
import utils.Cacher;
import utils.DownloadMediaFileFromUrl;
import utils.JsonParser;
import utils.Location;
import utils.MyMediaPlayer;
import utils.SharePreferencesFunctions;
import utils.TimeParser;
import utils.Utils;

import view.CircleImageView;
import view.CustomAudioRelativeLayoutComponent;
import view.ImageFullScreenDialog;
import view.LinearLayoutChatMessageStateIndicatiors;
import view.LinearLayoutWritingIndicator;
import view.TextViewPlus;

import widget.TextureVideoView;

public class ChatAdapter extends BaseAdapter {

    /**
     * Tag for Log calls, taken from the runtime class name.
     */
    private String TAG = this.getClass().getName().toString();
    private Context context;
    private boolean isTapped = false;
    private ArrayList<ChatMessage> chatMessageArray;
    private Activity mActivity;
    /**
     * When true, own text messages show their two delivery indicators; when false the indicator
     * row is hidden.
     */
    private boolean chatType;
    /**
     * Holds only the typing indicator from the most recently inflated typing row, so stopTimer
     * stops that one.
     */
    private LinearLayoutWritingIndicator indicator;
    private SeekBar seekBar;
    private ImageView playAudio, pauseAudio;
    /**
     * Created lazily by the first audio row and then shared by every audio row and by onEvent, so
     * one player serves the whole list.
     */
    private MyMediaPlayer mediaPlayer;
    /**
     * The video view started by the last video-download event; play handlers stop it and hide it
     * before new media starts.
     */
    private TextureVideoView playingVideoView;
    /**
     * The event that started playingVideoView, kept so its thumbnail frame can be made visible
     * again once that video is stopped.
     */
    private FileDownloadCompletedEvent previouslyPlayedChatEvent;
    /**
     * Contacts read from shared preferences once, at construction; contacts added later are not
     * seen by the profile-picture click handler.
     */
    private ArrayList<Contact> contactArrayList;
    /**
     * Current user, loaded once; createTextMessage compares sender ids against it to choose the
     * own or partner layout.
     */
    private XmppUser xmppUser;
    /**
     * Options for profile pictures: the placeholder shows for an empty URI or a failed load,
     * bitmaps are cached in memory and on disk, EXIF orientation is applied, and RGB_565 uses two
     * bytes per pixel instead of the four of ARGB_8888.
     */
    private DisplayImageOptions options;
    private DisplayImageOptions defaultOptions;
    private ImageLoaderConfiguration config;

    /**
     * The list is stored by reference, not copied, so later changes to it appear on the next
     * getView. It must not be null, because toString is called on it when logging.
     */
    public ChatAdapter(Activity mActivity, Context context, ArrayList<ChatMessage> chatMessageArrayList, boolean chatType) {
        this.context = context;
        this.mActivity = mActivity;
        this.chatMessageArray = chatMessageArrayList;
        this.chatType = chatType;

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.profile_placeholder)
                .showImageOnFail(R.mipmap.profile_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        Utils.Log("CHATARRAYLIOSTOFFSETNEW", chatMessageArrayList.toString());
        // Registration is what routes FileDownloadCompletedEvent and MessageStateChange posts to
        // the onEvent methods below; the guard keeps a second register call from being made for
        // the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        this.contactArrayList = SharePreferencesFunctions.getMyHappyContactsFromSharedPreferences(context);
        this.xmppUser = SharePreferencesFunctions.getXmppUserNameToSharePreferences(context);
        ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath();
        ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath();
        Log.i("internal dir location", context.getFilesDir().getAbsolutePath());
        // Logs the name of each entry in the selected storage directory at construction.
        getListFiles(new File(AppConfig.selectedStorageDiretory));
    }
    /**
     * Only logs entry names; nothing is added to inFiles, so the returned list is empty whatever
     * the directory holds.
     */
    private List<File> getListFiles(File parentDir) {
        Log.i("Adapter cache", "   + pathCacheDisk  ");
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();
        // listFiles() returns null when the directory does not exist
        if (files != null) {
            for (File file : files) {
                Log.i("FILE NAME", "files:   " +file.getName());

            }
        }
        return inFiles;
    }


    @Override
    public int getCount() {
        return chatMessageArray.size();
    }

    @Override
    public Object getItem(int position) {
        return chatMessageArray.get(position);
    }

    /**
     * The position doubles as the id, so ids are not stable when messages are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each create method inflates a new row and never reuses convertView, so rows are not
     * recycled. A type that matches no case returns convertView exactly as it was passed in.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        switch (chatMessageArray.get(position).getMessageType()) {
            case AppConfig.MESSAGE_TYPE_TEXT:
                convertView = createTextMessage(convertView, parent, position);
                setProfilePicture(convertView, position);
                setSentTime(convertView, position);
                break;
            case AppConfig.MESSAGE_TYPE_IMAGE:
                convertView = createImageMessage(convertView, parent, position);
                setProfilePicture(convertView, position);
                setSentTime(convertView, position);
                break;
            case AppConfig.MESSAGE_TYPE_LOCATION:
                convertView = createLocationMessage(convertView, parent, position);
                setProfilePicture(convertView, position);
                setSentTime(convertView, position);
                break;
            case AppConfig.MESSAGE_TYPE_VIDEO:
                // Video rows get white sent-time text, which is set here before setSentTime writes
                // the time itself.
                convertView = createVideoMessage(convertView, parent, position);
                TextViewPlus textViewPlus = (TextViewPlus) convertView.findViewById(R.id.textview_chat_message_layout_sent_time);
                textViewPlus.setTextColor(Color.WHITE);
                setProfilePicture(convertView, position);
                setSentTime(convertView, position);
                break;
            case AppConfig.MESSAGE_TYPE_AUDIO:
                convertView = createAudioMessage(convertView, parent, position);
                setSentTime(convertView, position);
                setProfilePicture(convertView, position);
                break;
            // Mood and notification rows skip setProfilePicture and setSentTime, so their layouts
            // receive no picture and no time.
            case AppConfig.MESSAGE_TYPE_MY_HAPPY:
                convertView = createMyHappyMessage(convertView, parent, position);
                break;
            case AppConfig.MESSAGE_TYPE_NOTIFICATION_MESSAGE:
                convertView = setNotificationMessage(convertView, parent, position);
                break;
            case AppConfig.MESSAGE_TYPE_NOTIFICATION_USER_ACTION:
                convertView = setNotificationMessage(convertView, parent, position);
                break;
            case AppConfig.MESSAGE_TYPE_NOTIFICATION_USER_WRITING:
                // The typing row gets a sender picture but no sent time.
                convertView = setUserWriting(convertView, parent, position);
                setProfilePicture(convertView, position);

                break;
        }

        return convertView;
    }

    /**
     * Inflates the typing layout and starts its animation at once. Because the row is rebuilt on
     * each getView, every redraw starts a new animation and replaces the indicator field.
     */
    private View setUserWriting(View convertView, ViewGroup parent, final int position) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ChatMessage chatMessage = chatMessageArray.get(position);
        View view1;
        view1 = mInflater.inflate(R.layout.chat_message_layout_writing, parent, false);
        indicator = (LinearLayoutWritingIndicator) view1.findViewById(R.id.linearLayoutWritingIndicator);
        indicator.startAnimation();
        return view1;
    }

    /**
     * Used for both notification types; it shows the message text in a plain notification layout
     * with no sender or time.
     */
    private View setNotificationMessage(View convertView, ViewGroup parent, final int position) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ChatMessage chatMessage = chatMessageArray.get(position);
        View view1;
        view1 = mInflater.inflate(R.layout.chat_message_notification_layout, parent, false);

        TextViewPlus tvPlusNotification = (TextViewPlus) view1.findViewById(R.id.chat_message_notification_textview);
        tvPlusNotification.setText(chatMessage.getMessage());

        return view1;
    }

    /**
     * Called only for the current user's own text messages. A missing status is replaced by
     * MessageStatus(false, true) and saved on the message, so later state-change events find a
     * non-null status.
     */
    private void setMessageIndicator(View convertView, final int position) {
        ChatMessage chatMessage = chatMessageArray.get(position);

        LinearLayoutChatMessageStateIndicatiors messageIndicator = (LinearLayoutChatMessageStateIndicatiors)
                convertView.findViewById(R.id.linear_layout_chat_message_state);

        if (chatMessage.getMessageStatus() == null) {
            chatMessage.setMessageStatus(new MessageStatus(false, true));
        }

        if (chatType) {
            messageIndicator.setItems(chatMessage.getMessageStatus().isFirstIndicator(), chatMessage.getMessageStatus().isSecondIndicator());
        } else {
            // INVISIBLE rather than GONE keeps the indicator's space in the layout, so own bubbles
            // keep the same width in both chat types.
            messageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * sentTime holds an epoch-millisecond value as a string; a null or empty value leaves the time
     * view as inflated, and a non-numeric value makes Long.parseLong throw NumberFormatException.
     */
    private void setSentTime(View convertView, final int position) {
        ChatMessage chatMessage = chatMessageArray.get(position);

        if (chatMessage.getSentTime() != null && chatMessage.getSentTime().length() > 0) {
            long myTime = Long.parseLong(chatMessageArray.get(position).getSentTime());
            String time;
            // When Utils reports at least one elapsed day the date is shown in dd/MM/yyyy form;
            // otherwise TimeParser gives only the time of day. A message sent 30 hours ago
            // therefore shows a date, while one sent 3 hours ago shows a time.
            if (Utils.getElapsedDaysBetweenDates(myTime) >= 1) {
                time = TimeParser.getTimeWithFormat(myTime, "dd/MM/yyyy", true);
            } else {
                time = TimeParser.getTimeFromTimeStamp(myTime);
            }
            TextViewPlus textViewPlus = (TextViewPlus) convertView.findViewById(R.id.textview_chat_message_layout_sent_time);
            textViewPlus.setText(time);
        }
    }

    /**
     * Loads the sender picture and makes it open that contact's profile on click. A null or empty
     * URL starts no load, so the view keeps whatever the layout drew.
     */
    private void setProfilePicture(View convertView, final int position) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        CircleImageView circleImageView = (CircleImageView) convertView.findViewById(R.id.circleimageview_chat_activity_profile_picture);
        final ChatMessage chatMessage = chatMessageArray.get(position);

        String groupURL;
        Utils.Log("SHOW_PROFILE", "set -> " + chatMessage.getSenderProfileUrl());
        if (chatMessage.getSenderProfileUrl() != null && chatMessage.getSenderProfileUrl().length() > 0) {
            // A value that already contains the users base address is loaded as is; any other
            // value is treated as a file name and gets the base prepended.
            if (chatMessage.getSenderProfileUrl().contains("http://api.chatapp.example/users/")) {
                Utils.Log("SHOW_PROFILE", "set 1 ");
                // The listener overrides only forward to the superclass, so loading behaves as
                // with no listener.
                imageLoader.displayImage(chatMessage.getSenderProfileUrl(),
                        circleImageView, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                super.onLoadingStarted(imageUri, view);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                super.onLoadingFailed(imageUri, view, failReason);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                            }
                        });

                groupURL = chatMessage.getSenderProfileUrl();
            } else {
                Utils.Log("SHOW_PROFILE", "set 2 ");
                imageLoader.displayImage("http://api.chatapp.example/users/" + chatMessage.getSenderProfileUrl(),
                        circleImageView, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                super.onLoadingStarted(imageUri, view);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                super.onLoadingFailed(imageUri, view, failReason);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                            }
                        });

            }
        }


        // The click handler reads the current user from preferences again at click time rather
        // than using the xmppUser field.
        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XmppUser xmppUser = SharePreferencesFunctions.getXmppUserNameToSharePreferences(context);
                // Tapping your own picture does nothing.
                if (!chatMessage.getSenderId().equals(xmppUser.getXmppUserName())) {

                    Contact c = new Contact();
                    // The loop does not stop at a match, so if several contacts share the same
                    // XMPP name, the last one wins.
                    for (Contact contact : contactArrayList) {
                        if (contact.getXmppUserName().equals(chatMessage.getSenderId())) {
                            c = contact;
                        }
                    }

                    // A contact with an empty cursor id gets the "not your contact" toast instead
                    // of a profile screen.
                    if (c.getCursorId().length() > 0) {
                        Intent contactProfileIntent = new Intent(context, ContactProfileActivity.class);
                        ArrayList<Contact> contacts = new ArrayList<>();
                        contacts.add(c);
                        // ContactProfileActivity receives a JSON array with one contact, plus a
                        // fromWhere tag naming the group-member list as the caller.
                        String listJson = JsonParser.simpleContactArrayToJson(contacts);
                        contactProfileIntent.putExtra("contactJSONArray", listJson);
                        contactProfileIntent.putExtra("fromWhere", "LinearLayoutForGroupChatMembers");
                        context.startActivity(contactProfileIntent);
                    } else {
                        Toast.makeText(context, context.getString(R.string.its_not_your_contact), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Own messages use the "me" layout plus delivery indicators; partner messages use the partner
     * layout without them. The text goes into the shared message text view.
     */
    private View createTextMessage(View convertView, ViewGroup parent, int position) {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ChatMessage chatMessage = chatMessageArray.get(position);
        View view;

        if (chatMessage.getSenderId().equals(xmppUser.getXmppUserName())) {
            view = mInflater.inflate(R.layout.chat_message_layout_me, parent, false);
            setMessageIndicator(view, position);
        } else {
            view = mInflater.inflate(R.layout.chat_message_layout_partner, parent, false);
        }

        TextViewPlus textViewChatMessage = (TextViewPlus) view.findViewById(R.id.textview_chat_message);
        textViewChatMessage.setText(chatMessage.getMessage());
        return view;
    }

    /**
     * The message location must be "latitude,longitude". For example, "52.52,13.40" parses to
     * 52.52 and 13.40. A value with no comma makes latlong[1] throw
     * ArrayIndexOutOfBoundsException, and a non-numeric part makes parseDouble throw
     * NumberFormatException.
     */
    private View createLocationMessage(View view, ViewGroup parent, final int position) {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ChatMessage chatMessage = chatMessageArray.get(position);
        XmppUser xmppUser = SharePreferencesFunctions.getXmppUserNameToSharePreferences(context);

        View view1;

        if (chatMessage.getSenderId().equals(xmppUser.getXmppUserName())) {
            view1 = mInflater.inflate(R.layout.chat_message_layout_me, parent, false);
        } else {
            view1 = mInflater.inflate(R.layout.chat_message_layout_partner, parent, false);
        }

        new Location();

        String[] latlong = chatMessage.getMessageLocation().split(",");
        double latitude = Double.parseDouble(latlong[0]);
        double longitude = Double.parseDouble(latlong[1]);

        chatMessage.getMessageLocation();

        // The image view is only made visible; no map picture is loaded into it, so the row shows
        // whatever the layout sets as its drawable.
        ImageView imageView = (ImageView) view1.findViewById(R.id.imageview_message);
        imageView.setVisibility(View.VISIBLE);
        ImageLoader imageLoader = ImageLoader.getInstance();

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locale.ENGLISH keeps the decimal point a dot under every device locale, so 52.52
                // and 13.40 become "geo:52.520000,13.400000". A locale such as German would print
                // commas and break the URI.
                String uri = String.format(Locale.ENGLISH, "geo:%f,%f", latitude, longitude);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // resolveActivity returns null when no installed app handles geo URIs, and
                // skipping startActivity in that case avoids ActivityNotFoundException.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            }
        });

        return view1;
    }

    /**
     * Shows an image message. For incoming images with auto-download turned off, nothing is
     * fetched until the user taps the row.
     */
    private View createImageMessage(View view, ViewGroup parent, final int position) {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ChatMessage chatMessage = chatMessageArray.get(position);
        final XmppUser xmppUser = SharePreferencesFunctions.getXmppUserNameToSharePreferences(context);

        final String imageURL;

        // A bare file name is prefixed with the uploads base address; a value that already
        // contains it is used unchanged.
        if (!chatMessage.getMessageImageURL().contains("http://api.chatapp.example//uploads/")) {
            imageURL = "http://api.chatapp.example//uploads/" + chatMessage.getMessageImageURL();
        } else {
            imageURL = chatMessage.getMessageImageURL();
        }

        View view1;

        if (chatMessage.getSenderId().equals(xmppUser.getXmppUserName())) {
            view1 = mInflater.inflate(R.layout.chat_message_layout_me, parent, false);
        } else {
            view1 = mInflater.inflate(R.layout.chat_message_layout_partner, parent, false);
        }

        Log.d(TAG, "imageURL " + imageURL);
        Log.i("is saved on sd card ?", Cacher.isFileCached(imageURL) + "");
        final ImageView imageView = (ImageView) view1.findViewById(R.id.imageview_message);
        imageView.setVisibility(View.VISIBLE);

        // Incoming images with auto-download off load only when Cacher already has the file;
        // otherwise the download icon is shown. Own images, and all images when auto-download is
        // on, load straight away.
        if (!SharePreferencesFunctions.getIncomingMediaAutoDownload(context) && !chatMessage.getSenderId().equals(xmppUser.getXmppUserName())) {
            if (Cacher.isFileCached(imageURL)) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(imageURL, imageView);
            } else {
                imageView.setImageResource(R.drawable.download);
            }
        } else {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(imageURL, imageView);
        }

        final String messageUrl = imageURL;


        // The first tap on an uncached incoming image starts the download into the row. Once it is
        // cached, and always for own images, a tap opens the full-screen dialog.
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Cacher.isFileCached(messageUrl) && !chatMessage.getSenderId().equals(xmppUser.getXmppUserName())) {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(messageUrl, imageView);
                } else {
                    ImageFullScreenDialog imageFullScreenDialog = new ImageFullScreenDialog(context, messageUrl);
                    imageFullScreenDialog.show();
                }
            }
        });

        return view1;
    }

    /**
     * Builds an audio row with play and pause buttons, a time counter and a progress component.
     * Tapping play stops other media, swaps the buttons and starts a DownloadMediaFileFromUrl.
     * Playback itself begins in onEvent when an audio FileDownloadCompletedEvent arrives carrying
     * this row's views and position.
     */
    private View createAudioMessage(View view, ViewGroup parent, final int position) {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ChatMessage chatMessage = chatMessageArray.get(position);
        XmppUser xmppUser = SharePreferencesFunctions.getXmppUserNameToSharePreferences(context);

        View view2;
        if (chatMessage.getSenderId().equals(xmppUser.getXmppUserName())) {
            view2 = mInflater.inflate(R.layout.chat_message_audio_layout_me, parent, false);
        } else {
            view2 = mInflater.inflate(R.layout.chat_message_audio_layout_partner, parent, false);
        }

        final TextViewPlus timeCounter = (TextViewPlus) view2.findViewById(R.id.text_view_time_counter);
        ImageView playAudio = (ImageView) view2.findViewById(R.id.img_view_play_audio);
        ImageView pauseAudio = (ImageView) view2.findViewById(R.id.img_view_pause_audio);
        final CustomAudioRelativeLayoutComponent customRelativeLayoutAudio =
                (CustomAudioRelativeLayoutComponent) view2.findViewById(R.id.customRelativeLayoutAudio);
        // The flag is set on every build, so the 511 branch, which passes the progress component,
        // is taken whenever the message is tapped.
        chatMessage.setHasSeekBar(true);

        if (mediaPlayer == null) {
            mediaPlayer = new MyMediaPlayer(mActivity);
        }

        // The tag was just set to position, so the check below comes down to whether the shared
        // player reports this position as playing. That lets a rebuilt row show the pause button
        // while its audio plays.
        playAudio.setTag(position);
        Integer playPos = (Integer) playAudio.getTag();
        if (playPos != null && playPos == position && mediaPlayer.getCurrentPlayingElementPosition() == playPos){
            Log.d("POS", "tag: " + playPos + "  pos:" + position + " playingpos: " + mediaPlayer.getCurrentPlayingElementPosition());
            playAudio.setVisibility(View.GONE);
            pauseAudio.setVisibility(View.VISIBLE);
        }else {
            playAudio.setVisibility(View.VISIBLE);
            pauseAudio.setVisibility(View.GONE);
        }

        // The local playAudio and pauseAudio shadow the fields, so this listener and the pause
        // listener act on this row's own buttons.
        playAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer pos = (Integer) v.getTag();
                // Stop the last started video and bring back its thumbnail frame, so audio and
                // video never play together.
                if (playingVideoView != null) {
                    playingVideoView.stop();
                    if (previouslyPlayedChatEvent != null) {
                        previouslyPlayedChatEvent.getLayoutVideoFrameView().setVisibility(View.VISIBLE);
                        playingVideoView.setVisibility(View.GONE);
                    }
                }
                // Any audio already playing is stopped, even audio from another row. Only this
                // row's message gets its playing flag cleared, because that is the one message
                // this listener can reach.
                if (mediaPlayer.getIfMediaPlayerIsPlaying()) {
                    Log.d("PLAYING", "media player is playing -> stop it");
                    mediaPlayer.stopPlaying();
                    chatMessage.setIsPlaying(false);
                }else {
                    Log.d("PLAYING", "media player is NOT playing");
                }
                playAudio.setTag(pos);
                playAudio.setVisibility(View.GONE);
                pauseAudio.setVisibility(View.VISIBLE);

                DownloadMediaFileFromUrl downloadAudioFileFromUrl;
                if (chatMessage.getHasSeekBar()) {
                    downloadAudioFileFromUrl = new DownloadMediaFileFromUrl(AppConfig.MESSAGE_TYPE_AUDIO,
                            context, chatMessage, timeCounter, playAudio, pauseAudio, customRelativeLayoutAudio, pos);
                } else {
                    downloadAudioFileFromUrl = new DownloadMediaFileFromUrl(AppConfig.MESSAGE_TYPE_AUDIO,
                            context, chatMessage, timeCounter, playAudio, pauseAudio, pos);
                }
                Log.d(TAG, "Audio uri:  " + chatMessage.getAudioUrl());
                // The row position is passed so the player can report which element is playing,
                // which is what the check at 478 reads.
                downloadAudioFileFromUrl.startDownloadMediaFileFromUrl();
            }
        });

        // Pausing stops the shared player rather than holding its place, so the counter resets to
        // 0:00 and the next play starts from the beginning.
        pauseAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio.setVisibility(View.VISIBLE);
                pauseAudio.setVisibility(View.GONE);
                mediaPlayer.stopPlaying();
                timeCounter.setText("0:00");
                customRelativeLayoutAudio.pause();

            }
        });

        return view2;
    }

    /**
     * Builds a video row that shows a thumbnail with a play button; the TextureVideoView stays
     * hidden until onEvent receives the downloaded file.
     */
    private View createVideoMessage(View view, ViewGroup parent, int position) {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ChatMessage chatMessage = chatMessageArray.get(position);
        XmppUser xmppUser = SharePreferencesFunctions.getXmppUserNameToSharePreferences(context);

        View view1;
        if (chatMessage.getSenderId().equals(xmppUser.getXmppUserName())) {
            view1 = mInflater.inflate(R.layout.chat_message_layout_me, parent, false);
        } else {
            view1 = mInflater.inflate(R.layout.chat_message_layout_partner, parent, false);
        }

        RelativeLayout relativeLayout = (RelativeLayout) view1.findViewById(R.id.layout_video_message);
        relativeLayout.setVisibility(View.VISIBLE);

        final ImageView imgViewPlayVideo = (ImageView) view1.findViewById(R.id.img_view_play_video);
        final FrameLayout layoutVideoFrameView = (FrameLayout) view1.findViewById(R.id.layout_video_image);
        final ImageView imgVideoFrameImage = (ImageView) view1.findViewById(R.id.img_view_bitmap_image);

        final TextureVideoView videoView = (TextureVideoView) view1.findViewById(R.id.video_view_message);
        String s = "http://api.chatapp.example//uploads/" + File.separator + chatMessage.getVideoUrl();
        ImageLoader imageLoader = ImageLoader.getInstance();

        String videoThumbnailURL = "";

        if (chatMessage.getVideoThumbnail() != null) {
            if (chatMessage.getVideoThumbnail().length() > 0) {
                // A thumbnail value that already holds the video_uploads base is used as is; any
                // other non-empty value is treated as a file name under the uploads base. A null
                // or empty value loads nothing.
                if (chatMessage.getVideoThumbnail().contains("http://api.chatapp.example//video_uploads")) {
                    videoThumbnailURL += chatMessage.getVideoThumbnail();
                } else {
                    videoThumbnailURL = "http://api.chatapp.example//uploads/" + File.separator + chatMessage.getVideoThumbnail();
                }
                Log.d(TAG, "videoThumbnail " + videoThumbnailURL);
                imageLoader.displayImage(videoThumbnailURL, imgVideoFrameImage);
            }
        }
        Log.d(TAG, "Video view: " + chatMessage.getVideoUrl());
        videoView.setVisibility(View.GONE);
        layoutVideoFrameView.setVisibility(View.VISIBLE);

        // Reacts to any MotionEvent action, not only a completed tap, and returning false leaves
        // the event unconsumed. It first stops the last video and any playing audio, then starts
        // the download whose completion event plays the video in this row.
        imgViewPlayVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (playingVideoView != null) {
                    playingVideoView.stop();
                    if (previouslyPlayedChatEvent != null) {
                        previouslyPlayedChatEvent.getLayoutVideoFrameView().setVisibility(View.VISIBLE);
                        playingVideoView.setVisibility(View.GONE);
                    }
                }
                if (mediaPlayer != null) {
                    if (mediaPlayer.getIfMediaPlayerIsPlaying()) {
                        Log.d("PLAYING", "media player is playing -> stop it");
                        mediaPlayer.stopPlaying();
                        chatMessage.setIsPlaying(false);
                    }
                }
                Log.d(TAG, "play touch");

                Log.d(TAG, "play get touch");
                isTapped = true;

                DownloadMediaFileFromUrl downloadVideoFileFromUrl = new DownloadMediaFileFromUrl(AppConfig.MESSAGE_TYPE_VIDEO,
                        context, chatMessage, layoutVideoFrameView, videoView, 0);
                downloadVideoFileFromUrl.startDownloadMediaFileFromUrl();
                return false;
            }
        });

        return view1;
    }

    /**
     * Builds the mood URL and logs whether it is cached, but hides the image view, so the row
     * shows only what the inflated layout contains.
     */
    private View createMyHappyMessage(View view, ViewGroup parent, final int position) {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ChatMessage chatMessage = chatMessageArray.get(position);
        XmppUser xmppUser = SharePreferencesFunctions.getXmppUserNameToSharePreferences(context);

        final String imageURL;

        imageURL = "http://api.chatapp.example/mood/" + chatMessage.getMyHappyMessage();

        View view1;

        if (chatMessage.getSenderId().equals(xmppUser.getXmppUserName())) {
            view1 = mInflater.inflate(R.layout.chat_message_layout_me, parent, false);
        } else {
            view1 = mInflater.inflate(R.layout.chat_message_layout_partner, parent, false);
        }


        Log.d(TAG, "imageURL " + imageURL);
        Log.i("is saved on sd card ?", Cacher.isFileCached(imageURL) + "");
        final ImageView imageView = (ImageView) view1.findViewById(R.id.imageview_message);
        imageView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);

        return view1;
    }

    /**
     * Loads the bitmap with loadImage rather than displayImage, so the loader does not bind to the
     * view; the bitmap is set in the completion callback.
     */
    private void setImage(final ImageView imageView, String imageURL) {

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.loadImage(imageURL, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                Log.d(TAG, "imageURL - " + imageUri + " " + loadedImage.getByteCount() + " " + String.valueOf(imageView));
                imageView.setImageBitmap(loadedImage);
            }
        });
    }

    /**
     * Replaces the backing list by reference. With refreshList false nothing is notified, and the
     * ListView keeps showing old rows until the next notify or redraw.
     */
    public void setMessages(ArrayList<ChatMessage> messages, boolean refreshList) {
        Utils.Log("CHATARRAYLIOSTOFFSET", messages.size() + " S " + chatMessageArray.size());
        Utils.Log("MESSAGELOADED_ADAPTER ", messages.size() + " ++");

        chatMessageArray = messages;
        if (refreshList) {
            this.notifyDataSetChanged();
            this.notifyDataSetInvalidated();
            Log.d("LOAD", "load");
        }
    }

    /**
     * Replaces the list and notifies observers. The MessageStateChange handler posts this to the
     * main looper because adapter notifications must run on the UI thread.
     */
    public void setItems(ArrayList<ChatMessage> messages) {
        Utils.Log("MESSAGELOADED_ADAPTER", messages.size() + " *");
        Log.d(TAG, "onEvent MessageStateChange 22");
        this.chatMessageArray = messages;
        this.notifyDataSetChanged();
    }

    /**
     * Invalidation is called before the change notification, the reverse of the order used in
     * setMessages.
     */
    public void setChatMessageArrayList(ArrayList<ChatMessage> chatMessageArray) {
        this.chatMessageArray = chatMessageArray;
        for (ChatMessage c : chatMessageArray) {
            Log.d(TAG, "chat sender id " + c.getSenderId());
        }
        this.notifyDataSetInvalidated();
        this.notifyDataSetChanged();
    }

    /**
     * Greenrobot EventBus calls onEvent on the thread that posted the event, and this handler
     * changes views directly without switching threads. Audio events start the shared player with
     * the views and position carried by the event; video events play the file in the event's view.
     * Other types are ignored.
     */
    public void onEvent(final FileDownloadCompletedEvent event) {
        switch (event.getType()) {
            case AppConfig.CHAT_MESSAGE_AUDIO_FILE_SUCCESSFULLY_DOWNLOADED:
                Log.d(TAG, "Play " + event.getChatMessage().getAudioPath());
                // The message is marked playing before the player starts, and the play click
                // handler clears the flag when it stops the player.
                event.getChatMessage().setIsPlaying(true);
                if (event.getChatMessage().getHasSeekBar()) {
                    mediaPlayer.playAudioFile(event.getChatMessage().getAudioPath(),
                            event.getTxtViewCounter(),
                            event.getImgViewPlayAudio(),
                            event.getImgViewPauseAudio(),
                            event.getRelativeLayoutComponent(),
                            event.getCurrentPlayingElement());
                } else {
                    mediaPlayer.playAudioFile(event.getChatMessage().getAudioPath(),
                            event.getTxtViewCounter(),
                            event.getImgViewPlayAudio(),
                            event.getImgViewPauseAudio(),
                            event.getCurrentPlayingElement());
                }
                break;
            case AppConfig.CHAT_MESSAGE_VIDEO_FILE_SUCCESSFULLY_DOWNLOADED:
                Log.d("PLAY", "event to start");
                Log.d(TAG, event.getChatMessage().getVideoPath() + "   ");
                // Hides the thumbnail frame of the row that asked for this video and stops
                // whatever video played before.
                event.getLayoutVideoFrameView().setVisibility(View.GONE);
                if (playingVideoView != null) {
                    playingVideoView.stop();
                }
                final TextureVideoView videoView = event.getVideoView();
                videoView.setVisibility(View.VISIBLE);
                videoView.setDataSource(event.getChatMessage().getVideoPath());
                // Play starts only once the source is prepared. When the video ends it stops, the
                // view is hidden again and the thumbnail returns.
                videoView.setListener(new TextureVideoView.MediaPlayerListener() {
                    @Override
                    public void onVideoPrepared() {
                        videoView.play();
                    }

                    @Override
                    public void onVideoEnd() {
                        videoView.stop();
                        event.getLayoutVideoFrameView().setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                    }
                });
                videoView.requestFocus();
                // A tap on the playing video stops the inline playback and opens a full-screen
                // dialog for the same file.
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("CurrentMediaPosition", videoView.getmMediaPlayer().getCurrentPosition() + "");
                        playingVideoView.stop();
                        playingVideoView.setVisibility(View.GONE);
                        showVideoFullScreen(videoView.getmMediaPlayer().getCurrentPosition(), event.getChatMessage().getVideoPath());
                    }
                });
                // Recorded here so the next play tap, whether audio or video, can stop this video
                // and restore its frame.
                playingVideoView = videoView;
                previouslyPlayedChatEvent = event;
                break;
            default:
                break;
        }
    }

    /**
     * Plays the file in a full-screen dialog. onShow attaches a MediaController anchored to the
     * video view, sets the URI and loops the video once it is prepared; tapping the video pauses
     * or resumes it.
     */
    private void showVideoFullScreen(int progress, String path) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_show_fullscreen_video);
        final VideoView video = (VideoView) dialog.findViewById(R.id.vv_dialog_video_full_screen);

        final ImageView btnPlay = null;
        Log.i("VIDEOVIEW", "1");
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                MediaController mediaController = new MediaController(mActivity);
                // Anchor the controller to the video view
                mediaController.setAnchorView(video);

                // Attach the controller to the video view
                video.setMediaController(mediaController);

                // Set video link
                video.setVideoURI(Uri.parse(path));
                Log.i("VIDEOVIEW", "2");
                video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        video.start();
                        mp.setLooping(true);
                        Log.i("VIDEOVIEW", "3");
                    }
                });
            }
        });
        video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("setOnTouchListener", "onTouch: " + event.getAction() + "  :1");
                // Only ACTION_DOWN toggles playback, so each tap switches state once. Returning
                // false leaves the event to the MediaController as well.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.i("setOnTouchListener", "onTouch: ");
                    if (video.isPlaying())
                        video.pause();
                    else
                        video.start();
                    if (btnPlay != null) {
                        btnPlay.setVisibility(View.VISIBLE);
                        new CountDownTimer(2000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                btnPlay.setVisibility(View.INVISIBLE);
                            }
                        }.start();
                    }
                }
                return false;
            }
        });

        dialog.show();
        // Copies the dialog window's current attributes into new params and applies them back.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.copyFrom(dialog.getWindow().getAttributes());
        dialog.getWindow().setAttributes(lp);
        // The activity window is made translucent before the video view starts.
        mActivity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        video.setVideoURI(Uri.parse(path));
        video.start();
    }

    /**
     * Stops only the inline video last started through onEvent; the shared audio player is not
     * touched.
     */
    public void realeseMediaPlayer() {
        if (playingVideoView != null) {
            playingVideoView.stop();
        }
    }

    /**
     * Stops the animation of the most recently inflated typing indicator, if any row of that type
     * was built.
     */
    public void stopTimer() {
        if (indicator != null) {
            indicator.stopAnimation();
        }
    }

    /**
     * Finds the message whose id matches the event's XMPP id and, if it does not yet have both
     * indicators, stores the new status. The list refresh is posted to the main looper because
     * this handler may run on the posting thread. The loop stops at the first matching id.
     */
    public void onEvent(MessageStateChange stateChange) {
        Log.d(TAG, "onEvent MessageStateChange " + stateChange.getXmppId() + " " + stateChange.getMessageStatus().isFirstIndicator() + " " + stateChange.getMessageStatus().isSecondIndicator());
        if (stateChange.getXmppId() != null) {
            for (int i = 0; i < chatMessageArray.size(); i++) {
                if (stateChange.getXmppId().equals(chatMessageArray.get(i).getId())) {
                    // A message never bound by setMessageIndicator can still have a null status
                    // here, and it is updated like any message without both indicators set.
                    if (chatMessageArray.get(i).getMessageStatus() == null || !chatMessageArray.get(i).getMessageStatus().isSecondIndicator() || !chatMessageArray.get(i).getMessageStatus().isFirstIndicator()) {
                        if (stateChange.getMessageStatus().isSecondIndicator() && stateChange.getMessageStatus().isSecondIndicator()) {
                            break;
                        }
                        // The event's status object itself is stored on the message, so
                        // setMessageIndicator reads these values on the next redraw.
                        chatMessageArray.get(i).setMessageStatus(stateChange.getMessageStatus());
                        Log.d(TAG, "extensions11111 -- " + stateChange.getMessageStatus().isSecondIndicator() + " " + stateChange.getMessageStatus().isSecondIndicator());

                        Handler mainHandler = new Handler(context.getMainLooper());

                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                setItems(chatMessageArray);
                            }
                        };
                        mainHandler.post(myRunnable);
                        // Only the first message with a matching id is updated.
                        break;
                    }
                }
            }
        }
    }
}
