package data;

/**
 * Result of a media upload: 600 image, 602 audio, 604 video, 601 error, with the message it
 * belongs to.
 */
public class ChatMessageSendEvent {

    private int type;
    private ChatMessage chatMessage;

    public ChatMessageSendEvent(int type, ChatMessage chatMessage) {
        this.type = type;
        this.chatMessage = chatMessage;
    }

    /**
     * One of 600, 602, 604 or 601. On 601 the message is the one whose upload failed.
     */
    public int getType() {
        return type;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }
}
