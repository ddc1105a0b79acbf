/*
 * Runs EnviadorEmail, SenderEMail and ReciverEmailPop against an in-process GreenMail SMTP and
 * POP3 server and checks the mails it receives or hands back. The sending tests cover the test
 * mail of isConfOk, a table sent as a CSV attachment, and alarm mails chosen per instrument from
 * ConfEmail's modo, condicion and valor arrays. The receiving tests check that subjects and bodies
 * are read and that the box is emptied. A wrong password is checked on both the sending and the
 * receiving side.
 */
package email;

import static comun.PruebasFx.enFx;
import static comun.PruebasFx.iniciarFx;
import static org.junit.jupiter.api.Assertions.*;

import aplicacion.ConfEmail;
import aplicacion.ConfigFile;
import aplicacion.EnviadorEmail;

import beldaLor.TablaDatos;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import comun.ChangeEventListener;
import comun.Event;

import instrumento.DataInstrument;
import instrumento.InstrumentoDigital;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

/**
 * Mail jobs against GreenMail, listening where email.properties points, with its account.
 */
class EmailTest {

	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP_POP3)
			.withConfiguration(GreenMailConfiguration.aConfig().withUser("dhsoft@localhost", "dhsoft@localhost", "dhsoft"));

	/**
	 * Configuration for one instrument, with mails addressed to jefe@localhost; the sender seen in
	 * the tests is the GreenMail account dhsoft@localhost.
	 */
	static ConfEmail conf() {
		ConfEmail conf = new ConfEmail(1);
		conf.email = "jefe@localhost";
		return conf;
	}

	@Test
	void confOkMailsPrueba() throws Exception {
		// The return value is not checked; the test rests only on the mail that the call sends.
		new EnviadorEmail(conf(), new ArrayList<>(), new ArrayList<>()).isConfOk();
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		MimeMessage m = greenMail.getReceivedMessages()[0];
		assertEquals("DhSoft", m.getSubject());
		assertEquals("prueba", GreenMailUtil.getBody(m));
		assertEquals("jefe@localhost", m.getAllRecipients()[0].toString());
		assertEquals("dhsoft@localhost", m.getFrom()[0].toString());
	}

	@Test
	void tableGoesAsCsvAttachment() throws Exception {
		iniciarFx();
		TablaDatos tabla = new TablaDatos(new String[] { "Fecha", "Valor Medido 1" });
		tabla.setDatoTabla(new DataInstrument(new String[] { "10:00", "25.5" }, 2));
		new EnviadorEmail(conf(), new ArrayList<>(), Arrays.asList(tabla)).enviarTabla(0);
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		// The attachment is also written as a file in the working folder, and it is deleted as
		// soon as the mail arrives, before the checks that could fail.
		new File("tabla instrumento 1.csv").delete();
		MimeMultipart mp = (MimeMultipart) greenMail.getReceivedMessages()[0].getContent();
		assertEquals("ver tabla adjunta", GreenMailUtil.getBody(mp.getBodyPart(0)));
		assertEquals("tabla instrumento 1.csv", mp.getBodyPart(1).getFileName());
		// The header and the row are joined with ';' and the lines end in CRLF; trim drops
		// whatever line end follows the last row.
		assertEquals("Fecha;Valor Medido 1\r\n10:00;25.5", GreenMailUtil.getBody(mp.getBodyPart(1)).trim());
	}

	@Test
	void everyInstrumentInAlarmGetsItsMail() throws Exception {
		iniciarFx();
		List<InstrumentoDigital> inst = enFx(() -> List.of(new InstrumentoDigital("1", "C", false), new InstrumentoDigital("2", "C", false)));
		inst.get(0).setValueDisSup("35");
		inst.get(1).setValueDisInf("20");
		ConfEmail conf = new ConfEmail(conf(), 2);
		// Index 0 is instrument 1: its display sup of 35 is checked against 30, and instrument 2's
		// display inf of 20 against 40, so both are expected to alarm.
		conf.modo = new String[] { "5", "6" };
		conf.condicion = new String[] { "2", "0" };
		conf.valor = new String[] { "30", "40" };
		new EnviadorEmail(conf, inst, new ArrayList<>()).checkCondicionales();
		assertTrue(greenMail.waitForIncomingEmail(5000, 2));
		// The bodies are sorted before comparing, since the two mails may arrive in either order.
		assertEquals(List.of("El setpoint del instrumento2 es menor que 40", "La Indicacion del instrumento1 es mayor que 30"),
				Arrays.stream(greenMail.getReceivedMessages()).map(GreenMailUtil::getBody).sorted().toList());
	}

	@Test
	void receiveTakesSubjectsAndEmptiesBox() {
		GreenMailUtil.sendTextEmail("dhsoft@localhost", "jefe@localhost", "Cambiar SP,0,25.5", "uno", ServerSetupTest.SMTP);
		GreenMailUtil.sendTextEmail("dhsoft@localhost", "jefe@localhost", "Enviar Tabla,0", "dos", ServerSetupTest.SMTP);
		ReciverEmailPop r = new ReciverEmailPop();
		// run is called directly in this thread; a second receiver that then finds no subjects
		// shows that the first read removed the mails from the box.
		r.run();
		assertEquals(Arrays.asList("Cambiar SP,0,25.5", "Enviar Tabla,0"), Arrays.asList(r.getAsuntosRecp()));
		assertEquals("uno", r.getMjsRecp()[0].trim());
		ReciverEmailPop otra = new ReciverEmailPop();
		otra.run();
		assertEquals(0, otra.getAsuntosRecp().length);
	}

	@Test
	void wrongPasswordIsReported() throws Exception {
		greenMail.getUserManager().getUser("dhsoft@localhost").setPassword("otra");
		SenderEMail s = new SenderEMail("jefe@localhost", "DhSoft", "prueba");
		// Starts as true, so the test also fails if the listener is never called.
		boolean[] ok = { true };
		s.addListeners(new ChangeEventListener<SenderEMail>() {
			public void onEvento(Event<SenderEMail> ev) { ok[0] = ev.getSource().getIsLastSendOk(); }
			public void onFinish(Event<SenderEMail> ev) { }
		});
		s.run();
		assertFalse(ok[0]);
		assertEquals(0, greenMail.getReceivedMessages().length);
		// A mail is waiting, but with the same changed password the receiver comes back with no
		// subjects.
		GreenMailUtil.sendTextEmail("dhsoft@localhost", "jefe@localhost", "Enviar Tabla,0", "", ServerSetupTest.SMTP);
		ReciverEmailPop r = new ReciverEmailPop();
		r.run();
		assertEquals(0, r.getAsuntosRecp().length);
	}

	@Test
	void instrumentsAddedAfterTheEmailLinesKeepDefaults(@TempDir Path dir) throws Exception {
		ConfigFile file = new ConfigFile(dir.resolve("conf").toString());
		// Two instruments are declared, but each E line holds a single value; modo comes back with
		// "0" for the second instrument, and checkCondicionales must then run without throwing.
		Files.writeString(dir.resolve("conf.ini"), "Instrumentos;2\nEmail;jefe@localhost\nEclave;x\n"
				+ "Emodo;1\nEcondicion;0\nEvalor;0\nEtiempo;0\nEenable;1\n");
		ConfEmail conf = file.getConfEmail();
		assertEquals(Arrays.asList("1", "0"), Arrays.asList(conf.modo));
		new EnviadorEmail(conf, new ArrayList<>(), new ArrayList<>()).checkCondicionales();
	}

	@Test
	void anEmptyDisplayDoesNotStopTheOtherInstrumentsMail() throws Exception {
		iniciarFx();
		List<InstrumentoDigital> inst = enFx(() -> List.of(new InstrumentoDigital("1", "C", false), new InstrumentoDigital("2", "C", false)));
		// Instrument 1's display is never set, and that must not keep instrument 2's alarm mail
		// from going out.
		inst.get(1).setValueDisSup("35");
		ConfEmail conf = new ConfEmail(conf(), 2);
		conf.modo = new String[] { "5", "5" };
		conf.condicion = new String[] { "2", "2" };
		conf.valor = new String[] { "30", "30" };
		new EnviadorEmail(conf, inst, new ArrayList<>()).checkCondicionales();
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		assertEquals("La Indicacion del instrumento2 es mayor que 30", GreenMailUtil.getBody(greenMail.getReceivedMessages()[0]));
	}
}
