/*
 * The constructors only store the recipient, subject, body and optional file; run() reads the
 * account, builds and sends the message, records the outcome in isLastSendOk and fires the event.
 * getCuenta is shared with ReciverEmailPop, so both read the same account file.
 */
package email;

import comun.ChangeEventListener;
import comun.EventosControl;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Sends one mail by SMTP from the program's account in email.properties, with the file attached
 * when one is given, and then fires its event, sent or not.
 */
public class SenderEMail implements Runnable {

	private String to;
	private String subject;
	private String body;
	private File attachment;
	/**
	 * Overwritten by every run before the event fires, so a listener reads the outcome of the send
	 * that just ended.
	 */
	private boolean isLastSendOk = false;
	private EventosControl<SenderEMail> evento = new EventosControl<SenderEMail>(this, "Envio");

	public SenderEMail(String to, String subject, String body) {
		this(to, subject, body, null);
	}

	public SenderEMail(String to, String subject, String body, File attachment) {
		this.to = to;
		this.subject = subject;
		this.body = body;
		this.attachment = attachment;
	}

	/**
	 * The account file is read from the working directory, beside Direcciones.csv.
	 */
	static Properties getCuenta() throws IOException {
		Properties cuenta = new Properties();
		// The stream is closed by try-with-resources; a missing file ends in an IOException that
		// run() catches.
		try (InputStream in = new FileInputStream("email.properties")) {
			cuenta.load(in);
		}
		return cuenta;
	}

	public void addListeners(ChangeEventListener<SenderEMail> listener) {
		evento.addEventListener(listener);
	}

	public boolean getIsLastSendOk() {
		return isLastSendOk;
	}

	@Override
	public void run() {
		try {
			Properties cuenta = getCuenta();
			MimeMessage msg = new MimeMessage(Session.getInstance(cuenta));
			msg.setFrom(new InternetAddress(cuenta.getProperty("mail.user")));
			// InternetAddress.parse takes a comma-separated list, so one string may name several
			// recipients.
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			msg.setSubject(subject);
			// Without a file the body is sent as plain text; with one, a multipart holds the text
			// part first and the file second.
			if (attachment == null) {
				msg.setText(body);
			} else {
				MimeBodyPart texto = new MimeBodyPart();
				texto.setText(body);
				MimeBodyPart adjunto = new MimeBodyPart();
				adjunto.attachFile(attachment);
				msg.setContent(new MimeMultipart(texto, adjunto));
			}
			// Passing user and password makes Transport authenticate with the account's own
			// credentials.
			Transport.send(msg, cuenta.getProperty("mail.user"), cuenta.getProperty("mail.password"));
			isLastSendOk = true;
		} catch (MessagingException | IOException e) {
			System.out.println(e.getMessage());
			isLastSendOk = false;
		}
		evento.setEvento();
	}
}
