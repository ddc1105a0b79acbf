/*
 * Tests the layout of GraficoXY and GraficoXY2 on the JavaFX thread. The X axis must stay in the
 * chart's scene graph for every EjeXType. Extra Y axes are added as overlaid LineCharts in the
 * chart container. Y bounds moved by data from another thread must change on the JavaFX thread. A
 * new series must add a legend entry.
 */
package beldaLor;

import static comun.PruebasFx.campo;
import static comun.PruebasFx.enFx;
import static comun.PruebasFx.iniciarFx;
import static comun.PruebasFx.nodos;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GraficoXYTest {

	@BeforeAll
	static void iniciar() {
		iniciarFx();
	}

	/**
	 * Walks up the parent links starting at n itself, so the result is true when n is padre or
	 * sits anywhere below it.
	 */
	static boolean dentroDe(Node n, Node padre) {
		for (Node p = n; p != null; p = p.getParent())
			if (p == padre)
				return true;
		return false;
	}

	@Test
	void elGraficoConservaSuEjeXConCualquierTipo() throws Exception {
		// Each EjeXType constant builds its own chart, so a new constant is checked without
		// changing the test.
		for (GraficoXY.EjeXType tipo : GraficoXY.EjeXType.values()) {
			GraficoXY g = enFx(() -> new GraficoXY("t", "y", "x", new String[] { "A" }, tipo));
			LineChart<?, ?> base = (LineChart<?, ?>) g.getLinearChart();
			assertTrue(enFx(() -> dentroDe(base.getXAxis(), base)), tipo + ": the X axis left the chart");
		}
	}

	@Test
	void cadaEjeYExtraSeMuestraUnaVezSinQuitarElEjeXAlGrafico() throws Exception {
		GraficoXY g = enFx(() -> new GraficoXY("t", "y", "x", new String[] { "A" }, GraficoXY.EjeXType.NUMERIC));
		LineChart<?, ?> base = (LineChart<?, ?>) g.getLinearChart();
		enFx(() -> { g.addNewEjeY("B"); g.addNewEjeY("C"); return null; });
		List<String> ejesY = enFx(() -> {
			List<String> l = new ArrayList<>();
			// Every LineChart in g's subtree other than the base is an extra-axis chart, and their
			// Y labels must be B and C, in that order, once each.
			for (Node n : nodos(g, new ArrayList<>()))
				if (n instanceof LineChart<?, ?> c && c != base)
					l.add(c.getYAxis().getLabel());
			return l;
		});
		assertEquals(List.of("B", "C"), ejesY);
		assertTrue(enFx(() -> dentroDe(base, g) && dentroDe(base.getXAxis(), base)));
		// The container holds the base chart plus one chart per extra axis, three in all; at a
		// width of 800, two extra axes of 80 px each leave 640 for the base chart.
		assertEquals(3, enFx(() -> ((StackPane) campo(g, "chartContainer")).getChildren().size()));
		// El gráfico base cede 80 px por eje extra.
		assertEquals(640.0, (double) enFx(() -> { g.resize(800, 400); g.layout(); return base.getWidth(); }));
	}

	@Test
	void losLimitesDelEjeYCambianEnElHiloDeJavaFx() throws Exception {
		GraficoXY g = enFx(() -> new GraficoXY("t", "y", "x", new String[] { "A" }, GraficoXY.EjeXType.FECHA));
		NumberAxis eje = (NumberAxis) ((LineChart<?, ?>) g.getLinearChart()).getYAxis();
		List<Boolean> enHiloFx = new ArrayList<>();
		// For each upper-bound change, records whether it ran on the JavaFX thread.
		enFx(() -> { eje.upperBoundProperty().addListener(o -> enHiloFx.add(Platform.isFxApplicationThread())); return null; });
		// Because runLater tasks run in order, the enFx read after join sees any update that
		// addValue posted; the value 150 must move the bound to 160 through exactly one change.
		Thread datos = new Thread(() -> g.addValue("A", new Date(), 150));
		datos.start();
		datos.join();
		assertEquals(160.0, (double) enFx(eje::getUpperBound));
		assertEquals(List.of(true), enHiloFx);
	}

	@Test
	void unaSerieNuevaEntraEnLaLeyenda() throws Exception {
		GraficoXY2 g = enFx(() -> new GraficoXY2("t", "y", "x", new String[] { "A", "B" }, null, false, false));
		int entradas = enFx(() -> {
			g.addSerie("C");
			// The legend's first VBox holds an HBox of entries; two series at creation plus C make
			// three.
			return ((HBox) ((VBox) g.getLegend().getChildren().get(0)).getChildren().get(0)).getChildren().size();
		});
		assertEquals(3, entradas);
	}
}
