/*
 * Records microphone audio as AAC into an MPEG-4 file inside a directory on external storage.
 * startRecording builds a time-stamped file name, configures a new MediaRecorder and starts it.
 * stopRecording finishes and releases the recorder and keeps the file, while cancelRecording
 * releases it and deletes the file. The path is held in a static field, so all instances share it,
 * and it stays readable through getFileName after recording ends until setFileName replaces it.
 */
package utils;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyAudioRecorder {
    private MediaRecorder mRecorder = null;
    /**
     * Static, so starting a recording in one instance changes the name every instance reports.
     */
    private static String mFileName = null;

    private static final String LOG_TAG = "AudioRecordTest";
    /**
     * True only between a successful start and the next stop or cancel; a failed prepare leaves it
     * false.
     */
    private boolean isRecording;
    private Activity mActivity;

    public MyAudioRecorder(Activity activity){
        Log.d("BUILD SKD", "" + Build.VERSION.SDK_INT);
        this.mActivity = activity;
        isRecording = false;
    }


    private void createNewFile(){
        File f = new File(Environment
                .getExternalStorageDirectory()
                + File.separator
                + AppConfig.FILE_DIR_NAME);

        if(!f.exists()){
            // mkdirs also creates any missing parent directories.
            f.mkdirs();
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyymmddhhmmss");
        String uniqueFileName = df.format(new Date());
        // The name is built from the formatted current time, so each start normally writes a new
        // file.
        mFileName = f.getPath()
                + File.separator
                + "audiorecordtest_" + uniqueFileName + ".mp4";

        Log.d("FILE_NAME", mFileName);

    }


    public int getMaxAmplituteToShow(){
        int mex_amplitude = 0;
        // 0 when no recorder is held, as after a start that failed.
        if (mRecorder != null)
            mex_amplitude = mRecorder.getMaxAmplitude();
        return mex_amplitude;
    }

    public void startRecording() {
        createNewFile();
        mRecorder = new MediaRecorder();

        Log.e(LOG_TAG,"start recording");

        // Each setter is called before prepare, as MediaRecorder requires. If prepare fails, start
        // is skipped and the recorder is released.
        mRecorder.setAudioSamplingRate(441000);
        mRecorder.setAudioEncodingBitRate(96000);
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setOutputFile(mFileName);

        try {
            mRecorder.prepare();
            mRecorder.start();
            isRecording = true;
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
            mRecorder.release();
            mRecorder = null;
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "prepare() failed");
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Expects a started recorder. After stopping, it deletes the file so no partial recording is
     * kept.
     */
    public void cancelRecording(){
        Log.e(LOG_TAG,"stop recording");
        isRecording = false;
        mRecorder.stop();
        mRecorder.release();
        File file = new File(mFileName);
        file.delete();

        isRecording = false;
        mRecorder = null;


    }

    /**
     * MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for example
     * when it is stopped right after starting; that exception is caught and logged here.
     */
    public void stopRecording() {
        Log.e(LOG_TAG,"stop recording");

        try {
            isRecording = false;
            // stop runs before reset, as MediaRecorder requires, then the recorder is released.
            mRecorder.stop();
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;

        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }

    }

    public void setFileName(String fileName){
        mFileName = fileName;
        Log.d("FILE_NAME","clear file name");
    }
    public String getFileName(){
        return mFileName;
    }

    public boolean isRecording() {
        return isRecording;
    }

}
