/*
 * Tests the history views, the combined table and the table opener against data files written by
 * ConfigFile and ConfigInstrument in a temporary folder. Before each test, two single-channel
 * instruments are registered, and each gets two rows stamped now. Instrument 1 also gets a file
 * dated three days back in its own folder. Panels are built on the JavaFX thread through
 * conDialogos, which answers the dialogs they open while the test thread polls. Private fields
 * such as grafico, contenedor and win are read by reflection through campo, and series values are
 * compared after sorting.
 */
package aplicacion;

import static org.junit.jupiter.api.Assertions.*;

import beldaLor.BarraProgreso2;
import beldaLor.BarraProgresoIndepemt;
import beldaLor.GraficoXY2;
import beldaLor.TablaDatos;
import beldaLor.extfx.scene.chart.DateAxis;
import comun.ChangeEventListener;
import comun.CsvFile;
import comun.Event;
import comun.PruebasFx;
import instrumento.ConfigInstrument;
import instrumento.DataInstrument;
import instrumento.DataInstrumentTypes.DataType;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.chart.Axis.TickMark;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuBar;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Historicos, tabla combinada y Abrir Tabla sobre archivos escritos por el propio programa. */
class HistoricosTest {

	// Los valores de un controlador y los que se almacenan, como los usa PanelPrincipal.
	static final DataType[] TIPOS = { DataType.ESTATUS, DataType.DECIMALES, DataType.PERIODO, DataType.VALOR,
			DataType.SP, DataType.POTENCIA_CONTROL, DataType.POTENCIA_ALARMA };
	/**
	 * Subset of TIPOS written to each data row, so a row is the date followed by three values, as
	 * in "hoy;10;50;5": value, set point and control power.
	 */
	static final DataType[] ALMACENAR = { DataType.VALOR, DataType.SP, DataType.POTENCIA_CONTROL };
	/**
	 * Format of the first column of every data row; the last test also uses it to parse the dates
	 * it feeds to the chart.
	 */
	static final SimpleDateFormat FILA = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
	/**
	 * Day prefix of data file names, so today's file for instrument 2 is that day followed by
	 * -_datos_2.csv.
	 */
	static final SimpleDateFormat DIA = new SimpleDateFormat("dd-MM-yy");

	/**
	 * JUnit gives each test a fresh folder, so every test starts from its own Default
	 * configuration and files.
	 */
	@TempDir
	Path dir;
	/**
	 * Rebuilt by instrumentos before every test; its list holds instrument 1 at index 0 and
	 * instrument 2 at index 1.
	 */
	ConfigFile config;
	String antes; // fecha de hace tres dias, "dd-MM-yy"

	/**
	 * Runs once for the class, because the JavaFX toolkit must be up before any panel or dialog is
	 * created.
	 */
	@BeforeAll
	static void iniciarFx() {
		// Cerrar el ultimo dialogo no debe terminar JavaFX.
		PruebasFx.iniciarFx();
	}

	/** Dos controladores de un canal, registrados y con datos como lo hace el programa. */
	@BeforeEach
	void instrumentos() {
		// The ini is named Default inside the temp folder; the first test shows the data files
		// landing under Datos-Default.ini/InstrumentoN.
		config = new ConfigFile(dir.resolve("Default").toString());
		// Ids 1 and 2, both on channel 1; setValoresAlmacenar is called right after each add,
		// before any row is written.
		for (int n = 1; n <= 2; n++) {
			config.newConfAdd("_datos_" + n, n, 1, TIPOS, ALMACENAR);
			config.setValoresAlmacenar(n);
		}
		// Both instruments get two rows at the current time, so each of today's series has exactly
		// two points, for example 20 and 21 for instrument 2.
		String hoy = FILA.format(new Date());
		config.getListConfs().get(0).addDataToFile(hoy + ";10;50;5");
		config.getListConfs().get(0).addDataToFile(hoy + ";11;50;5");
		config.getListConfs().get(1).addDataToFile(hoy + ";20;60;6");
		config.getListConfs().get(1).addDataToFile(hoy + ";21;60;6");
		// Otro dia del instrumento 1, en su carpeta y con su nombre.
		Date d = new Date(System.currentTimeMillis() - 3 * 86400000L);
		// Three days back is 3 * 86400000 = 259200000 ms; antes is that day as dd-MM-yy and
		// becomes the file name prefix.
		antes = DIA.format(d);
		// The older file goes in the same folder as today's file of instrument 1, so reading that
		// folder also picks up its value 5.
		File carpeta = config.getListConfs().get(0).getCsvFileInstrument().getFile().getParentFile();
		// A ConfigInstrument built only to write this file, with the same types as instrument 1;
		// its single row has value 5.
		new ConfigInstrument(new File(carpeta, antes + "-_datos_1").getPath(), TIPOS, ALMACENAR, 1, 1)
				.addDataToFile(FILA.format(d) + ";5;50;5");
	}

	/**
	 * Same as conDialogos with no start date and no answers, so every dialog opened meanwhile is
	 * accepted with OK.
	 */
	static <T> T enFx(Callable<T> c) throws Exception {
		return conDialogos(null, c);
	}

	/**
	 * Corre c en el hilo de JavaFX. Mientras tanto acepta cada dialogo que se abra (con fecha
	 * inicial ini, si la hay) y cierra las barras de progreso. Los dialogos sin fechas toman en
	 * orden las respuestas: el boton de ese texto, o ese valor de su lista y OK.
	 */
	@SuppressWarnings("unchecked")
	static <T> T conDialogos(LocalDate ini, Callable<T> c, String... respuestas) throws Exception {
		// Mutable copy, because answers are taken from the front as dialogs without a date picker
		// appear.
		List<String> r = new ArrayList<>(List.of(respuestas));
		// c runs on the FX thread while the loop below polls from the test thread.
		CompletableFuture<T> f = PruebasFx.pedirFx(c);
		// At most 100 rounds of 100 ms, about ten seconds; the loop ends early once c has
		// finished.
		for (int i = 0; i < 100 && !f.isDone(); i++) {
			Thread.sleep(100);
			// Each round queues one sweep of the open windows on the FX thread, where the dialogs
			// shown by c can be reached.
			Platform.runLater(() -> {
				// Iterates over a copy, because closing a window or firing a button changes
				// Window.getWindows() during the loop.
				for (Window w : new ArrayList<>(Window.getWindows())) {
					// Progress bar windows are closed rather than answered.
					if (w instanceof BarraProgresoIndepemt)
						((Stage) w).close();
					else if (w.getScene().getRoot() instanceof DialogPane p) {
						// When ini is set, the start date goes into the dialog's date picker
						// before the dialog is accepted.
						if (ini != null)
							((DatePicker) p.lookup(".date-picker")).setValue(ini);
						// OK is the default button; an answer may replace it below.
						ButtonType ok = ButtonType.OK;
						// Dialogs with a date picker never take an answer, so answers line up with
						// the other dialogs in the order they open.
						if (p.lookup(".date-picker") == null && !r.isEmpty()) {
							// One answer serves both as a button label and as a list entry: "SELEC
							// PROG" picks that button, and a file name is selected in the next
							// dialog's combo box.
							String s = r.remove(0);
							for (ButtonType b : p.getButtonTypes())
								if (b.getText().equals(s))
									ok = b;
							// When no button label matches, OK stays the button to fire, after the
							// answer is selected in the combo box.
							if (p.lookup(".combo-box") instanceof ComboBox<?> cb)
								((ComboBox<String>) cb).getSelectionModel().select(s);
						}
						((Button) p.lookupButton(ok)).fire();
					}
				}
			});
		}
		// Waits up to five more seconds for c's result; an exception thrown by c, or a timeout,
		// fails the test.
		return f.get(5, TimeUnit.SECONDS);
	}

	/**
	 * Reads a field declared on the object's own class (inherited fields are not found), bypassing
	 * access checks; the result is cast unchecked to whatever type the caller assigns.
	 */
	@SuppressWarnings("unchecked")
	static <T> T campo(Object o, String nombre) throws Exception {
		Field f = o.getClass().getDeclaredField(nombre);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/** Valores de la serie, ordenados: los archivos se leen en el orden que da la carpeta. */
	static List<Double> valores(GraficoXY2 g, String serie) {
		// A missing series gives null, which becomes an empty list, so a hidden series compares
		// equal to List.of().
		String[] v = g.getYValueSerie(serie);
		// Decimal commas become points before parsing, so "20,0" reads as 20.0; sorting removes
		// the dependence on file order.
		return v == null ? List.of() : Arrays.stream(v).map(s -> Double.valueOf(s.replace(',', '.'))).sorted().toList();
	}

	@Test
	void losArchivosDeDatosQuedanEnLaCarpetaDeCadaInstrumento() throws Exception {
		// Data of instrument 2 lives in Datos-Default.ini/Instrumento2 under the temp folder.
		File datos = dir.resolve("Datos-Default.ini").resolve("Instrumento2").toFile();
		String hoy = DIA.format(new Date());
		assertTrue(new File(datos, hoy + "-_datos_2.csv").isFile());
		assertEquals(datos.getAbsolutePath(), config.getRutaFileData(2));
		// Al volver a abrir el ini el nombre se lleva a la fecha de hoy sin perder su carpeta.
		ConfigFile otra = new ConfigFile(dir.resolve("Default").toString());
		// A second ConfigFile re-reads the same ini; its file for instrument 2 has today's name in
		// the same folder.
		assertEquals(new File(datos, hoy + "-_datos_2.csv"), otra.getListConfs().get(1).getCsvFileInstrument().getFile());
		// The program execution folder sits beside the data files, and its path ends with a
		// separator.
		assertEquals(new File(datos, "PROG-EXECUTE") + File.separator, otra.getListConfs().get(1).getRutaFileProgExecute());
	}

	@Test
	void csvFileLeeLasColumnasDeUnArchivoDelPrograma() throws Exception {
		// The semicolon is the column separator of the rows written in instrumentos.
		CsvFile csv = new CsvFile(";");
		String nombre = config.getListConfs().get(0).getCsvFileInstrument().getFile().getPath();
		// open takes the path without its .csv extension, hence the last four characters are cut
		// off.
		assertTrue(csv.open(nombre.substring(0, nombre.length() - 4)));
		// Fila 0 encabezado, fila 1 en blanco, los datos desde la fila 2.
		assertArrayEquals(new String[] { "Valor Medido 1", null, "10", "11" }, csv.readCol("Valor Medido 1"));
		// Estatus 1 has a column but no stored value, so its first data cell is a single space.
		assertEquals(" ", csv.readCol("Estatus 1")[2]);
		// A column that is not in the header gives null.
		assertNull(csv.readCol("Valor Medido 2"));
	}

	@Test
	void historicoDeUnInstrumentoMuestraSusDatosYSusControles() throws Exception {
		// Built for instrument 2; dialogs shown while loading are accepted with OK and progress
		// windows are closed.
		PanelHistoricoInstrument ph = conDialogos(null,
				() -> new PanelHistoricoInstrument(config, 2, new BarraProgreso2("", 1000)));
		GraficoXY2 g = campo(ph, "grafico");
		// Only instrument 2's two rows appear, none of instrument 1's.
		assertEquals(List.of(20.0, 21.0), valores(g, "Valor Medido 1"));
		assertEquals(List.of(60.0, 60.0), valores(g, "SetPoint 1"));
		enFx(() -> {
			BorderPane cont = campo(ph, "contenedor");
			// The first item of the first menu must be Imprimir.
			assertEquals("Imprimir", ((MenuBar) cont.getTop()).getMenus().get(0).getItems().get(0).getText());
			// Origen, Rango y Rango[min], en ese orden.
			List<TextField> tf = cont.lookupAll(".text-field").stream().map(n -> (TextField) n).toList();
			// The last two text fields are Rango and Rango[min], in that order.
			TextField rango = tf.get(tf.size() - 2), tiempo = tf.get(tf.size() - 1);
			String rangoAntes = rango.getText();
			// The value entered here is replaced by 36000.0, and the Rango field keeps its text.
			tiempo.setText("99999");
			assertEquals(rangoAntes, rango.getText());
			assertEquals("36000.0", tiempo.getText());
			// Las casillas de las series quitan y vuelven a poner la serie.
			CheckBox vm = (CheckBox) cont.lookupAll(".check-box").stream()
					.filter(n -> ((CheckBox) n).getText().equals("Valor Medido 1")).findFirst().get();
			// Firing the check box unticks it and empties the series; firing it again reloads both
			// points.
			vm.fire();
			assertEquals(List.of(), valores(g, "Valor Medido 1"));
			vm.fire();
			assertEquals(List.of(20.0, 21.0), valores(g, "Valor Medido 1"));
			return null;
		});
	}

	@Test
	void historicoRespetaLaFechaInicialElegida() throws Exception {
		// Without a start date, both files of instrument 1 are read, today's and the one from
		// three days back: 5, 10 and 11.
		PanelHistoricoInstrument todo = conDialogos(null,
				() -> new PanelHistoricoInstrument(config, 1, new BarraProgreso2("", 1000)));
		assertEquals(List.of(5.0, 10.0, 11.0), valores(campo(todo, "grafico"), "Valor Medido 1"));
		// With today as the start date, the older file's value 5 is left out.
		PanelHistoricoInstrument hoy = conDialogos(LocalDate.now(),
				() -> new PanelHistoricoInstrument(config, 1, new BarraProgreso2("", 1000)));
		assertEquals(List.of(10.0, 11.0), valores(campo(hoy, "grafico"), "Valor Medido 1"));
	}

	@Test
	void rangoDeTiempoConEnterRedibujaElEjeX() throws Exception {
		PanelHistoricoInstrument ph = conDialogos(null,
				() -> new PanelHistoricoInstrument(config, 1, new BarraProgreso2("", 1000)));
		GraficoXY2 g = campo(ph, "grafico");
		// The date axis whose bounds and tick marks are checked after the range is applied.
		DateAxis eje = (DateAxis) g.getLinearChart().getXAxis();
		// The panel's window is shown so the axis is laid out before its tick marks are read.
		enFx(() -> {
			((Stage) campo(ph, "win")).show();
			return null;
		});
		// Gives the FX thread time to lay out the shown window before the next step.
		Thread.sleep(300);
		enFx(() -> {
			List<Node> tf = new ArrayList<>(((BorderPane) campo(ph, "contenedor")).lookupAll(".text-field"));
			TextField tiempo = (TextField) tf.get(tf.size() - 1);
			tiempo.setText("60");
			// The 60-minute range is applied by a KEY_PRESSED Enter event on the field.
			tiempo.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
			return null;
		});
		Thread.sleep(300);
		enFx(() -> {
			// La primera hora desde el primer dato.
			assertEquals(g.getMinDate().getTime(), eje.getLowerBound().getTime());
			// 60 min * 60 s * 1000 ms = 3600000 between the bounds.
			assertEquals(3600000, eje.getUpperBound().getTime() - eje.getLowerBound().getTime());
			// Las marcas del eje se rehacen para la hora elegida, no quedan las de tres dias.
			for (TickMark<Date> t : eje.getTickMarks())
				assertTrue(eje.isValueOnAxis(t.getValue()), t.getValue() + " fuera de " + eje.getLowerBound());
			((Stage) campo(ph, "win")).close();
			return null;
		});
	}

	@Test
	void graficarHistoricosDaUnaSeriePorInstrumento() throws Exception {
		// Reads every instrument; each one gets a series named by its id.
		PanelHistoricos ph = conDialogos(null, () -> new PanelHistoricos(config, new BarraProgreso2("", 1000)));
		GraficoXY2 g = campo(ph, "grafico");
		// Instrument 1 contributes its older file as well, instrument 2 only today's rows.
		assertEquals(List.of(5.0, 10.0, 11.0), valores(g, "Valor Medido 1"));
		assertEquals(List.of(20.0, 21.0), valores(g, "Valor Medido 2"));
		assertTrue(enFx(() -> ((BorderPane) campo(ph, "contenedor")).getTop() instanceof MenuBar));
	}

	/**
	 * Row i is stamped 10:00:0i, so a third row in one table matches no row of a two-row table;
	 * the seconds field stays valid for up to ten values.
	 */
	static TablaDatos tabla(String... vm) {
		TablaDatos t = new TablaDatos(new String[] { "Fecha", "Valor Medido 1", "SetPoint 1", "Potencia Control 1" });
		for (int i = 0; i < vm.length; i++)
			t.setDatoTabla(new DataInstrument(new String[] { "01/02/2025 - 10:00:0" + i, vm[i], "50", "5" }, 4));
		return t;
	}

	/** Elige el Valor Medido de ambos instrumentos y pulsa Mostrar Tabla. */
	static TablaCombinada mostrar(PanelTablaCombinada pc) throws Exception {
		// Window of the combined table panel, whose check boxes list the stored values of both
		// instruments.
		Stage win = campo(pc, "win");
		// Indexes 0 and 3 are the Valor Medido boxes of the two instruments, which store three
		// values each.
		List<Node> cbs = new ArrayList<>(win.getScene().getRoot().lookupAll(".check-box"));
		((CheckBox) cbs.get(0)).setSelected(true);
		((CheckBox) cbs.get(3)).setSelected(true);
		((Button) win.getScene().getRoot().lookup(".button")).fire();
		// The combined table exists only after the button is pressed.
		return campo(pc, "tableComb");
	}

	@Test
	void tablaCombinadaJuntaLasFilasCompletasYSeCierraSola() throws Exception {
		List<ConfigInstrument> confs = config.getListConfs();
		// Tables are built on the FX thread; the first has three rows and the second two.
		List<TablaDatos> tablas = enFx(() -> List.of(tabla("10", "11", "12"), tabla("20", "21")));
		List<PanelTablaCombinada> lista = new ArrayList<>();
		// Como en PanelPrincipal, cada una entra en la lista al crearse.
		PanelTablaCombinada a = enFx(() -> new PanelTablaCombinada(confs, tablas, lista));
		// Each panel is added right after it is created, because closing its combined table
		// removes it from this list.
		lista.add(a);
		PanelTablaCombinada b = enFx(() -> new PanelTablaCombinada(confs, tablas, lista));
		lista.add(b);
		TablaCombinada ta = enFx(() -> mostrar(a));
		TablaCombinada tb = enFx(() -> mostrar(b));
		TablaDatos t = campo(ta, "tabla");
		// La tercera fila falta en el instrumento 2, asi que no entra.
		assertEquals(2, t.getSize());
		// Each combined row is the date followed by the chosen value of each instrument.
		assertArrayEquals(new String[] { "01/02/2025 - 10:00:00", "10", "20" }, t.getDatoTabla(0).getStrings());
		// Una fila nueva que llega desde el hilo de lectura.
		Thread h = new Thread(() -> a.addNewValues(new ArrayList<>(List.of(
				new DataInstrument(new String[] { "01/02/2025 - 10:00:09", "13", "50", "5" }, 4),
				new DataInstrument(new String[] { "01/02/2025 - 10:00:09", "22", "60", "6" }, 4)))));
		// addNewValues is called off the FX thread, with one value per instrument stamped at the
		// same time.
		h.start();
		// Reading the size through enFx places the check behind anything already queued on the FX
		// thread.
		h.join();
		assertEquals(3, (int) enFx(() -> t.getSize()));
		// The new row: 10:00:09, then 13 from instrument 1 and 22 from instrument 2.
		assertArrayEquals(new String[] { "01/02/2025 - 10:00:09", "13", "22" }, t.getDatoTabla(2).getStrings());
		enFx(() -> {
			// A close request on a table's window takes its panel out of the shared list: first a,
			// then b.
			ta.getVentana().fireEvent(new WindowEvent(ta.getVentana(), WindowEvent.WINDOW_CLOSE_REQUEST));
			assertEquals(List.of(b), lista);
			tb.getVentana().fireEvent(new WindowEvent(tb.getVentana(), WindowEvent.WINDOW_CLOSE_REQUEST));
			assertEquals(List.of(), lista);
			return null;
		});
	}

	@Test
	void abrirTablaLeeUnArchivoDelPrograma() throws Exception {
		// Today's file of instrument 1, opened the way Abrir Tabla opens it.
		File f = config.getListConfs().get(0).getCsvFileInstrument().getFile();
		GraficadorTablaDatos gtd = enFx(() -> new GraficadorTablaDatos(f));
		// Released on the first onEvento; onFinish does nothing here.
		CountDownLatch listo = new CountDownLatch(1);
		gtd.addListener(new ChangeEventListener<GraficadorTablaDatos>() {
			public void onEvento(Event<GraficadorTablaDatos> ev) {
				listo.countDown();
			}

			public void onFinish(Event<GraficadorTablaDatos> ev) {
			}
		});
		// GraficadorTablaDatos runs as a Runnable on its own thread and signals through the
		// listener.
		new Thread(gtd).start();
		// Waits at most ten seconds for the first event.
		assertTrue(listo.await(10, TimeUnit.SECONDS));
		TablaDatos t = gtd.getTabla();
		assertEquals(2, t.getSize());
		// Columns 4 to 7 of the first row hold the stored values 10, 50 and 5, followed by ERROR.
		assertEquals(List.of("10", "50", "5", "ERROR"), Arrays.asList(t.getDatoTabla(0).getStrings()).subList(4, 8));
		assertEquals(List.of(10.0, 11.0), valores(gtd.getGrafico(), "Valor Medido 1"));
		// Estatus 1 has no stored values, so its series is empty.
		assertEquals(List.of(), valores(gtd.getGrafico(), "Estatus 1"));
	}

	/** Escribe origen y rango (o el rango de tiempo) en los campos de abajo y pulsa Enter en el ultimo. */
	static void enterEn(Object panel, String... textos) throws Exception {
		// The last three text fields are Origen, Rango and Rango[min]; textos[i] goes to field
		// size - 3 + i, and null skips that field.
		List<Node> tf = new ArrayList<>(((BorderPane) campo(panel, "contenedor")).lookupAll(".text-field"));
		TextField ultimo = null;
		for (int i = 0; i < textos.length; i++)
			if (textos[i] != null)
				(ultimo = (TextField) tf.get(tf.size() - 3 + i)).setText(textos[i]);
		// Enter goes to the last field written, so at least one text must be non-null.
		ultimo.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
	}

	@Test
	void origenYRangoConEnterMuestranEsaParteDelEjeY() throws Exception {
		// Datos del instrumento 2 entre 0 y 60.
		PanelHistoricoInstrument ph = conDialogos(null,
				() -> new PanelHistoricoInstrument(config, 2, new BarraProgreso2("", 1000)));
		GraficoXY2 g = campo(ph, "grafico");
		enFx(() -> {
			// Origen 10 and Rango 20 show Y from 10 to 30, since the upper bound is the origin
			// plus the range.
			enterEn(ph, "10", "20");
			assertEquals(10, g.getMinYView(), 1e-9);
			assertEquals(30, g.getMaxYView(), 1e-9);
			return null;
		});
		// En Graficar (datos entre 0 y 21) lo mismo, y el rango de tiempo empieza en el primer dato.
		PanelHistoricos phs = conDialogos(null, () -> new PanelHistoricos(config, new BarraProgreso2("", 1000)));
		GraficoXY2 gs = campo(phs, "grafico");
		DateAxis eje = (DateAxis) gs.getLinearChart().getXAxis();
		enFx(() -> {
			// Same rule in PanelHistoricos: 10 + 5 = 15.
			enterEn(phs, "10", "5");
			assertEquals(10, gs.getMinYView(), 1e-9);
			assertEquals(15, gs.getMaxYView(), 1e-9);
			// Only the time range field is written, so Enter is pressed on Rango[min].
			enterEn(phs, null, null, "60");
			assertEquals(gs.getMinDate().getTime(), eje.getLowerBound().getTime());
			assertEquals(3600000, eje.getUpperBound().getTime() - eje.getLowerBound().getTime());
			return null;
		});
	}

	@Test
	void historicoDeUnProgramaGuardado() throws Exception {
		// Instrument 1 is marked as a programmer, after which the panel asks for SELEC PROG and
		// then a program file.
		ConfigInstrument c = config.getListConfs().get(0);
		c.setProgamador("Programador");
		// Saved programs are read from the program execution folder of instrument 1.
		File prog = new File(c.getRutaFileProgExecute());
		// A program file with a header and two rows: values 10 and 11, set point 50.
		Files.writeString(prog.toPath().resolve("Prog-01-02-25_1.csv"),
				"Fecha;Valor Medido 1;SetPoint 1\n01/02/2025 - 10:00:00;10;50\n01/02/2025 - 10:00:01;11;50\n");
		// Answers: SELEC PROG in the first dialog, then this file name in the next dialog's list.
		PanelHistoricoInstrument ph = conDialogos(null, () -> new PanelHistoricoInstrument(config, 1,
				new BarraProgreso2("", 1000)), "SELEC PROG", "Prog-01-02-25_1.csv");
		GraficoXY2 g = campo(ph, "grafico");
		assertEquals(List.of(10.0, 11.0), valores(g, "Valor Medido 1"));
		// Quitar y volver a marcar la serie la lee otra vez del mismo archivo.
		enFx(() -> {
			CheckBox vm = (CheckBox) ((BorderPane) campo(ph, "contenedor")).lookupAll(".check-box").stream()
					.filter(n -> ((CheckBox) n).getText().equals("Valor Medido 1")).findFirst().get();
			// Untick, then tick again.
			vm.fire();
			vm.fire();
			return null;
		});
		assertEquals(List.of(10.0, 11.0), valores(g, "Valor Medido 1"));
		assertEquals(List.of(50.0, 50.0), valores(g, "SetPoint 1"));
		// Un programa que no se puede leer no abre ventana.
		assertTrue(new File(prog, "Prog-roto.csv").mkdir());
		PanelHistoricoInstrument roto = conDialogos(null, () -> new PanelHistoricoInstrument(config, 1,
				new BarraProgreso2("", 1000)), "SELEC PROG", "Prog-roto.csv");
		// The panel is still constructed, but its win field stays null.
		assertNull(campo(roto, "win"));
	}

	@Test
	void graficarHistoricosSigueConElInstrumentoQueTieneElValor() throws Exception {
		// El instrumento 1 es un programador: guarda "SetPoint Calc 1" y no "SetPoint 1".
		DataType[] tiposPrg = { DataType.ESTATUS, DataType.DECIMALES, DataType.PERIODO, DataType.VALOR,
				DataType.SPRAM, DataType.POTENCIA_CONTROL, DataType.POTENCIA_ALARMA };
		// A separate Prg configuration in the same temp folder, with its own two instruments.
		ConfigFile cf = new ConfigFile(dir.resolve("Prg").toString());
		cf.newConfAdd("_prg_1", 1, 1, tiposPrg,
				new DataType[] { DataType.VALOR, DataType.SPRAM, DataType.POTENCIA_CONTROL });
		cf.newConfAdd("_prg_2", 2, 1, TIPOS, ALMACENAR);
		String hoy = FILA.format(new Date());
		// Rows built from "1" + n and "6" + n: instrument 1 gets 11;61;5 and instrument 2 gets
		// 12;62;5.
		for (int n = 1; n <= 2; n++) {
			cf.setValoresAlmacenar(n);
			cf.getListConfs().get(n - 1).addDataToFile(hoy + ";1" + n + ";6" + n + ";5");
		}
		// The answer picks the SetPoint value; instrument 1 does not store it, so only SetPoint 2
		// with 62 is drawn.
		PanelHistoricos ph = conDialogos(null, () -> new PanelHistoricos(cf, new BarraProgreso2("", 1000)), "SetPoint ");
		assertEquals(List.of(62.0), valores(campo(ph, "grafico"), "SetPoint 2"));
	}

	@Test
	void graficoDeUnaTablaAplicaOrigenEIntervaloDeSusDatos() throws Exception {
		// A chart with one series, built on the FX thread.
		GraficoXY2 g = enFx(() -> new GraficoXY2("Datos", "Valores", "Tiempo", new String[] { "Valor Medido 1" },
				null, true, true));
		enFx(() -> {
			// Two points from -5 to 30, thirty seconds apart.
			g.addValue("Valor Medido 1", FILA.parse("01/02/2025 - 10:00:00"), -5, true, true);
			g.addValue("Valor Medido 1", FILA.parse("01/02/2025 - 10:00:30"), 30, true, true);
			// The panel is built on the same chart and on a table holding the same two values.
			PanelGraficoInstrument pg = new PanelGraficoInstrument(null, null, "0", g, tabla("-5", "30"), true);
			((Button) campo(pg, "aplicarButton")).fire();
			// Applying fits the view to the data, from -5 to 30.
			assertEquals(-5, g.getMinYView(), 1e-9);
			assertEquals(30, g.getMaxYView(), 1e-9);
			// El deslizador vertical queda en el centro de lo que se ve.
			assertEquals(0.5, ((Slider) campo(g, "SliderY")).getValue(), 1e-9);
			return null;
		});
	}
}
