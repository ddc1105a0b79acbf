package beldaLor;

import static comun.PruebasFx.enFx;
import static comun.PruebasFx.iniciarFx;
import static org.junit.jupiter.api.Assertions.*;

import javafx.scene.Node;
import javafx.scene.chart.LineChart;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GraficoXYTest {

	@BeforeAll
	static void iniciar() {
		iniciarFx();
	}

	static boolean dentroDe(Node n, Node padre) {
		for (Node p = n; p != null; p = p.getParent())
			if (p == padre)
				return true;
		return false;
	}

	@Test
	void elGraficoConservaSuEjeXConCualquierTipo() throws Exception {
		for (GraficoXY.EjeXType tipo : GraficoXY.EjeXType.values()) {
			GraficoXY g = enFx(() -> new GraficoXY("t", "y", "x", new String[] { "A" }, tipo));
			LineChart<?, ?> base = (LineChart<?, ?>) g.getLinearChart();
			assertTrue(enFx(() -> dentroDe(base.getXAxis(), base)), tipo + ": the X axis left the chart");
		}
	}
}
