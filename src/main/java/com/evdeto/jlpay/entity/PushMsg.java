/*
 * Immutable notice record. createPerson is stored by the constructor but has no getter, so only
 * the id, type, title and text can be read.
 */
package com.evdeto.jlpay.entity;

/**
 * One notice or pushed message.
 */
public class PushMsg {

	private String messageId;
	private String messageType;
	private String messageTitle;
	private String messageText;
	private String createPerson;

	/**
	 * All five arguments are Strings in the order id, type, title, text, creator, so a swapped
	 * pair still compiles.
	 */
	public PushMsg(String messageId, String messageType, String messageTitle,
			String messageText, String createPerson) {
		this.messageId = messageId;
		this.messageType = messageType;
		this.messageTitle = messageTitle;
		this.messageText = messageText;
		this.createPerson = createPerson;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getMessageType() {
		return messageType;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public String getMessageText() {
		return messageText;
	}
}
