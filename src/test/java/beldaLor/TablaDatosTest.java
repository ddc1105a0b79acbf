/*
 * Checks that TablaDatos keeps its row model and the TableView items in step when rows are added
 * or removed, or columns rebuilt, from a non-JavaFX thread. Each added row must notify listeners
 * with the table as source, and a value changed on a row must reach its cell on the JavaFX thread.
 * Reads of the view go through enFx, so they run after any updates already queued there.
 */
package beldaLor;

import static comun.PruebasFx.enFx;
import static comun.PruebasFx.iniciarFx;
import static org.junit.jupiter.api.Assertions.*;

import comun.ChangeEventListener;
import comun.Event;
import instrumento.DataInstrument;
import java.util.ArrayList;
import java.util.List;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TablaDatosTest {

	@BeforeAll
	static void iniciar() {
		iniciarFx();
	}

	static DataInstrument fila(String fecha, String valor) {
		return new DataInstrument(new String[] { fecha, valor }, 2);
	}

	@Test
	void filasDesdeUnHiloSeCuentanDevuelvenAvisanYSeMuestran() throws Exception {
		TablaDatos tabla = new TablaDatos(new String[] { "Fecha", "Valor" });
		List<TablaDatos> fuentes = new ArrayList<>();
		tabla.addListenerEvento(new ChangeEventListener<TablaDatos>() {
			public void onEvento(Event<TablaDatos> ev) {
				fuentes.add(ev.getSource());
			}
			public void onFinish(Event<TablaDatos> ev) {
			}
		});
		DataInstrument[] filas = { fila("f1", "1"), fila("f2", "2"), fila("f3", "3") };
		// Rows are added from a plain thread, and getLastDatoAdd must return each row at once on
		// that same thread.
		Thread hilo = new Thread(() -> {
			for (DataInstrument f : filas) {
				tabla.setDatoTabla(f);
				assertSame(f, tabla.getLastDatoAdd());
			}
		});
		hilo.start();
		hilo.join();
		assertEquals(3, tabla.getSize());
		assertSame(filas[1], tabla.getDatoTabla(1));
		// One onEvento per row, each with the table as source.
		assertEquals(List.of(tabla, tabla, tabla), fuentes);
		// The view must hold the same rows in insertion order; the copy is taken on the JavaFX
		// thread.
		assertEquals(List.of(filas), enFx(() -> List.copyOf(tabla.getItems())));

		// Un valor cambiado desde otro hilo llega a la celda en el hilo de JavaFX.
		@SuppressWarnings("unchecked")
		ObservableValue<String> celda = enFx(() -> ((TableColumn<DataInstrument, String>) tabla.getColumns().get(1)).getCellObservableValue(0));
		// setString on the first row from another thread writes 99 into field 1, and the cell must
		// show it when read on the JavaFX thread.
		Thread escritor = new Thread(() -> tabla.getDatoTabla(0).setString("99", 1));
		escritor.start();
		escritor.join();
		assertEquals("99", enFx(celda::getValue));
	}

	@Test
	void quitarFilasMantieneModeloYVistaIguales() throws Exception {
		TablaDatos tabla = new TablaDatos(new String[] { "Fecha", "Valor" });
		// Removing from an empty table must not throw and must leave the table empty.
		tabla.removeLastOne();
		DataInstrument a = fila("f1", "1");
		tabla.setDatoTabla(a);
		tabla.setDatoTabla(fila("f2", "2"));
		tabla.removeLastOne();
		assertEquals(1, tabla.getSize());
		assertEquals(List.of(a), enFx(() -> List.copyOf(tabla.getItems())));
		// vaciar empties both the model count and the view.
		tabla.vaciar();
		assertEquals(0, tabla.getSize());
		assertEquals(0, (int) enFx(() -> tabla.getItems().size()));
	}

	@Test
	void reconstruirColumnasDejaFechaPrimera() throws Exception {
		TablaDatos tabla = new TablaDatos(new String[] { "Fecha", "Viejo" });
		tabla.setDatoTabla(fila("f1", "1"));
		tabla.vaciar();
		// Columns are removed only after the rows are emptied, then rebuilt with Fecha first and
		// two value columns; column 2 gets a minimum width of 150.
		tabla.eliminarColumnas();
		tabla.addNewColumn(new String[] { "Fecha", "A", "B" });
		tabla.setMinWidhtColumns(2, 150);
		assertArrayEquals(new String[] { "Fecha", "A", "B" }, tabla.getNameColum());
		assertEquals(3, tabla.getCantColumns());
		assertEquals(List.of("Fecha", "A", "B"), enFx(() -> tabla.getColumns().stream().map(c -> c.getText()).toList()));
		// Una fila mas corta que las columnas deja vacia la que falta.
		tabla.setDatoTabla(fila("f2", "2"));
		// The cell of the missing field has no observable value at all, so getCellObservableValue
		// returns null rather than an empty string.
		assertNull(enFx(() -> tabla.getColumns().get(2).getCellObservableValue(0)));
	}
}
