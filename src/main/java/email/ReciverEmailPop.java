package email;

import comun.ChangeEventListener;
import comun.EventosControl;

import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Store;

import java.io.IOException;
import java.util.Properties;

/**
 * Reads the program's mailbox by POP3 with the account in email.properties, keeps the subjects and
 * bodies, removes the messages so each command is acted on once, and fires its event.
 */
public class ReciverEmailPop implements Runnable {

	private String[] asuntosRecp = new String[0];
	private String[] mjsRecp = new String[0];
	private EventosControl<ReciverEmailPop> evento = new EventosControl<ReciverEmailPop>(this, "Recepcion");

	public ReciverEmailPop() {
	}

	public void addListeners(ChangeEventListener<ReciverEmailPop> listener) {
		evento.addEventListener(listener);
	}

	/**
	 * Empty, never null, when nothing was read.
	 */
	public String[] getAsuntosRecp() {
		return asuntosRecp;
	}

	public String[] getMjsRecp() {
		return mjsRecp;
	}

	@Override
	public void run() {
		try {
			Properties cuenta = SenderEMail.getCuenta();
			Store store = Session.getInstance(cuenta).getStore("pop3");
			store.connect(cuenta.getProperty("mail.user"), cuenta.getProperty("mail.password"));
			Folder inbox = store.getFolder("INBOX");
			inbox.open(Folder.READ_WRITE);
			Message[] mensajes = inbox.getMessages();
			String[] asuntos = new String[mensajes.length];
			String[] cuerpos = new String[mensajes.length];
			for (int i = 0; i < mensajes.length; i++) {
				asuntos[i] = mensajes[i].getSubject() == null ? "" : mensajes[i].getSubject();
				Object cuerpo = mensajes[i].getContent();
				cuerpos[i] = cuerpo instanceof String ? (String) cuerpo : "";
				mensajes[i].setFlag(Flags.Flag.DELETED, true);
			}
			// POP3 removes the messages marked as deleted when the folder is closed.
			inbox.close(true);
			store.close();
			asuntosRecp = asuntos;
			mjsRecp = cuerpos;
		} catch (MessagingException | IOException e) {
			System.out.println(e.getMessage());
		}
		evento.setEvento();
	}
}
