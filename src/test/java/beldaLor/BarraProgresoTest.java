/*
 * Tests the progress widgets with real waits. BarraProgreso2 fills by itself over a set time, or
 * at once when terminar is called from another thread. BarraProgresoIndepemt blocks its caller for
 * its time while the JavaFX thread keeps serving events. PanelProgreso grows its label. Widget
 * nodes are read on the JavaFX thread through enFx.
 */
package beldaLor;

import static comun.PruebasFx.enFx;
import static comun.PruebasFx.iniciarFx;
import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicBoolean;
import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.StackPane;
import javafx.stage.WindowEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BarraProgresoTest {

	@BeforeAll
	static void iniciar() {
		iniciarFx();
	}

	/**
	 * The ProgressBar is taken as the third child, so a change in the widget's child order breaks
	 * this helper.
	 */
	static double progreso(BarraProgreso2 b) throws Exception {
		return enFx(() -> ((ProgressBar) b.getChildren().get(2)).getProgress());
	}

	@Test
	void barraTerminaSolaAlCumplirseElTiempo() throws Exception {
		BarraProgreso2 b = new BarraProgreso2("Iniciando...", 1000);
		// After 200 ms the bar must sit strictly between 0 and 1, and 1100 ms after start it must
		// be full, which leaves a margin over the set time.
		b.setTime(600);
		b.start();
		Thread.sleep(200);
		double p = progreso(b);
		assertTrue(p > 0 && p < 1, "a medio camino: " + p);
		Thread.sleep(900);
		assertEquals(1.0, progreso(b));
		assertEquals("100.00%", enFx(() -> ((Label) b.getChildren().get(3)).getText()));
	}

	@Test
	void barraTerminaAlMomentoConTerminar() throws Exception {
		BarraProgreso2 b = new BarraProgreso2("Conectando...", 60000);
		b.start();
		Thread.sleep(200);
		// With 60 s to run, 200 ms leaves the bar under 10 percent, so a full bar afterwards can
		// only come from terminar.
		assertTrue(progreso(b) < 0.1);
		// terminar is called off the JavaFX thread and joined, so the assert checks the bar right
		// after it returns.
		Thread hilo = new Thread(b::terminar);
		hilo.start();
		hilo.join();
		assertEquals(1.0, progreso(b));
	}

	@Test
	void ventanaVuelveTrasSuTiempoSinBloquearElHiloFx() throws Exception {
		AtomicBoolean corrio = new AtomicBoolean();
		long[] r = enFx(() -> {
			BarraProgresoIndepemt v = new BarraProgresoIndepemt("Graficando...", 800);
			// This task is posted while showBarraProgress waits; it can only run if the wait keeps
			// the JavaFX thread processing events, and corrio records that it did.
			new Thread(() -> Platform.runLater(() -> corrio.set(true))).start();
			long[] t = new long[1];
			v.addEventHandler(WindowEvent.WINDOW_SHOWN, e -> t[0] = System.currentTimeMillis());
			v.showBarraProgress();
			long t1 = System.currentTimeMillis();
			new BarraProgresoIndepemt("Iniciando...", 0).showBarraProgress();
			// Returns three values: the time from WINDOW_SHOWN to return, which must be 750 to
			// 1500 ms for an 800 ms bar; the duration of the zero-time call, which must be under
			// 200 ms; and 1 if the first window still shows, which must be 0.
			return new long[] { t1 - t[0], System.currentTimeMillis() - t1, v.isShowing() ? 1 : 0 };
		});
		assertTrue(r[0] >= 750 && r[0] < 1500, "espera " + r[0]);
		assertTrue(r[1] < 200, "sin tiempo vuelve al momento: " + r[1]);
		assertEquals(0, r[2]);
		assertTrue(corrio.get(), "el hilo de JavaFX siguio atendiendo mientras esperaba");
	}

	@Test
	void panelProgresoAgregaGuionesAlMostrarse() throws Exception {
		PanelProgreso p = enFx(() -> {
			PanelProgreso v = new PanelProgreso("Buscando ...");
			v.Mostrar();
			return v;
		});
		// After 1.5 s the label must end in a dash; the text is read before Terminar closes the
		// panel.
		Thread.sleep(1500);
		String texto = enFx(() -> ((Label) ((StackPane) p.getScene().getRoot()).getChildren().get(0)).getText());
		enFx(() -> {
			p.Terminar();
			return null;
		});
		assertTrue(texto.endsWith("-"), texto);
	}
}
