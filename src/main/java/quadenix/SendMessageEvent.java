/*
 * Carries one ChatMessage as an event payload, fixed at construction.
 */
package quadenix;

import data.ChatMessage;

public class SendMessageEvent {

	 private ChatMessage message;

	public SendMessageEvent(ChatMessage chatMessage) {
		super();
		this.message = chatMessage;
	}
	public ChatMessage getMessage() {
		return message;
	}

}
