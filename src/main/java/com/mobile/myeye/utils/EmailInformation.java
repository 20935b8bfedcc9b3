/*
 * A plain holder that is filled through setters and read by whatever code sends the mail. No field
 * is checked, defaulted or required here, so every value starts as null.
 */
package com.mobile.myeye.utils;

/** One mail to send: the account it is sent from, sender and receiver, subject, text and an optional file to attach. */
public class EmailInformation {
	private String mUserName;
	private String mPassWord;
	/**
	 * Addresses are kept as given, with no format check, and the sender address need not match
	 * mUserName.
	 */
	private String mFromAddress;
	private String mToAddress;
	private String mSubject;
	private String mContent;
	/**
	 * Holds a path on the device, not the file's contents; the file is not checked to exist.
	 */
	private String mAttachFilePath;

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getPassWord() {
		return mPassWord;
	}

	public void setPassWord(String passWord) {
		mPassWord = passWord;
	}

	public String getFromAddress() {
		return mFromAddress;
	}

	public void setFromAddress(String fromAddress) {
		mFromAddress = fromAddress;
	}

	public String getToAddress() {
		return mToAddress;
	}

	public void setToAddress(String toAddress) {
		mToAddress = toAddress;
	}

	public String getSubject() {
		return mSubject;
	}

	public void setSubject(String subject) {
		mSubject = subject;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	/** The file to attach, or null for none. */
	public String getAttachFilePath() {
		return mAttachFilePath;
	}

	public void setAttachFilePath(String attachFilePath) {
		mAttachFilePath = attachFilePath;
	}
}
