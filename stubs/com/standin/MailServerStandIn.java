/*
 * Stand-in for the mail server the app's feedback mail goes to (SMTP). A plain SMTP server on
 * 127.0.0.1 (port 2525 unless given) that takes any sender, receiver and login, and keeps each
 * mail it receives as a file a user can open: target/standin-mail/<time>-<n>.eml (unless another
 * folder is given), with one line per mail (time, from, to, subject, file) added to inbox.txt
 * there. The app reaches it through the "smtp_host" and "smtp_port" settings (by default this
 * server). Start: java stubs/com/standin/MailServerStandIn.java [port] [folder]
 */
package com.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class MailServerStandIn {
	private final File mFolder;
	private final AtomicInteger mCount = new AtomicInteger();

	MailServerStandIn(File folder) {
		mFolder = folder;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 2525;
		File folder = new File(args.length > 1 ? args[1] : "target/standin-mail");
		folder.mkdirs();
		MailServerStandIn server = new MailServerStandIn(folder);
		try (ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
			System.out.println("Mail server stand-in on 127.0.0.1:" + port + ", mail kept in " + folder.getAbsolutePath());
			while (true) {
				final Socket client = socket.accept();
				new Thread(() -> server.serve(client)).start();
			}
		}
	}

	/** One SMTP session: greeting, EHLO/HELO, AUTH, MAIL, RCPT, DATA (repeatable), QUIT. */
	void serve(Socket client) {
		try (Socket s = client;
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
			reply(out, "220 localhost stand-in SMTP ready");
			String from = "";
			List<String> to = new ArrayList<String>();
			String line;
			while ((line = in.readLine()) != null) {
				String cmd = line.length() >= 4 ? line.substring(0, 4).toUpperCase(Locale.ROOT) : line.toUpperCase(Locale.ROOT);
				if (cmd.equals("EHLO")) {
					reply(out, "250-localhost");
					reply(out, "250-AUTH PLAIN LOGIN");
					reply(out, "250-8BITMIME");
					reply(out, "250 OK");
				} else if (cmd.equals("HELO")) {
					reply(out, "250 localhost");
				} else if (cmd.equals("AUTH")) {
					String[] parts = line.split(" ");
					String mech = parts.length > 1 ? parts[1].toUpperCase(Locale.ROOT) : "";
					if (mech.equals("LOGIN")) {
						if (parts.length < 3) {
							reply(out, "334 VXNlcm5hbWU6");
							// The client's reply is read and never checked, so even the "*" that
							// cancels an AUTH exchange ends in success; a standard SMTP server
							// answers 501 to a cancel.
							in.readLine();
						}
						reply(out, "334 UGFzc3dvcmQ6");
						in.readLine();
						reply(out, "235 2.7.0 Authentication successful");
					} else if (mech.equals("PLAIN")) {
						if (parts.length < 3) {
							reply(out, "334 ");
							in.readLine();
						}
						reply(out, "235 2.7.0 Authentication successful");
					} else {
						reply(out, "504 Unrecognized authentication type");
					}
				} else if (cmd.equals("MAIL")) {
					// A MAIL sent mid-transaction just starts a new one, and RCPT is taken before
					// any MAIL; a standard SMTP server answers 503 to both.
					from = address(line);
					to.clear();
					reply(out, "250 OK");
				} else if (cmd.equals("RCPT")) {
					to.add(address(line));
					reply(out, "250 OK");
				} else if (cmd.equals("DATA")) {
					if (to.isEmpty()) {
						reply(out, "503 No recipients");
						continue;
					}
					reply(out, "354 End data with <CR><LF>.<CR><LF>");
					StringBuilder data = new StringBuilder();
					String subject = "";
					boolean inHeaders = true;
					while ((line = in.readLine()) != null && !line.equals(".")) {
						if (line.startsWith("..")) {
							line = line.substring(1);
						}
						if (inHeaders && line.isEmpty()) {
							inHeaders = false;
						} else if (inHeaders && line.regionMatches(true, 0, "Subject:", 0, 8)) {
							subject = line.substring(8).trim();
						}
						// Lines are kept exactly as received, with no Received trace header added,
						// which a standard SMTP server puts on each mail it accepts.
						data.append(line).append("\r\n");
					}
					// From and to stay set after the mail is kept, so a second DATA is taken for
					// the same recipients; a standard server clears the transaction after the
					// final dot and answers 503.
					File file = keep(from, to, subject, data.toString());
					reply(out, "250 OK kept as " + file.getName());
				} else if (cmd.equals("RSET")) {
					from = "";
					to.clear();
					reply(out, "250 OK");
				} else if (cmd.equals("NOOP")) {
					reply(out, "250 OK");
				} else if (cmd.equals("QUIT")) {
					reply(out, "221 Bye");
					break;
				} else {
					// VRFY, part of the minimum SMTP command set, also lands here with 502.
					reply(out, "502 Command not implemented");
				}
			}
		} catch (IOException e) {
			System.err.println("session ended: " + e);
		}
	}

	private static void reply(PrintWriter out, String text) {
		out.print(text + "\r\n");
		out.flush();
	}

	/** The address in "MAIL FROM:<a@b>" or "RCPT TO:<a@b>". */
	private static String address(String line) {
		int open = line.indexOf('<');
		int close = line.indexOf('>', open + 1);
		if (open >= 0 && close > open) {
			return line.substring(open + 1, close);
		}
		int colon = line.indexOf(':');
		return colon >= 0 ? line.substring(colon + 1).trim() : "";
	}

	/** Writes the mail as an .eml file and adds its line to inbox.txt. */
	synchronized File keep(String from, List<String> to, String subject, String data) throws IOException {
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ROOT).format(new Date());
		File file = new File(mFolder, time + "-" + mCount.incrementAndGet() + ".eml");
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(data.getBytes(StandardCharsets.UTF_8));
		}
		String entry = time + "\tfrom " + from + "\tto " + String.join(",", to) + "\t" + subject + "\t" + file.getName() + "\n";
		try (OutputStream out = new FileOutputStream(new File(mFolder, "inbox.txt"), true)) {
			out.write(entry.getBytes(StandardCharsets.UTF_8));
		}
		System.out.print("received: " + entry);
		return file;
	}
}
