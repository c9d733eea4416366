/*
 * Carries a downloaded chat message together with the views that should show it, so the receiver
 * can update the matching audio or video row. The first two constructors fill the counter text and
 * the play and pause icons, and the second also fills an audio layout component. The third fills
 * the video frame and video view instead. Fields a constructor does not take stay null, so a
 * receiver must pick the views that match the type code.
 */
package data;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import view.CustomAudioRelativeLayoutComponent;

import widget.TextureVideoView;

public class FileDownloadCompletedEvent {

    /**
     * Integer code chosen by the sender; this class neither defines nor checks its values.
     */
    private int type;
    private ChatMessage chatMessage;
    private TextView txtViewCounter;
    /**
     * No constructor sets the seek bar; it is null until setSeekBar is called.
     */
    private SeekBar seekBar;
    private ImageView imgViewPlayAudio;
    private ImageView imgViewPauseAudio;
    private FrameLayout layoutVideoFrameView;
    private TextureVideoView videoView;
    private CustomAudioRelativeLayoutComponent relativeLayoutComponent;

    /**
     * Passed unchanged through every constructor; the class gives it no meaning of its own.
     */
    private int currentPlayingElement;

    /**
     * Audio form without a layout component: relativeLayoutComponent, seekBar,
     * layoutVideoFrameView and videoView stay null.
     */
    public FileDownloadCompletedEvent(int type,
                                      ChatMessage chatMessage, TextView txtViewCounter,
                                      ImageView imgViewPlayAudio, ImageView imgViewPauseAudio,
                                      int currentPlayingElement) {
        this.chatMessage = chatMessage;
        this.type = type;
        this.txtViewCounter = txtViewCounter;
        this.imgViewPlayAudio = imgViewPlayAudio;
        this.imgViewPauseAudio = imgViewPauseAudio;
        this.currentPlayingElement = currentPlayingElement;
    }

    /**
     * Same as the audio form above but also stores the audio layout component; only seekBar and
     * the two video fields stay null.
     */
    public FileDownloadCompletedEvent(int type,
                                      ChatMessage chatMessage, TextView txtViewCounter,
                                      ImageView imgViewPlayAudio, ImageView imgViewPauseAudio,
                                      CustomAudioRelativeLayoutComponent relativeLayoutComponent,
                                      int currentPlayingElement) {
        this.chatMessage = chatMessage;
        this.type = type;
        this.txtViewCounter = txtViewCounter;
        this.imgViewPlayAudio = imgViewPlayAudio;
        this.imgViewPauseAudio = imgViewPauseAudio;
        this.relativeLayoutComponent = relativeLayoutComponent;
        this.currentPlayingElement = currentPlayingElement;
    }

    /**
     * Video form: only the frame layout and video view are set beside the message, type and
     * currentPlayingElement, so the counter text and every audio view stay null.
     */
    public FileDownloadCompletedEvent(int type, ChatMessage chatMessage,
                                      FrameLayout layoutVideoFrameView,
                                      TextureVideoView videoView,
                                      int currentPlayingElement) {
        this.chatMessage = chatMessage;
        this.type = type;
        this.layoutVideoFrameView = layoutVideoFrameView;
        this.currentPlayingElement = currentPlayingElement;
        this.videoView = videoView;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public TextView getTxtViewCounter() {
        return txtViewCounter;
    }

    public void setTxtViewCounter(TextView txtViewCounter) {
        this.txtViewCounter = txtViewCounter;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public ImageView getImgViewPlayAudio() {
        return imgViewPlayAudio;
    }

    public void setImgViewPlayAudio(ImageView imgViewPlayAudio) {
        this.imgViewPlayAudio = imgViewPlayAudio;
    }

    public ImageView getImgViewPauseAudio() {
        return imgViewPauseAudio;
    }

    public void setImgViewPauseAudio(ImageView imgViewPauseAudio) {
        this.imgViewPauseAudio = imgViewPauseAudio;
    }

    public int getCurrentPlayingElement() {
        return currentPlayingElement;
    }

    public void setCurrentPlayingElement(int currentPlayingElement) {
        this.currentPlayingElement = currentPlayingElement;
    }

    public FrameLayout getLayoutVideoFrameView() {
        return layoutVideoFrameView;
    }

    public void setLayoutVideoFrameView(FrameLayout layoutVideoFrameView) {
        this.layoutVideoFrameView = layoutVideoFrameView;
    }

    public TextureVideoView getVideoView() {
        return videoView;
    }

    public void setVideoView(TextureVideoView videoView) {
        this.videoView = videoView;
    }

    public CustomAudioRelativeLayoutComponent getRelativeLayoutComponent() {
        return relativeLayoutComponent;
    }

    public void setRelativeLayoutComponent(CustomAudioRelativeLayoutComponent relativeLayoutComponent) {
        this.relativeLayoutComponent = relativeLayoutComponent;
    }
}
