/*
 * Builds and sends one message on whatever thread runs it. run calls send, catches mail and
 * runtime failures, and always posts exactly one result to the handler. send takes the host and
 * port from SPUtil's settings and logs in with the user name and password from the
 * EmailInformation. The body is multipart: the text plus an optional file.
 */
package com.mobile.myeye.utils;

import android.os.Handler;
import android.util.Log;

import com.mobile.myeye.MyEyeApplication;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one mail over SMTP (run it on a thread of its own) and tells the handler: what 1 when it
 * was sent, what 0 when not. The mail server is the one the settings name: "smtp_host" and
 * "smtp_port" (by default the stand-in mail server on this machine, 127.0.0.1:2525).
 */
public class SendEmail implements Runnable {
	private static final String TAG = "SendEmail";
	public static final String DEFAULT_SMTP_HOST = "127.0.0.1";
	public static final int DEFAULT_SMTP_PORT = 2525;

	private final EmailInformation mInfo;
	private final Handler mHandler;

	public SendEmail(EmailInformation info, Handler handler) {
		mInfo = info;
		mHandler = handler;
	}

	@Override
	public void run() {
		// Stays false unless send returns without throwing, so any failure reports 0.
		boolean sent = false;
		try {
			send();
			sent = true;
		} catch (MessagingException | RuntimeException e) {
			Log.e(TAG, "mail not sent", e);
		}
		mHandler.sendEmptyMessage(sent ? 1 : 0);
	}

	private void send() throws MessagingException {
		SPUtil sp = SPUtil.getInstance(MyEyeApplication.getInstance());
		Properties props = new Properties();
		props.put("mail.smtp.host", sp.getSettingParam("smtp_host", DEFAULT_SMTP_HOST));
		// The port is stored as an int setting and handed over as text, so 2525 becomes "2525".
		props.put("mail.smtp.port", String.valueOf(sp.getSettingParam("smtp_port", DEFAULT_SMTP_PORT)));
		props.put("mail.smtp.auth", "true");
		// JavaMail reads both values in milliseconds: 15 s to connect and 30 s per read, so an
		// unresponsive server ends the run with a failure.
		props.put("mail.smtp.connectiontimeout", "15000");
		props.put("mail.smtp.timeout", "30000");
		// mail.smtp.auth set to true makes the transport log in, and it asks this authenticator
		// for the credentials.
		Session session = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(mInfo.getUserName(), mInfo.getPassWord());
			}
		});

		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(mInfo.getFromAddress()));
		message.setRecipient(Message.RecipientType.TO, new InternetAddress(mInfo.getToAddress()));
		// UTF-8 lets the subject and the text carry non-ASCII characters.
		message.setSubject(mInfo.getSubject(), "UTF-8");
		message.setSentDate(new Date());

		Multipart parts = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(mInfo.getContent(), "UTF-8");
		parts.addBodyPart(text);
		String attach = mInfo.getAttachFilePath();
		// A null path, or one that is not an existing regular file, is skipped without notice and
		// the mail goes out without an attachment.
		if (attach != null && new File(attach).isFile()) {
			MimeBodyPart file = new MimeBodyPart();
			try {
				file.attachFile(attach);
			} catch (java.io.IOException e) {
				// Wrapped so that run's catch handles the read failure and reports 0.
				throw new MessagingException("cannot attach " + attach, e);
			}
			parts.addBodyPart(file);
		}
		message.setContent(parts);
		Transport.send(message);
	}
}
