/*
 * Records a short video clip from the front or back camera while the record button is held, then
 * lets the user replay it, discard it and record again, or upload and send it to one chat contact.
 * The camera, the MediaRecorder and the static facing, flash and camera-id fields are shared by
 * every method, and each method closes and reopens the camera instead of reusing it. A recording
 * must run in order: close the preview camera, then initRecorder, then prepareRecorder, then
 * start; stopping calls stop, reset and release on the recorder. Sending is done in two steps: the
 * upload runs first, and the chat message is only built and posted when a ChatMessageSendEvent for
 * a video comes back through EventBus, after which the activity finishes.
 */
package app.android.myhappy.com.myhappy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import data.ChatMessage;
import data.ChatMessageSendEvent;
import data.Contact;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jivesoftware.smack.packet.Message;

import utils.ApiFunctionsForMessages;
import utils.AppConfig;
import utils.JsonParser;
import utils.SharePreferencesFunctions;
import utils.UploadMediaFile;

import view.CustomVideoView;
import view.TextViewPlus;

import widget.TextureVideoView;

/**
 * Implements the surface callback so the camera opens once the video view's surface exists; the
 * preview-frame and sensor callbacks are registered but do nothing.
 */
public class TakeEmojiActivity extends Activity
        implements SurfaceHolder.Callback, Camera.PreviewCallback, SensorEventListener {

    /**
     * The log tag is the runtime class name; several other log calls use literal tags instead.
     */
    private String TAG = this.getClass().getName().toString();

    public final static int CAMERA_VIEW_ID = 132798;
    /**
     * Both ids start at -1, meaning no camera of that facing was found; initCameraPreview fills
     * them in, and because they are static they persist across instances in the same process.
     */
    private static int backCameraId = -1;
    private static int frontCameraId = -1;
    /**
     * Starts true, so devices with two or more cameras open the front one first; initCameraPreview
     * forces it to false when fewer than two cameras exist.
     */
    private static boolean isFrontOpened = true;
    /**
     * createDirIfNotExists uses this as an absolute path from the filesystem root, while
     * initRecorder appends it to the external storage directory to build the output folder.
     */
    public static final String CACHE_DIR = "/MyHappyEmoji";
    /**
     * Holds either FLASH_MODE_OFF or FLASH_MODE_TORCH as set by changeOnOffFlash; the value only
     * reaches the hardware the next time camera parameters are applied.
     */
    private static String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    // set when both front and back cameras exist
    private static boolean haveBothCamera = false;
    /**
     * The one open camera; every release sets it to null, so null means closed, and many methods
     * branch on that.
     */
    private Camera camera;

    private SurfaceHolder holder = null;
    /**
     * Created in onCreate and again in startRecording when missing, because each stop path
     * releases it and sets it to null.
     */
    private MediaRecorder mediaRecorder;


    /**
     * startRecording only proceeds while this is true and isRecording is false; both stop methods
     * restore that pair.
     */
    private boolean isEndOfRecording = true;
    private boolean isRecording = false;
    private LinearLayout linearLayoutRecordDone;
    /**
     * Clip length in seconds; initRecorder multiplies it by 1000, so 5 gives a 5000 ms maximum
     * duration.
     */
    private int videoTime = 5;
    /**
     * Set to a new file path by each initRecorder call, then read by playback, deleteVideo and
     * uploadVideoToUrl.
     */
    private String videoPath;
    private CustomVideoView videoView;
    /**
     * Used as the sender id of outgoing messages and as the prefix of their ids.
     */
    private String myXmppName = "";
    /**
     * The message recipient: the first entry of the contact array passed in the intent.
     */
    private Contact contact;
    private SensorManager mSensorManager;
    private Sensor mRotationSensor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_emoji);
        // register is only called when this instance is not yet subscribed, so a second call
        // cannot register it twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        myXmppName = SharePreferencesFunctions.getXmppUserNameToSharePreferences(this).getXmppUserName();
        String contactArrayString = getIntent().getStringExtra("contactJSONArray");
        // Only the first contact is used; an empty array would make get(0) throw and stop
        // creation.
        this.contact = JsonParser.simpleContactArrayFromJson(contactArrayString).get(0);
        // Any exception while looking up or registering the rotation sensor is printed and
        // creation continues without it.
        try {
            // Get an instance of the SensorManager
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

            // initialize your android device sensor capabilities
            mRotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            mSensorManager.registerListener(TakeEmojiActivity.this, mRotationSensor, SensorManager.SENSOR_DELAY_NORMAL);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        createDirIfNotExists();
        videoView = (CustomVideoView) findViewById(R.id.cameraViewFragmentCustomVideoView);
        // holder is still null at this point, so this preview has no display; surfaceCreated later
        // reopens the camera with the real holder.
        initCameraPreview();
        holder = videoView.getSurfaceHolder();
        holder.addCallback(this);
        // Created here so the first recording can reuse it; later recordings recreate it in
        // startRecording.
        mediaRecorder = new MediaRecorder();
        ((Button) findViewById(R.id.buttonRecord)).setOnTouchListener(touchListener);
        linearLayoutRecordDone = (LinearLayout) findViewById(R.id.linearLayoutRecordDone);
        ((TextViewPlus) findViewById(R.id.textViewRetake)).setOnClickListener(textViewRetakeClick);
        ((TextViewPlus) findViewById(R.id.textViewSend)).setOnClickListener(textViewSendClick);
        ((ImageView) findViewById(R.id.imgViewCancel)).setOnClickListener(imgViewCancelClick);
    }

    /**
     * Either branch ends in startCameraPreview, which reopens the camera and attaches it to the
     * surface that now exists.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (camera != null) {
            Camera.Size size = getDeviceSpecificOptimalPreviewSize(this, camera);
            startCameraPreview();
        } else {
            stopCamera();
            initCameraPreview();
            startCameraPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        ;
    }

    /**
     * Releases the camera whenever the surface goes away so it is not held without a display.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        stopCamera();
    }

    /**
     * Frames arrive because startCameraPreview and initRecorder set this as the preview callback,
     * but they are ignored.
     */
    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public static String getFlashMode() {
        return flashMode;
    }

    /**
     * Changing the mode has no effect on an open camera until the preview is restarted.
     */
    public static void setFlashMode(String flashMode) {
        TakeEmojiActivity.flashMode = flashMode;
    }

    /**
     * Creates the folder if missing; the result of mkdirs is not checked.
     */
    private void createDirIfNotExists() {
        File folder = new File(CACHE_DIR);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * Like stopRecording, this stops the recorder so the file is finished, but it leaves the
     * camera closed.
     */
    private void customStopRecording() {

        // Does nothing unless a recording is running, so repeated calls are harmless.
        if (isRecording) {

            try {
                // stop throws when nothing valid was recorded, or when the maximum duration has
                // stopped the recorder already.
                mediaRecorder.stop();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
            // The camera is released before the recorder is reset; unlike stopRecording, no
            // preview is reopened afterwards.
            stopCamera();
            isRecording = false;
            isEndOfRecording = true;
            if (mediaRecorder != null) {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }

    /**
     * Always ends with a freshly opened camera: if none is open it picks one by isFrontOpened (or
     * the default when fewer than two exist), otherwise it closes the current one and reopens it
     * by id. It then applies the flash mode and preview size, locks the camera, attaches the
     * holder and starts the preview; any exception closes the camera and falls back to
     * initCameraPreview.
     */
    @SuppressWarnings("deprecation")
    private void startCameraPreview() {
        Log.d("CameraViewFragment", "startCameraPreview frontCameraId: " + frontCameraId + " backCameraId: " + backCameraId);
        try {
            if (camera == null) {
                if (Camera.getNumberOfCameras() >= 2) {
                    if (isFrontOpened) {
                        camera = Camera.open(frontCameraId);
                    } else {
                        camera = Camera.open(backCameraId);
                    }
                } else {
                    camera = Camera.open();
                }

                // Rotates the preview 90 degrees for the portrait layout.
                camera.setDisplayOrientation(90);
            } else {
                stopCamera();
                if (isFrontOpened) {
                    camera = Camera.open(frontCameraId);
                } else {
                    camera = Camera.open(backCameraId);
                }
                camera.setDisplayOrientation(90);
            }

            // If the helper returns null, setPreviewSize throws and control goes to the catch
            // block.
            Camera.Size size = getDeviceSpecificOptimalPreviewSize(this, camera);
            Camera.Parameters parameters;
            parameters = camera.getParameters();
            parameters.setFlashMode(flashMode);
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);
            camera.setPreviewCallback(this);
            // Re-locks the camera to this process, undoing any unlock left by a recording.
            camera.lock();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            stopCamera();
            initCameraPreview();
        }
    }

    /**
     * Picks the supported preview size closest to the screen height, preferring sizes
     * whose aspect ratio matches the screen; reopens the camera if it is null.
     */
    public Camera.Size getDeviceSpecificOptimalPreviewSize(Context context, Camera camera) {
        if (camera != null) {
            final double ASPECT_TOLERANCE = 0.1;
            Camera.Parameters parameters;
            parameters = camera.getParameters();
            List<Camera.Size> mSupportedPreviewSizes = parameters.getSupportedPreviewSizes();
            if (mSupportedPreviewSizes == null) {
                return null;
            }
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            Log.i(TAG, "screen==> width: " + width + "   height: " + height);
            final int targetHeight = height;
            // Screen height over width is compared with camera width over height because preview
            // sizes are listed in landscape order: a 1080x1920 screen gives 1.78, matching a
            // 1920x1080 size.
            double targetRatio = (double) height / width;
            Camera.Size optimalSize = null;
            double minDiff = Double.MAX_VALUE;
            for (Camera.Size size : mSupportedPreviewSizes) {
                double ratio = (double) size.width / size.height;
                // With a tolerance of 0.1 and target 1.78, 1280x720 (1.78) is kept and 640x480
                // (1.33) is skipped.
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
                // Among kept sizes, the one whose height is closest to the screen height wins;
                // with target 1920, a 1080-high size (diff 840) beats a 720-high one (diff 1200),
                // and the strict less-than keeps the first of any tie.
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
            // When no size is within the ratio tolerance, the search repeats on height alone over
            // every supported size.
            if (optimalSize == null) {
                minDiff = Double.MAX_VALUE;
                for (Camera.Size size : mSupportedPreviewSizes) {
                    if (Math.abs(size.height - targetHeight) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - targetHeight);
                    }
                }
            }
            Log.i(TAG, "optimal size==>> width: " + optimalSize.width + "   height: " + optimalSize.height);
            return optimalSize;
        } else {
            // With no camera, this reopens one as a side effect and still returns null.
            stopCamera();
            initCameraPreview();
            startCameraPreview();
            return null;
        }
    }

    /**
     * Scans every camera to record the front and back ids, then opens one by isFrontOpened,
     * attaches the holder and starts the preview. It sets no preview size or flash mode;
     * startCameraPreview does that. Exceptions are logged and the camera is closed.
     */
    @SuppressWarnings("deprecation")
    public void initCameraPreview() {
        try {
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                // When several cameras share a facing, the highest index wins because later
                // matches overwrite earlier ones.
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    backCameraId = i;
                } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontCameraId = i;
                }
            }
            Log.d("CameraViewFragment", "initCameraPreview frontCameraId: " + frontCameraId + " backCameraId: " + backCameraId + " front id: " + Camera.CameraInfo.CAMERA_FACING_FRONT + " back id: " + Camera.CameraInfo.CAMERA_FACING_BACK);
            if (backCameraId != -1 && frontCameraId != -1)
                haveBothCamera = true;

            if (Camera.getNumberOfCameras() >= 2) {
                // Any held camera is released first, because Camera.open throws while this process
                // already holds the device.
                releaseCameraAndPreview();
                if (isFrontOpened) {
                    camera = Camera.open(frontCameraId);
                    Log.d("CameraViewFragment", "initCameraPreview hide flash");
                } else {
                    camera = Camera.open(backCameraId);
                    Log.d("CameraViewFragment", "initCameraPreview show flash");
                }
            } else {
                releaseCameraAndPreview();
                camera = Camera.open();
                Log.d("CameraViewFragment", "initCameraPreview one camera show flash");
                // A single camera is treated as back-facing, so later reopen and recording paths
                // take the back branch.
                isFrontOpened = false;
            }
            Log.d("CameraViewFragment", "initCameraPreview is flash set");

            camera.setDisplayOrientation(90);
            camera.lock();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.d("CameraViewFragment", "initCameraPreview error: " + e.toString());
            stopCamera();
        }
    }

    /**
     * Returns whether the file was removed; the retake path ignores the result.
     */
    private boolean deleteVideo() {
        File videoFiles = new File(videoPath);
        return videoFiles.delete();
    }

    /**
     * Detaches the camera from the recorder before releasing it; unlike stopCamera it neither
     * stops the preview nor clears the callback.
     */
    public void releaseCameraAndPreview() {
        if (mediaRecorder != null) {
            mediaRecorder.setCamera(null);
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Clears the preview callback before release so no frame is delivered for a released camera;
     * does nothing when already closed.
     */
    private void stopCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    public void startRecording() {
        Log.d("CameraViewFragment", "startRecording isEndOfRecording: " + isEndOfRecording + " isRecording: " + isRecording);
        // Ignored while a recording is in progress, so repeated touch-downs do not restart it.
        if (isEndOfRecording && !isRecording) {
            if (mediaRecorder == null) {
                mediaRecorder = new MediaRecorder();
            }

            // The preview camera is closed first because initRecorder opens its own instance for
            // the recorder.
            stopCamera();
            initRecorder();
            prepareRecorder();

            // Set before start so the stop methods will act even if start throws.
            isRecording = true;
            mediaRecorder.start();
        }
    }

    /**
     * Opens and configures a camera for recording and sets up the recorder in the order
     * MediaRecorder requires: camera, audio and video sources, profile, output file, then limits
     * and listener. prepareRecorder must follow before start.
     */
    private void initRecorder() {
        if (camera == null) {
            Log.i(">>>>>>", "camera null");
        } else {
            camera.stopPreview();
            camera.unlock();
        }
        // The front branch opens the id equal to the CAMERA_FACING_FRONT constant; the back branch
        // uses Camera.open(), which opens the first back-facing camera.
        if (isFrontOpened) {
            if (camera != null) {
                camera.release();
            }
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        } else {
            if (camera != null) {
                camera.release();
            }
            camera = Camera.open();
        }

        // Preview size and flash are applied only on a back camera of a device reporting a flash;
        // the front camera keeps its default parameters.
        Camera.Size size = getDeviceSpecificOptimalPreviewSize(this, camera);
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && !isFrontOpened) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(flashMode);
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);
        }

        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        // Unlocking hands the camera to the recorder; setCamera below expects it unlocked.
        camera.unlock();

        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);

        // The profile comes from the front camera's id whenever one was found and otherwise from
        // the back camera's, whichever camera is recording.
        if (frontCameraId > -1) {
            CamcorderProfile profile = CamcorderProfile.get(frontCameraId, CamcorderProfile.QUALITY_HIGH);
            mediaRecorder.setProfile(profile);
        } else {
            CamcorderProfile profile = CamcorderProfile.get(backCameraId, CamcorderProfile.QUALITY_HIGH);
            mediaRecorder.setProfile(profile);
        }

        // mkdir creates only the last folder level, so the external storage root must already
        // exist.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdir();
        }
        // Each clip gets a unique name of the form emoji-<milliseconds>.mp4 inside that folder.
        videoPath = dir.getAbsolutePath() + "/emoji-" + (new Date().getTime()) + ".mp4";
        mediaRecorder.setOutputFile(videoPath);
        // When the limit is reached the recorder stops by itself and reports through
        // mediaRecorderOnInfoListener.
        mediaRecorder.setMaxDuration(videoTime * 1000);
        mediaRecorder.setOnInfoListener(mediaRecorderOnInfoListener);
    }

    /**
     * Writes a rotation hint into the file, 270 degrees for the front camera and 90 for the back,
     * so players show the clip upright; then binds the preview surface and prepares. A failed
     * prepare is only printed, so a later start may throw.
     */
    private void prepareRecorder() {
        if (isFrontOpened) {
            mediaRecorder.setOrientationHint(270);
        } else {
            mediaRecorder.setOrientationHint(90);
        }
        mediaRecorder.setPreviewDisplay(videoView.getSurfaceHolder().getSurface());
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same stop sequence as customStopRecording, but it reopens the live preview afterwards.
     */
    public void stopRecording() {
        if (isRecording) {

            try {
                mediaRecorder.stop();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
            stopCamera();

            isRecording = false;
            isEndOfRecording = true;
            if (mediaRecorder != null) {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
            initCameraPreview();
            startCameraPreview();
        }
    }


    /**
     * Reports a flash only when a camera is open, it has a current flash mode and it lists at
     * least one supported mode.
     */
    private boolean hasCameraFlash() {
        boolean hasFlash = false;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getFlashMode() != null) {
                List<String> supportedFlashModes = parameters.getSupportedFlashModes();
                if (supportedFlashModes != null && !supportedFlashModes.isEmpty()) {
                    hasFlash = true;
                }

            }
        }
        return hasFlash;
    }

    /**
     * The new facing is static, so it also applies to later instances of the activity.
     */
    public void switchCameraType() {
        isFrontOpened = !isFrontOpened;
        stopCamera();
        initCameraPreview();
        startCameraPreview();
    }

    public void changeOnOffFlash() {
        // == compares references; it matches because flashMode is only set here from these same
        // constants.
        if (getFlashMode() == Camera.Parameters.FLASH_MODE_OFF) {
            setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        // Reopens the camera so startCameraPreview applies the new flash mode.
        stopCamera();
        initCameraPreview();
        startCameraPreview();
    }

    /**
     * OnTouch listener
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Hold-to-record: touch down starts the preview and a recording, and release stops it,
        // hides the record button and shows the retake and send panel with play controls.
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            Log.d("TAG touch", "touch event: " + motionEvent.getAction());
            final ImageView imgPlay = (ImageView) findViewById(R.id.img_view_play);
            final ImageView imgPause = (ImageView) findViewById(R.id.img_view_pause);
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    imgPlay.setVisibility(View.GONE);
                    imgPause.setVisibility(View.GONE);
                    view.setPressed(true);

                    startCameraPreview();
                    startRecording();
                    break;
                case MotionEvent.ACTION_UP:
                    view.setPressed(false);
                    view.setVisibility(View.GONE);
                    linearLayoutRecordDone.setVisibility(View.VISIBLE);
                    // Leaves the camera closed; the live preview only comes back through the
                    // retake dialog.
                    customStopRecording();
                    final TextureVideoView txtTextureVideoView = (TextureVideoView) findViewById(R.id.video_view_emoji);
                    imgPlay.setVisibility(View.VISIBLE);
                    imgPause.setVisibility(View.GONE);

                    // Each play tap sets the current clip as the data source again; playback
                    // starts in onVideoPrepared, and onVideoEnd restores the play icon.
                    imgPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txtTextureVideoView.setDataSource(videoPath);
                            txtTextureVideoView.setVisibility(View.VISIBLE);
                            txtTextureVideoView.setListener(new TextureVideoView.MediaPlayerListener() {
                                @Override
                                public void onVideoPrepared() {
                                    imgPlay.setVisibility(View.GONE);
                                    imgPause.setVisibility(View.VISIBLE);
                                    txtTextureVideoView.play();
                                }

                                @Override
                                public void onVideoEnd() {
                                    txtTextureVideoView.stop();
                                    imgPlay.setVisibility(View.VISIBLE);
                                    imgPause.setVisibility(View.GONE);
                                }
                            });
                            videoView.requestFocus();
                        }
                    });

                    imgPause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txtTextureVideoView.pause();
                            imgPlay.setVisibility(View.VISIBLE);
                            imgPause.setVisibility(View.GONE);
                        }
                    });
                    break;
            }
            // Consuming every event, including ACTION_DOWN, is what lets this listener receive the
            // matching ACTION_UP.
            return true;
        }
    };

    private View.OnClickListener textViewRetakeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            retakeDialog();
        }
    };

    private View.OnClickListener textViewSendClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendDialog();
        }
    };

    private View.OnClickListener imgViewCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    /**
     * Reacts to any info event, not only the max-duration one, by ending the recording and showing
     * the same panel as a release; canFinish is only logged.
     */
    private MediaRecorder.OnInfoListener mediaRecorderOnInfoListener = new MediaRecorder.OnInfoListener() {
        private boolean canFinish = true;

        @Override
        public void onInfo(MediaRecorder mediaRecorder, int i, int time) {
            Log.d(TAG, "mediaRecorderOnInfoListener time: " + i + " canFinish: " + canFinish);
            ((Button)findViewById(R.id.buttonRecord)).setPressed(false);
            ((Button)findViewById(R.id.buttonRecord)).setVisibility(View.GONE);
            linearLayoutRecordDone.setVisibility(View.VISIBLE);
            customStopRecording();
        }
    };

    /**
     * Confirms a retake in a full-screen dialog; confirming hides the playback views, deletes the
     * clip, shows the record button again and reopens the preview. The recorder, released by the
     * stop, is recreated on the next recording.
     */
    private void retakeDialog() {
        final Dialog dialog = new Dialog(TakeEmojiActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.discard_dialog);
        ((TextViewPlus) dialog.findViewById(R.id.textViewTitle)).setText(getString(R.string.retake_question));

        ((ImageView) dialog.findViewById(R.id.imageViewCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ((ImageView) dialog.findViewById(R.id.imageViewDone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final ImageView imgPlay = (ImageView) findViewById(R.id.img_view_play);
                final ImageView imgPause = (ImageView) findViewById(R.id.img_view_pause);
                final TextureVideoView txtTextureVideoView = (TextureVideoView) findViewById(R.id.video_view_emoji);
                imgPlay.setVisibility(View.GONE);
                imgPause.setVisibility(View.GONE);
                txtTextureVideoView.setVisibility(View.GONE);
                deleteVideo();
                linearLayoutRecordDone.setVisibility(View.GONE);
                ((Button)findViewById(R.id.buttonRecord)).setVisibility(View.VISIBLE);
                startCameraPreview();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Confirming starts the upload; the message itself is sent later, when onEvent receives the
     * upload result.
     */
    private void sendDialog() {
        final Dialog dialog = new Dialog(TakeEmojiActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.discard_dialog);
        ((TextViewPlus) dialog.findViewById(R.id.textViewTitle)).setText(getString(R.string.are_you_sure));

        ((ImageView) dialog.findViewById(R.id.imageViewCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ((ImageView) dialog.findViewById(R.id.imageViewDone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadVideoToUrl();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void uploadVideoToUrl() {
        File file = new File(videoPath);
        Log.d("FILE LENGTH", file.length() + "  ");
        // File length is in bytes, and a file exactly at AppConfig.MEDIA_FILE_MAX_SIZE is still
        // uploaded.
        if (file.length() <= AppConfig.MEDIA_FILE_MAX_SIZE) {
            UploadMediaFile uploadMediaFile = new UploadMediaFile(this, videoPath, 610);
            uploadMediaFile.saveVideo();
        } else {
            Toast.makeText(this, getString(R.string.too_large_file), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * EventBus calls this by its onEvent name; only the video type is handled, and after sending
     * the message the activity finishes.
     */
    public void onEvent(final ChatMessageSendEvent chatMessageSendEvent) {
        if (chatMessageSendEvent != null) {
            switch (chatMessageSendEvent.getType()) {

                case AppConfig.CHAT_MESSAGE_SEND_VIDEO:
                    ChatMessage chatMessage = chatMessageSendEvent.getChatMessage();
                    chatMessage.setMessageType(AppConfig.MESSAGE_TYPE_VIDEO);
                    chatMessage.setSenderId(myXmppName);
                    chatMessage.setVideoUrl(chatMessageSendEvent.getChatMessage().getVideoUrl());
                    sendMessage(chatMessage);
                    finish();
                    break;
            }
        }
    }

    private void sendMessage(ChatMessage chatMessage) {
        // The time zone does not change the epoch milliseconds; dividing by 1000 gives whole
        // seconds.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        long time = calendar.getTimeInMillis() / 1000;
        // The id is the user name followed by the seconds, so "user1" at 1700000123 gives
        // "user11700000123"; two sends in the same second share an id.
        chatMessage.setId(myXmppName + time);
        chatMessage.setSentTime("" + time);
        String messageJSONBody = JsonParser.setMessageToJSON(chatMessage);
        Message message = new Message();
        message.setBody(messageJSONBody);
        message.setTo(contact.getXmppUserName());
        Log.d(TAG, "chat message " + chatMessage.toString() + " sender profile image " + this.contact.getXmppUserName());
        // The XMPP message is handed to EventBus for a subscriber to deliver, and the same content
        // also goes to the push API.
        EventBus.getDefault().post(message);
        ApiFunctionsForMessages.sendMessageForPushToApi(getApplicationContext(), contact.getXmppUserName(), chatMessage.getMessage(), chatMessage);
        // The toast is posted to the UI thread so it shows even when this runs on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TakeEmojiActivity.this, getString(R.string.emoji_sent_message), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Undoes the sensor and EventBus registrations made in onCreate; both are guarded so this
     * works even if one was never made.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public interface CameraViewResponseManager {
        public void response(int type);
    }
}
