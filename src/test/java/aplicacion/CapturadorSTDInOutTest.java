/*
 * Two console tests: one shows a CapturadorSTDInOut, fires the keys of "hi" and Enter at its
 * TextArea and waits for the line in its writer; the other writes from a second thread through
 * CustomOutputStream and counts what the area holds.
 */
package aplicacion;

import static comun.PruebasFx.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;
import java.io.StringWriter;

import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/** A line typed in the console, ended with Enter, reaches the writer the console was made with. */
class CapturadorSTDInOutTest {

	@Test
	void typedLineGoesToTheWriter() throws Exception {
		iniciarFx();
		StringWriter escrito = new StringWriter();
		CapturadorSTDInOut consola = enFx(() -> new CapturadorSTDInOut(300, new PrintWriter(escrito)));
		try {
			enFx(() -> {
				Stage s = new Stage();
				s.setScene(new Scene(consola));
				s.show();
				TextArea area = (TextArea) consola.getChildren().get(0);
				area.requestFocus();
				for (String c : new String[] { "h", "i", "\n" }) {
					KeyCode k = c.equals("\n") ? KeyCode.ENTER : KeyCode.getKeyCode(c.toUpperCase());
					// Each character goes as a press carrying its key code and a typed event
					// carrying its text, as a real keystroke does.
					Event.fireEvent(area, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", k, false, false, false, false));
					Event.fireEvent(area, new KeyEvent(KeyEvent.KEY_TYPED, c, "", KeyCode.UNDEFINED, false, false, false, false));
				}
				return null;
			});
			// The line reaches the writer asynchronously, so this polls for up to five seconds.
			for (int i = 0; i < 50 && escrito.toString().isEmpty(); i++)
				Thread.sleep(100);
			assertEquals("hi", escrito.toString().trim());
		} finally {
			// Runs even when the assertion fails.
			consola.restaurarSystemOut();
		}
	}

	@Test
	void whatAnotherThreadPrintsReachesTheConsoleOnce() throws Exception {
		iniciarFx();
		TextArea area = new TextArea();
		CustomOutputStream salida = new CustomOutputStream(area);
		Thread escritor = new Thread(() -> {
			for (int i = 0; i < 20000; i++)
				salida.write('x');
		});
		escritor.start();
		escritor.join();
		// Returns once the FX thread has run every task queued before it.
		enFx(() -> null);
		((Thread) campo(salida, "hiloEsc")).join();
		assertEquals(20000, area.getLength());
	}
}
