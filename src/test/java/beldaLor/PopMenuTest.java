/*
 * Checks PopMenu's text filters and result conversion without showing the dialog. Text is set in
 * its first text field on the JavaFX thread, and any exception a filter throws during setText is
 * collected rather than lost, so a rejected partial entry shows up as an extra list element.
 */
package beldaLor;

import static comun.PruebasFx.enFx;
import static comun.PruebasFx.iniciarFx;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextField;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PopMenuTest {

	@BeforeAll
	static void iniciar() {
		iniciarFx();
	}

	/** Escribe cada texto en el primer campo del diálogo; devuelve el texto final y los errores de sus filtros. */
	static List<Object> escribir(PopMenu menu, String... textos) throws Exception {
		return enFx(() -> {
			List<Object> errores = new ArrayList<>();
			Thread hilo = Thread.currentThread();
			Thread.UncaughtExceptionHandler previo = hilo.getUncaughtExceptionHandler();
			// JavaFX sends exceptions thrown by listeners to the current thread's uncaught
			// handler; swapping it in for the loop captures them, and finally restores the old
			// handler.
			hilo.setUncaughtExceptionHandler((t, e) -> errores.add(e));
			TextField campo = (TextField) menu.getDialogPane().lookup(".text-field");
			try {
				for (String t : textos)
					campo.setText(t);
			} finally {
				hilo.setUncaughtExceptionHandler(previo);
			}
			// The final text goes first, so a one-element result means no filter failed.
			errores.add(0, campo.getText());
			return errores;
		});
	}

	@Test
	void unCampoNumericoAceptaTextoAMedioEscribir() throws Exception {
		PopMenu menu = enFx(() -> new PopMenu("t", "s", null, List.of("a"), true));
		// Each partial step (empty, a lone minus, a trailing point) must be accepted without
		// error, ending at 12.5.
		assertEquals(List.of("12.5"), escribir(menu, "", "-", "5.", "12.5"));
	}

	@Test
	void elCampoDelDialogoConCasillasAceptaVacioOSoloElSigno() throws Exception {
		PopMenu menu = enFx(() -> new PopMenu("t", "s", new HashMap<>(), List.of("ID"), true, false));
		// Even with a range of 1 to 255, the empty field and a lone minus must pass.
		menu.setMaxVal(255);
		menu.setMinVal(1);
		assertEquals(List.of("-"), escribir(menu, "", "-"));
	}

	@Test
	void unaRespuestaTerminadaEnPuntoOComaSeCompletaConCeros() throws Exception {
		String[] respuestas = enFx(() -> {
			PopMenu menu = new PopMenu("t", "s", null, List.of("a", "b"), false);
			menu.setDecimales(2);
			menu.setStringInOutBox(new String[] { "25.", "3," });
			// Calling the result converter with OK builds the answers as if the dialog were
			// accepted; with two decimals, "25." and "3," become 25.00 and 3.00.
			return menu.getResultConverter().call(ButtonType.OK).getRespuestasInputs();
		});
		assertArrayEquals(new String[] { "25.00", "3.00" }, respuestas);
	}
}
