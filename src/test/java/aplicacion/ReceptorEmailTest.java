/*
 * Drives the main window end to end. A configuration with one instrument is written and named in
 * LastConfig.lini so that PanelPrincipal loads it. The window's serial connector is opened on the
 * port of an InstrumentoSimulado. A text mail is then sent to GreenMail and fetched by a
 * ReciverEmailPop that carries the window's own email listener. The test polls the instrument's
 * lower display until the new setpoint appears, and its finally block puts back the earlier
 * LastConfig.lini contents or deletes the file.
 */
package aplicacion;

import static comun.PruebasFx.*;
import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import email.ReciverEmailPop;

import instrumento.DataInstrumentTypes.DataType;
import instrumento.InstrumentoDigital;

import jalreVio.InstrumentoSimulado;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * A mailed "Cambiar SP" command, read by POP3 from GreenMail by the main window's ReceptorEmail and
 * written through its ConectorSerial to the instrument stand-in. The configuration is written to
 * DHSOFT4.0/ as "RETest"; it and LastConfig.lini are cleaned and restored afterwards.
 */
class ReceptorEmailTest {

	/**
	 * GreenMail serves SMTP and POP3 on its test ports, with one user account whose login and
	 * password let POP3 fetch the mail sent to it.
	 */
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP_POP3)
			.withConfiguration(GreenMailConfiguration.aConfig().withUser("dhsoft@localhost", "dhsoft@localhost", "dhsoft"));

	@Test
	void cambiarSpWritesTheSetpointOfTheInstrumentsChannel() throws Exception {
		File dir = new File("DHSOFT4.0").getAbsoluteFile();
		dir.mkdirs();
		Path last = new File(dir, "LastConfig.lini").toPath();
		// This is saved before anything is written, so the finally block can put the file back;
		// null means it did not exist, and it is deleted afterwards.
		String lastAntes = Files.exists(last) ? Files.readString(last) : null;
		String ini = new File(dir, "RETest").getPath();
		try (InstrumentoSimulado instrumento = new InstrumentoSimulado(1)) {
			iniciarFx();
			DataType[] tipos = { DataType.DECIMALES, DataType.VALOR, DataType.SP };
			ConfigFile cf = new ConfigFile(ini);
			// Adds one entry whose type list includes SP, so the instrument has a setpoint that
			// the mailed command can write; the same array is passed for both type arguments.
			cf.newConfAdd("_datos_1", 1, 2, tipos, tipos);
			cf.setValoresAlmacenar(1);
			// LastConfig.lini holds the path of the configuration to open, with .ini appended
			// here, so PanelPrincipal loads RETest when it is built below.
			Files.writeString(last, ini + ".ini\n");
			// The window is built and shown on the JavaFX thread, and enFx hands the panel back so
			// its private fields can be read by reflection.
			PanelPrincipal pp = enFx(() -> {
				Stage s = new Stage();
				PanelPrincipal p = new PanelPrincipal(s);
				s.setScene(new Scene(p, 1200, 600));
				s.show();
				return p;
			});
			ConectorSerial conector = (ConectorSerial) campo(PanelPrincipal.class, "comunicador");
			// The connection completes asynchronously, so the loop polls up to 200 times at 100
			// ms, 20 seconds in all, before asserting.
			conector.conectarse2(instrumento.puerto, 1);
			for (int i = 0; i < 200 && !conector.getIsConectado(); i++)
				Thread.sleep(100);
			assertTrue(conector.getIsConectado());

			// The subject holds the command text with its comma-separated arguments, and the body
			// is left empty.
			GreenMailUtil.sendTextEmail("dhsoft@localhost", "jefe@localhost", "Cambiar SP,0,25.5", "", ServerSetupTest.SMTP);
			ReciverEmailPop rep = new ReciverEmailPop();
			// The listener is an inner class of the window's ReceptorEmail, so it is created
			// through that instance; calling run directly fetches the mail on this thread.
			rep.addListeners(((ReceptorEmail) campo(pp, "recpEmail")).new listenerRecpEmail());
			rep.run();

			// The write restarts the reader, whose sweep shows the channel's setpoint.
			InstrumentoDigital display = ((List<InstrumentoDigital>) campo(pp, "listOfInstrument")).get(0);
			// Polls for up to 15 seconds, 150 reads at 100 ms, because the value shows only after
			// the reader's next sweep.
			for (int i = 0; i < 150 && !"25.5".equals(display.getValueDisInf()); i++)
				Thread.sleep(100);
			assertEquals("25.5", display.getValueDisInf());
			// Stops the reader, closes the port, then closes the window on the JavaFX thread, all
			// before the finally block restores the files.
			PanelPrincipal.DetenerLector();
			conector.desconectarse();
			Platform.runLater(() -> ((Stage) pp.getScene().getWindow()).close());
		} finally {
			if (lastAntes != null)
				Files.writeString(last, lastAntes);
			else
				Files.deleteIfExists(last);
			borrarPruebas("RETest");
		}
	}
}
