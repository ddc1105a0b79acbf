package beldaLor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import comun.ChangeEventListener;
import comun.EventosControl;
import instrumento.DataInstrument;
import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * Tabla de filas DataInstrument, una columna por nombre. Las filas se guardan tambien en una lista
 * propia que responde al momento desde cualquier hilo; lo que se muestra cambia en el hilo de JavaFX.
 */
public class TablaDatos extends TableView<DataInstrument> {

	private final List<DataInstrument> datos = Collections.synchronizedList(new ArrayList<DataInstrument>());
	private final EventosControl<TablaDatos> evento = new EventosControl<TablaDatos>(this, "Dato agregado");
	private volatile String[] nombres = new String[0];
	private volatile DataInstrument ultimo;

	public TablaDatos(String[] nombresColumnas) {
		addNewColumn(nombresColumnas);
	}

	private static void enFx(Runnable r) {
		if (Platform.isFxApplicationThread()) r.run();
		else Platform.runLater(r);
	}

	/** Copia de una celda que sigue a la propiedad de la fila, cambiando solo en el hilo de JavaFX. */
	private static class Espejo extends SimpleStringProperty implements ChangeListener<String> {
		Espejo(StringProperty origen) {
			super(origen.get());
			origen.addListener(new WeakChangeListener<String>(this));
		}

		public void changed(ObservableValue<? extends String> o, String anterior, String nuevo) {
			enFx(() -> set(nuevo));
		}
	}

	public void Editable(boolean editable) {
		enFx(() -> setEditable(editable));
	}

	public int getCantColumns() {
		return nombres.length;
	}

	public void setMinWidhtColumns(int columna, double ancho) {
		enFx(() -> getColumns().get(columna).setMinWidth(ancho));
	}

	public String[] getNameColum() {
		return nombres;
	}

	/** Agrega las columnas a continuacion de las que ya hay. */
	public void addNewColumn(String[] nuevas) {
		synchronized (datos) {
			final int primera = nombres.length;
			String[] todas = Arrays.copyOf(nombres, primera + nuevas.length);
			System.arraycopy(nuevas, 0, todas, primera, nuevas.length);
			nombres = todas;
			enFx(() -> {
				for (int i = 0; i < nuevas.length; i++) {
					final int col = primera + i;
					TableColumn<DataInstrument, String> columna = new TableColumn<DataInstrument, String>(nuevas[i]);
					// Una fila con menos valores que columnas deja vacias las que le faltan.
					columna.setCellValueFactory(c -> col < c.getValue().size() ? new Espejo(c.getValue().getProperty(col)) : null);
					getColumns().add(columna);
				}
			});
		}
	}

	public void eliminarColumnas() {
		synchronized (datos) {
			nombres = new String[0];
			enFx(() -> getColumns().clear());
		}
	}

	public void setDatoTabla(DataInstrument dato) {
		synchronized (datos) {
			datos.add(dato);
			ultimo = dato;
			enFx(() -> getItems().add(dato));
		}
		evento.setEvento();
	}

	public DataInstrument getLastDatoAdd() {
		return ultimo;
	}

	public int getSize() {
		return datos.size();
	}

	public DataInstrument getDatoTabla(int fila) {
		return datos.get(fila);
	}

	public void removeLastOne() {
		synchronized (datos) {
			if (datos.isEmpty()) return;
			DataInstrument dato = datos.remove(datos.size() - 1);
			enFx(() -> getItems().remove(dato));
		}
	}

	public void vaciar() {
		synchronized (datos) {
			datos.clear();
			enFx(() -> getItems().clear());
		}
	}

	public void addListenerEvento(ChangeEventListener<TablaDatos> listener) {
		evento.addEventListener(listener);
	}

	public void removeListenerEvento(ChangeEventListener<TablaDatos> listener) {
		evento.removeEventListener(listener);
	}
}
