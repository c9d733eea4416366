/*
 * Carries one chat message through the app as a mutable bean: text, type, sender details, sent
 * time and optional image, location, audio, video, group and join or leave data. Each of the three
 * constructors sets at most two fields and the rest are filled through setters, so any field a
 * caller never sets stays null, 0 or false. Only setGroupXmppName does more than store its value,
 * writing a log line first.
 */
package data;

import android.graphics.Bitmap;

import utils.Utils;

/**
 * Model class representing a message being displayed in the chat session.
 */
public class ChatMessage {
    /**
     * No constructor assigns the id, so a new message has a null id until setId runs.
     */
    private String id;

    /**
     * Message text
     */
    private String message;

    /**
     * Message type
     */
    private int messageType;

    /**
     * Absolute url of sender's profile image
     */
    private String senderProfileUrl;

    /**
     * Stored apart from message; no method here copies one into the other, so each must be set on
     * its own.
     */
    private String messageBody;

    /**
     * Sender Id, Can be phone number
     */
    private String senderId;

    private String senderName;

    /**
     * myHappyId and myHappyMessage are set only through their setters; the id reads 0 and the text
     * null until then.
     */
    private int myHappyId;

    private String myHappyMessage;
    /**
     * Sent time, must be displayed in proper format
     */
    private String sentTime;

    /**
     * The image, location and address fields are plain Strings set only through setters, and all
     * are null by default.
     */
    private String messageImageURL;

    private String messageLocation;
    private String messageAddress;

    /**
     * The audio and video pairs each keep a url and a path in separate fields; neither setter
     * fills in the other.
     */
    private String audioUrl;
    private String audioPath;

    private String videoUrl;
    private String videoPath;

    private int currentViewPosition;

    /**
     * A boxed Boolean, unlike isPlaying, so getHasSeekBar can return null; unboxing that result
     * into a boolean throws NullPointerException.
     */
    private Boolean hasSeekBar;
    private boolean isPlaying;
    /**
     * Holds a decoded Bitmap reference on the message itself, so every message kept in a list
     * keeps its bitmap reachable.
     */
    private Bitmap videoFileBitmap;

    /**
     * Joined and removed user names are separate fields; a message may carry either one, both or
     * neither.
     */
    private String joinedUserXmppName;
    private String removedUserXmppName;

    private int actionType;


    private String videoThumbnail;

    /**
     * An object reference with no default, so getMessageStatus returns null until it is set.
     */
    private MessageStatus messageStatus;

    private String groupXmppName;

    /**
     * public constructor
     */
    public ChatMessage() {
        // Empty Constructor,
    }

    /**
     * for creating text messages
     *
     * @param senderId
     * @param message
     */
    public ChatMessage(String senderId, String message) {
        // messageType keeps its int default of 0 in this constructor.
        this.senderId = senderId;
        this.message = message;
    }

    /**
     * @param senderId
     * @param messageType
     */
    public ChatMessage(String senderId, int messageType) {
        // message stays null here, unlike in the text constructor, so display code cannot count on
        // text being present for messages built this way.
        this.senderId = senderId;
        this.messageType = messageType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderProfileUrl() {
        return senderProfileUrl;
    }

    public void setSenderProfileUrl(String senderProfileUrl) {
        this.senderProfileUrl = senderProfileUrl;
    }

    public String getSentTime() {
        return sentTime;
    }

    public void setSentTime(String sentTime) {
        this.sentTime = sentTime;
    }

    public String getMessageImageURL() {
        return messageImageURL;
    }

    public void setMessageImageURL(String messageImageURL) {
        this.messageImageURL = messageImageURL;
    }

    public String getMessageLocation() {
        return messageLocation;
    }

    public void setMessageLocation(String messageLocation) {
        this.messageLocation = messageLocation;
    }

    public String getMessageAddress() {
        return messageAddress;
    }

    public void setMessageAddress(String messageAddress) {
        this.messageAddress = messageAddress;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getCurrentViewPosition() {
        return currentViewPosition;
    }

    public void setCurrentViewPosition(int currentViewPosition) {
        this.currentViewPosition = currentViewPosition;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public Boolean getHasSeekBar() {
        return hasSeekBar;
    }

    public void setHasSeekBar(Boolean hasSeekBar) {
        this.hasSeekBar = hasSeekBar;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public Bitmap getVideoFileBitmap() {
        return videoFileBitmap;
    }

    public void setVideoFileBitmap(Bitmap videoFileBitmap) {
        this.videoFileBitmap = videoFileBitmap;
    }

    public String getJoinedUserXmppName() {
        return joinedUserXmppName;
    }

    public void setJoinedUserXmppName(String joinedUserXmppName) {
        this.joinedUserXmppName = joinedUserXmppName;
    }

    public String getRemovedUserXmppName() {
        return removedUserXmppName;
    }

    public void setRemovedUserXmppName(String removedUserXmppName) {
        this.removedUserXmppName = removedUserXmppName;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(String videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }

    public MessageStatus getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(MessageStatus messageStatus) {
        this.messageStatus = messageStatus;
    }

    public String getGroupXmppName() {
        return groupXmppName;
    }

    public void setGroupXmppName(String groupXmppName) {
            // Logs the new name, or NULL when null is passed, before storing it; null is accepted
            // and stored as is.
            if(null != groupXmppName){
                Utils.Log("setGroupXmppName","G -> "+groupXmppName);
            }else{
                Utils.Log("setGroupXmppName", "NULL");
            }
            this.groupXmppName = groupXmppName;

    }

    public int getMyHappyId() {
        return myHappyId;
    }

    public void setMyHappyId(int myHappyId) {
        this.myHappyId = myHappyId;
    }

    public String getMyHappyMessage() {
        return myHappyMessage;
    }

    public void setMyHappyMessage(String myHappyMessage) {
        this.myHappyMessage = myHappyMessage;
    }

    /**
     * Prints only id, message, messageType, senderId, senderProfileUrl and messageImageURL; the
     * media, location, group and status fields are left out.
     */
    @Override
    public String toString() {
        return "ChatMessage{" +
                "id='" + id + '\'' +
                ", message='" + message + '\'' +
                ", messageType=" + messageType +
                ", senderId='" + senderId + '\'' +
                ", senderProfileUrl='" + senderProfileUrl + '\'' +
                ", messageImageURL='" + messageImageURL + '\'' +
                '}';
    }
}
