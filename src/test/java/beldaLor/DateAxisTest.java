/*
 * Checks the DateAxis of GraficoXY2 after real layout. With fixed bounds it checks the pixel
 * mapping and its inverse, and that tick marks fall on whole minutes with labels from the set
 * formatter. With auto range it checks the span of the data, that later fixed bounds override it,
 * and that resetEjeX restarts the extremes. Every check runs inside enFx on the JavaFX thread and
 * fails the test if it throws or does not finish within 10 seconds.
 */
package beldaLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import beldaLor.extfx.scene.chart.DateAxis;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.chart.Axis.TickMark;
import javafx.scene.text.Text;

class DateAxisTest {

	/**
	 * Milliseconds in a minute; every time below is T0 plus whole minutes.
	 */
	private static final long MIN = 60000;
	// 10:00:00 local time on a fixed day
	private static final long T0 = LocalDateTime.of(2024, 3, 5, 10, 0).atZone(ZoneId.systemDefault()).toInstant()
			.toEpochMilli();

	@BeforeAll
	static void startFx() {
		// Starts the toolkit once; the IllegalStateException that Platform.startup throws when the
		// toolkit already runs, as after another test class, is ignored.
		try {
			Platform.startup(() -> {
			});
		} catch (IllegalStateException yaIniciado) {
		}
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so a step can call code that declares
	 * Exception.
	 */
	private interface Paso {
		void run() throws Exception;
	}

	/**
	 * Assertion failures on the JavaFX thread are caught and carried back in the array to be
	 * rethrown here; an Error other than AssertionError skips countDown, so the await times out
	 * and the assertTrue fails.
	 */
	private static void enFx(Paso paso) throws Exception {
		Exception[] error = new Exception[1];
		CountDownLatch latch = new CountDownLatch(1);
		Platform.runLater(() -> {
			try {
				paso.run();
			} catch (Exception | AssertionError e) {
				error[0] = e instanceof Exception ? (Exception) e : new Exception(e);
			}
			latch.countDown();
		});
		assertTrue(latch.await(10, TimeUnit.SECONDS));
		if (error[0] != null)
			throw error[0];
	}

	/**
	 * The chart is placed in a 900 by 500 scene, styled with CSS and laid out, so the axis has a
	 * width and ticks when it is returned.
	 */
	private static DateAxis ejeX(GraficoXY2 g) {
		new Scene(g, 900, 500);
		g.applyCss();
		g.resize(900, 500);
		g.layout();
		return (DateAxis) g.getLinearChart().getXAxis();
	}

	@Test
	void fixedBoundsMapDatesAndPixelsWithMinuteTicks() throws Exception {
		enFx(() -> {
			GraficoXY2 g = new GraficoXY2("t", "V", "Tiempo", new String[] { "A" }, null, false, true,
					new Date(T0), new Date(T0 + 10 * MIN));
			g.setFormatEjeX(new SimpleDateFormat("HH:mm"));
			DateAxis eje = ejeX(g);
			double w = eje.getWidth();
			assertTrue(w > 100);
			assertEquals(0, eje.getDisplayPosition(new Date(T0)), 1e-6);
			assertEquals(w / 2, eje.getDisplayPosition(new Date(T0 + 5 * MIN)), 1e-6);
			assertEquals(w, eje.getDisplayPosition(new Date(T0 + 10 * MIN)), 1e-6);
			// With bounds of T0 to T0+10 min the mapping is linear: 5 min maps to w/2, and w/4
			// maps back to T0+2.5 min, within one pixel's worth of time, 10*MIN/w ms.
			assertEquals(T0 + 5 * MIN / 2, eje.getValueForDisplay(w / 4).getTime(), 10 * MIN / w);
			// the zoom reads the dates under the pixels of the rectangle
			assertEquals(T0 + 3 * MIN, eje.getValueForDisplay(eje.getDisplayPosition(new Date(T0 + 3 * MIN))).getTime());
			// ticks on whole minutes, written with the formatter
			assertTrue(eje.getTickMarks().size() >= 3);
			// A tick's expected label is removed when a Text child of the axis shows it; anything
			// left means a label is missing or formatted differently.
			List<String> labels = new ArrayList<>();
			for (TickMark<Date> tick : eje.getTickMarks()) {
				long t = tick.getValue().getTime();
				assertEquals(0, (t - T0) % MIN);
				assertTrue(t >= T0 && t <= T0 + 10 * MIN);
				labels.add(new SimpleDateFormat("HH:mm").format(tick.getValue()));
			}
			for (Node n : eje.getChildrenUnmodifiable())
				if (n instanceof Text)
					labels.remove(((Text) n).getText());
			assertTrue(labels.isEmpty(), labels.toString());
		});
	}

	@Test
	void autoRangingSpansTheDataAndFixedBoundsStay() throws Exception {
		enFx(() -> {
			GraficoXY2 g = new GraficoXY2("t", "V", "Tiempo", new String[] { "A" }, null, false, true);
			// The values arrive out of order, yet the view must still run from the smallest time,
			// 2 min, to the largest, 47 min.
			g.addValue("A", new Date(T0 + 2 * MIN), 1, true, true);
			g.addValue("A", new Date(T0 + 47 * MIN), 3, true, true);
			g.addValue("A", new Date(T0 + 30 * MIN), 2, true, true);
			DateAxis eje = ejeX(g);
			assertEquals(T0 + 2 * MIN, g.getMinDateView().getTime());
			assertEquals(T0 + 47 * MIN, g.getMaxDateView().getTime());
			assertEquals(eje.getWidth(), eje.getDisplayPosition(new Date(T0 + 47 * MIN)), 1e-6);
			// Fixed bounds of 0 to 20 min must hold even after a value at 90 min, so 10 min sits
			// at half the width.
			g.setEjeXRango(new Date(T0), new Date(T0 + 20 * MIN));
			g.addValue("A", new Date(T0 + 90 * MIN), 4, true, true);
			g.layout();
			assertEquals(T0, g.getMinDateView().getTime());
			assertEquals(T0 + 20 * MIN, g.getMaxDateView().getTime());
			assertEquals(eje.getWidth() / 2, eje.getDisplayPosition(new Date(T0 + 10 * MIN)), 1e-6);
			// a new program preview starts its extremes again; later values leave the bounds set
			g.resetEjeX();
			g.addValue("A", new Date(T0 + 100 * MIN), 5, true, true);
			g.addValue("A", new Date(T0 + 110 * MIN), 5, true, true);
			// The bounds are taken from the data added so far, 100 to 110 min, so the value at 120
			// min falls outside the view.
			g.setEjeXAutoRangeSegunDatos();
			g.addValue("A", new Date(T0 + 120 * MIN), 5, true, true);
			assertEquals(T0 + 100 * MIN, g.getMinDateView().getTime());
			assertEquals(T0 + 110 * MIN, g.getMaxDateView().getTime());
		});
	}
}
