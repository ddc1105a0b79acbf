/*
 * Builds a window that charts the stored history of one configured instrument as time series and
 * lets the user pan, zoom, toggle series and print. The constructor works in order. It may first
 * offer a choice between a program-run file and continuous data. For continuous data it then shows
 * a date-range dialog bounded by the oldest daily file and today. It then loads the series into
 * the shared chart on a background task while the calling thread waits. Only after loading does it
 * build the check boxes, sliders and range fields, whose starting values come from the loaded
 * data. The chart, the selected date range and programaSelect are shared by the loaders and the
 * event handlers, and show() must be called to display the window.
 */
package aplicacion;

import comun.CsvFile;

import beldaLor.BarraProgreso2;
import beldaLor.BarraProgresoIndepemt;
import beldaLor.GraficoXY2;
import beldaLor.NewWin;

import instrumento.ConfigInstrument;
import instrumento.Direcciones;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.DateCell;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.transform.Scale;
import javafx.stage.Screen;
import javafx.stage.Window;
import javafx.util.Callback;

public class PanelHistoricoInstrument {

	/**
	 * Created as the very last step of the constructor, after the chart and all controls exist.
	 */
	private NewWin win;
	private GraficoXY2 grafico;

	private HBox leyenda;
	private VBox controles;

	/**
	 * Parses the eight-character date prefix of data file names and formats today's date as the
	 * first lower bound for the date pickers.
	 */
	private SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yy");
	private SimpleDateFormat format2 = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Parses the values of the "Fecha" column in daily and program files; a value in another
	 * layout throws ParseException, which is caught for the whole file.
	 */
	private SimpleDateFormat format3 = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
	/**
	 * Axis label formats: formatY when the range reaches a later year, formatH when it stays
	 * within one day, formatM otherwise; the choice is made in the constructor and again in
	 * addValue.
	 */
	private SimpleDateFormat formatY = new SimpleDateFormat("dd/MM/yy - HH:mm:ss");
	private SimpleDateFormat formatM = new SimpleDateFormat("dd/MM - HH:mm:ss");
	private SimpleDateFormat formatH = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Selected range shared by the date dialog, the file filter in addValue and addValues, and the
	 * default time span; a file counts when its prefix date lies between the two instants, both
	 * ends included.
	 */
	private ResulListenersDatePicker DateSelecMax = new ResulListenersDatePicker();
	private ResulListenersDatePicker DateSelecMin = new ResulListenersDatePicker();

	private BorderPane contenedor;

	/**
	 * Holds one end of the selected range as a Date, convertible to and from LocalDate.
	 */
	class ResulListenersDatePicker {

		private Date dateSelec = new Date();

		public ResulListenersDatePicker() {
		}

		public void setDate(LocalDate ldate) {
			// The calendar starts at the current instant and set() replaces only year, month and
			// day, so the stored Date keeps the current time of day; Calendar months are
			// zero-based, hence the minus one.
			Calendar cal = new GregorianCalendar();
			cal.set(ldate.getYear(), ldate.getMonthValue() - 1, ldate.getDayOfMonth());
			dateSelec = cal.getTime();
		}

		public void setDate(Date date) {
			dateSelec = date;
		}

		public Date getDate() {
			return dateSelec;
		}

		/**
		 * Drops the time of day; Calendar's zero-based month plus one gives the LocalDate month.
		 */
		public LocalDate getLocalDate() {
			Calendar cal1 = new GregorianCalendar();
			cal1.setTime(dateSelec);
			LocalDate date1 = LocalDate.of(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH) + 1,
					cal1.get(Calendar.DAY_OF_MONTH));
			return date1;
		}
	}

	/**
	 * Returns whichever of two "dd-MM-yy" strings is earlier; on a tie, or when either fails to
	 * parse, f1 comes back, so a running minimum keeps its value. For "10-02-24" and "03-02-24" it
	 * returns "03-02-24".
	 */
	private String getMinFecha(String f1, String f2) {
		try {
			Date d1 = format1.parse(f1);
			Date d2 = format1.parse(f2);
			if (d1.getTime() > d2.getTime())
				return f2;
			else
				return f1;
		} catch (ParseException e) {
			e.printStackTrace();
			return f1;
		}

	}

	/**
	 * Builds day cells that disable each day after tocmpmax or before tocmpmin, so the pickers
	 * offer only dates inside that window.
	 */
	private Callback<DatePicker, DateCell> getDayCellFactory(final LocalDate tocmpmax, final LocalDate tocmpmin) {

		final Callback<DatePicker, DateCell> dayCellFactory = new Callback<DatePicker, DateCell>() {
			@Override
			public DateCell call(final DatePicker datePicker) {
				return new DateCell() {
					@Override
					public void updateItem(LocalDate item, boolean empty) {
						super.updateItem(item, empty);

						if (item.isAfter(tocmpmax) || item.isBefore(tocmpmin)) {
							setDisable(true);
						}
					}
				};
			}
		};

		return dayCellFactory;

	}

	/**
	 * Carries the check box and its series index into each handler, since an anonymous handler
	 * made inside the loop cannot capture the changing loop variable i.
	 */
	abstract class ListenerCheck implements EventHandler<ActionEvent> {
		public CheckBox chb;
		public int index;

		public ListenerCheck(CheckBox c, int i) {
			chb = c;
			index = i;
		}
	}

	/**
	 * True only when the user picked a program file; from then on dir names that file rather than
	 * the data folder, and the loaders and check box handlers branch on it.
	 */
	private boolean programaSelect = false;
	// Name of the instrument's daily data files after their date, e.g. "-_datos_2.csv".
	private String sufijo;

	public PanelHistoricoInstrument(final ConfigFile fileOfConfig, int nroInstrument, BarraProgreso2 bestado) {
		// Manejador de direcciones que pueden ser leidas
		Direcciones manejadorAdress = new Direcciones();
		Calendar cal1 = new GregorianCalendar();
		Date actualDate = cal1.getTime();
		// Today's date is the starting lower bound; older file dates lower it.
		String minFecha = format1.format(actualDate);
		int cantInst = fileOfConfig.getCantidadInstrumentos();
		if (nroInstrument > cantInst)
			return;
		// nroInstrument is one-based, so instrument 1 maps to index 0.
		final ConfigInstrument confInstrument = fileOfConfig.getListConfs().get(nroInstrument - 1);
		// Keeps the file name after its first eight characters, which in daily files hold the
		// "dd-MM-yy" date; only files whose names end with this text are loaded.
		sufijo = confInstrument.getCsvFileInstrument().getFile().getName().substring(8);

		boolean programa = false;
		// Only an instrument whose programmer setting is not "no" offers the choice; otherwise
		// continuous data is shown directly.
		if (!confInstrument.getProgamador().equals("no")) {
			Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
			alert.setTitle("Confirmacion");
			alert.setHeaderText("Seleccionar que se desea visualizar?");
			alert.setContentText("Seleccionar");

			ButtonType buttonTypeSi = new ButtonType("SELEC PROG");
			ButtonType buttonTypeNo = new ButtonType("CONTINUO");

			alert.getButtonTypes().setAll(buttonTypeSi, buttonTypeNo);

			Optional<ButtonType> result = alert.showAndWait();
			if (result.get() == buttonTypeSi) {
				programa = true;
			} else if (result.get() == buttonTypeNo) {
				programa = false;
			}
		}

		final File dir;
		String ruta;
		String[] ejesY = null;

		if (programa) {
			ruta = confInstrument.getRutaFileProgExecute();
			File folder = new File(ruta);
			// Every folder entry becomes a choice in the same order, so an index in choices is
			// also an index in listOfFiles, which the lookup after the dialog relies on.
			File[] listOfFiles = folder.listFiles();
			List<String> choices = new ArrayList<String>();

			for (int i = 0; i < listOfFiles.length; i++) {
				choices.add(listOfFiles[i].getName());
			}

			if (choices.isEmpty())
				return;
			ChoiceDialog<String> dialog = new ChoiceDialog<String>(choices.get(0), choices);
			dialog.setTitle("Seleccionar");
			dialog.setContentText("Programa:");

			Optional<String> result = dialog.showAndWait();
			if (result.isPresent()) {
				programaSelect = true;
				// indexOf finds the first entry with the chosen name; names within one folder are
				// unique, so this is the chosen file.
				dir = new File(listOfFiles[choices.indexOf(result.get())].getAbsolutePath());
			} else {
				// Cancelling the program choice falls back to the continuous data folder, with
				// programaSelect still false.
				dir = new File(fileOfConfig.getRutaFileData(nroInstrument));
			}
		} else {
			dir = new File(fileOfConfig.getRutaFileData(nroInstrument));
		}

		if (!programaSelect) {
			String[] names = dir.list();
			// The lower bound is the earliest of today and the date prefixes of the names in the
			// folder. All are compared as "dd-MM-yy"; a name without a date keeps the bound.
			for (String n : names)
				minFecha = getMinFecha(minFecha, n.substring(0, 8));
			// Upper bound for both pickers: today.
			LocalDate date1 = LocalDate.of(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH) + 1,
					cal1.get(Calendar.DAY_OF_MONTH));
			// minFecha is "dd-MM-yy", so the parts are day, month and a two-digit year taken as
			// 20yy; "03-02-24" gives 3 February 2024.
			String[] dmin = minFecha.split("\\-");
			LocalDate date2 = LocalDate.of((Integer.parseInt(dmin[2]) + 2000), Integer.parseInt(dmin[1]),
					Integer.parseInt(dmin[0]));

			DateSelecMin.setDate(date2);
			DatePicker datePickerInicial = new DatePicker(date2);
			DateSelecMax.setDate(date1);
			DatePicker datePickerFinal = new DatePicker(date1);
			// Both pickers share the same window, from the oldest file date to today.
			datePickerFinal.setDayCellFactory(getDayCellFactory(date1, date2));
			datePickerInicial.setDayCellFactory(getDayCellFactory(date1, date2));

			// Create the custom dialog.
			DialogInputFechas dialog = new DialogInputFechas(datePickerInicial, datePickerFinal);
			dialog.setTitle("Ingresar las Fechas");
			dialog.setContentText("Fechas:");

			Optional<ResulInputFechas> result = dialog.showAndWait();
			if (result != null) {
				if (result.isPresent()) {
					DateSelecMax.setDate(result.get().getFechaFinal());
					DateSelecMin.setDate(result.get().getFechaIni());
					// Series names come from the instrument's stored value types and channel; the
					// same list is rebuilt inside the task and in each check box handler.
					ejesY = new String[confInstrument.getArrayTipoValoresAlmacenar().length];
					for (int i = 0; i < confInstrument.getArrayTipoValoresAlmacenar().length; i++) {
						ejesY[i] = manejadorAdress.getNameAdress(confInstrument.getArrayTipoValoresAlmacenar()[i],
								confInstrument.getCanalInstrument());
					}

					grafico = new GraficoXY2("Historico", "Valores [" + confInstrument.getUnidad() + "]", "Tiempo",
							ejesY, fileOfConfig.getColores(nroInstrument), true, true);

					// Worked cases: 3 May to 3 May of one year gives formatH; 28 April to 2 May
					// gives formatM because the month grows; any range into a later year gives
					// formatY. Month and day are tested separately, so 10 April to 5 May also
					// gives formatM.
					LocalDate date2c = DateSelecMax.getLocalDate();
					LocalDate date1c = DateSelecMin.getLocalDate();

					// Formato del eje X segun el rango de fechas seleccionado
					if (date2c.getYear() > date1c.getYear()) {
						grafico.setFormatEjeX(formatY);
					} else if (date2c.getMonthValue() <= date1c.getMonthValue()
							&& date2c.getDayOfMonth() <= date1c.getDayOfMonth()) {
						grafico.setFormatEjeX(formatH);
					} else {
						grafico.setFormatEjeX(formatM);
					}

					// The channel as text is appended to shortened series names to form CSV column
					// names.
					final String canal = Integer.toString(confInstrument.getCanalInstrument());
					// Progress estimate of 1000 per series plus 1000 per folder entry: 4 series
					// and 30 files give 34000.
					bestado.setTime((ejesY.length * 1000) + (dir.list().length * 1000));
					bestado.start();
					BarraProgresoIndepemt bpi = new BarraProgresoIndepemt("Graficando...",
							(ejesY.length * 1000) + (dir.list().length * 1000));

					// Loading runs off the FX thread while the progress window is shown; the task
					// builds its own copy of the series names.
					Task<Boolean> tadd = new Task<Boolean>() {
						@Override
						protected Boolean call() throws Exception {
							String[] ejesY = new String[confInstrument.getArrayTipoValoresAlmacenar().length];
							for (int i = 0; i < confInstrument.getArrayTipoValoresAlmacenar().length; i++) {
								ejesY[i] = manejadorAdress.getNameAdress(
										confInstrument.getArrayTipoValoresAlmacenar()[i],
										confInstrument.getCanalInstrument());
							}

							addValues(ejesY, dir, canal);
							return true;
						}
					};

					Thread hadd = new Thread(tadd);
					hadd.start();
					bpi.showBarraProgress();
					try {
						// Waits for the load so the chart holds all data before the controls below
						// read its minima and maxima.
						hadd.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					return;
				}
			} else
				return;
		} else {
			// Program branch: the series names are the header fields after the first, taken from
			// row 0 of the file.
			CsvFile csv = new CsvFile(";");
			String name = dir.getAbsolutePath();
			try {
				// dir names a file here; its last four characters, such as ".csv", are cut before
				// the name goes to open.
				if (csv.open(name.substring(0, name.length() - 4))) {
					csv.readCol("Fecha");

					String encabeza = csv.read(0);
					String tmp[] = encabeza.split(";");
					// A header "Fecha;A;B" gives the two series A and B.
					ejesY = new String[tmp.length - 1];

					for (int x = 1; x < tmp.length; x++) {
						ejesY[x - 1] = tmp[x];
					}
					csv.colseFile();
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// A program file that cannot be opened or read gives no series and no window.
			if (ejesY == null)
				return;

			grafico = new GraficoXY2("Historico", "Valores [" + confInstrument.getUnidad() + "]", "Tiempo", ejesY,
					fileOfConfig.getColores(nroInstrument), true, true);
			bestado.setTime((ejesY.length * 1000));
			bestado.start();
			BarraProgresoIndepemt bpi = new BarraProgresoIndepemt("Graficando...", (ejesY.length * 1000));

			Task<Boolean> tadd = new Task<Boolean>() {
				@Override
				protected Boolean call() throws Exception {
					// A null serie loads every series of the program file.
					addValues(dir, null);
					return true;
				}
			};

			Thread hadd = new Thread(tadd);
			hadd.start();
			bpi.showBarraProgress();
			try {
				hadd.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		grafico.removeEjeXListener();

		// One check box per series, all checked to match the fully loaded chart; the index ties
		// each box to its entry in ejesY.
		final CheckBox[] slectores = new CheckBox[ejesY.length];
		HBox boxSelectores = new HBox(15);
		boxSelectores.setPadding(new Insets(5, 5, 5, 5));
		boxSelectores.setAlignment(Pos.CENTER);

		for (int i = 0; i < ejesY.length; i++) {
			slectores[i] = new CheckBox(ejesY[i]);
			slectores[i].setSelected(true);
			boxSelectores.getChildren().add(slectores[i]);
			slectores[i].setOnAction(new ListenerCheck(slectores[i], i) {
				@Override
				public void handle(ActionEvent arg0) {
					// The names are rebuilt here the same way the constructor built them, because
					// the constructor's ejesY is assigned more than once and cannot be captured by
					// this handler.
					String[] ejesY = null;
					if (!programaSelect) {
						ejesY = new String[confInstrument.getArrayTipoValoresAlmacenar().length];
						for (int i = 0; i < confInstrument.getArrayTipoValoresAlmacenar().length; i++) {
							ejesY[i] = manejadorAdress.getNameAdress(confInstrument.getArrayTipoValoresAlmacenar()[i],
									confInstrument.getCanalInstrument());
						}
					} else {
						CsvFile csv = new CsvFile(";");
						String name = dir.getAbsolutePath();
						try {
							if (csv.open(name.substring(0, name.length() - 4))) {
								csv.readCol("Fecha");

								String encabeza = csv.read(0);
								String tmp[] = encabeza.split(";");
								ejesY = new String[tmp.length - 1];

								for (int x = 1; x < tmp.length; x++) {
									ejesY[x - 1] = tmp[x];
								}
								csv.colseFile();
							}
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}// fin de else

					// Checking re-creates the series and reloads only that series for the selected
					// range; unchecking removes it from the chart.
					if (chb.isSelected()) {
						grafico.addSerie(ejesY[index]);
						String canal = Integer.toString(confInstrument.getCanalInstrument());
						// dir is the program file itself when one was chosen, else the data folder.
						if (programaSelect)
							addValues(dir, ejesY[index]);
						else
							addValue(ejesY[index], DateSelecMax.getDate(), DateSelecMin.getDate(), dir, canal);
						// The legend sits first in controles, so after a series is added that
						// child is replaced by the chart's current legend.
						controles.getChildren().remove(0);
						leyenda = grafico.getLegend();
						controles.getChildren().add(0, leyenda);
					} else {
						grafico.deleteSerie(ejesY[index], true);
					}
				}
			});
		}

		final Slider sliderHorizontal = new Slider();
		sliderHorizontal.setMin(0);
		sliderHorizontal.setMax(1);
		sliderHorizontal.setMinWidth(400);
		sliderHorizontal.setMaxWidth(400);
		sliderHorizontal.setBlockIncrement(0.01);
		sliderHorizontal.setValue(0.5);
		// Pans the time axis. The view keeps its current width and is centred at the first date
		// plus the slider value times the full data span. With 10 hours of data, a 2-hour view and
		// value 0.5, the view becomes hours 4 to 6.
		sliderHorizontal.valueProperty().addListener(new ChangeListener<Number>() {
			public void changed(ObservableValue<? extends Number> ov, Number old_val, Number new_val) {
				if (!grafico.isEmpty()) {
					Date newMin = new Date();
					Date newMax = new Date();

					Date minView = grafico.getMinDateView();
					Date maxView = grafico.getMaxDateView();

					Date min = grafico.getMinDate();
					Date max = grafico.getMaxDate();
					long difftotal = max.getTime() - min.getTime();
					long viewSpan = maxView.getTime() - minView.getTime();

					double tmp = sliderHorizontal.getValue();

					// Centra la vista actual en la posicion del slider
					double c = tmp * difftotal;

					newMin.setTime(min.getTime() + (long) c - (viewSpan / 2));
					newMax.setTime(min.getTime() + (long) c + (viewSpan / 2));

					grafico.setEjeXRango(newMin, newMax);

				}
			}
		});
		HBox sliderHor = new HBox(1);
		sliderHor.setPadding(new Insets(5, 5, 5, 5));
		sliderHor.setAlignment(Pos.CENTER);

		sliderHor.getChildren().addAll(sliderHorizontal);

		final Slider sliderVertical = new Slider();
		sliderVertical.setMin(0);
		sliderVertical.setMax(1);
		sliderVertical.setMinHeight(400);
		sliderVertical.setMaxHeight(400);
		sliderVertical.setBlockIncrement(0.01);
		sliderVertical.setValue(0.5);
		sliderVertical.setOrientation(Orientation.VERTICAL);
		// Same centring on the value axis: data from 0 to 100, a view 20 wide and value 0.3 give a
		// range of 20 to 40.
		sliderVertical.valueProperty().addListener(new ChangeListener<Number>() {
			public void changed(ObservableValue<? extends Number> ov, Number old_val, Number new_val) {
				if (!grafico.isEmpty()) {
					double ymax = grafico.getYmax();
					double ymin = grafico.getYmin();
					double newMin = 0.0;
					double newMax = 0.0;

					double maxView = grafico.getMaxYView();
					double minView = grafico.getMinYView();
					double viewSpan = maxView - minView;
					double difftotal = ymax - ymin;

					double tmp = sliderVertical.getValue();

					double c = tmp * difftotal;

					newMin = ymin + c - (viewSpan / 2);
					newMax = ymin + c + (viewSpan / 2);

					grafico.setEjeYRango(newMin, newMax);
				}
			}
		});

		VBox sliderVer = new VBox(1);
		sliderVer.setPadding(new Insets(5, 5, 5, 5));
		sliderVer.setAlignment(Pos.CENTER);

		sliderVer.getChildren().addAll(sliderVertical);
		grafico.setSliders(sliderHorizontal, sliderVertical);

		final TextField ofsetY = new TextField();
		final TextField spanY = new TextField();

		final CheckBox ajustar = new CheckBox("Ajustar");
		ajustar.setSelected(true);
		// Ajustar restores the full data range on both axes and recentres both sliders; entering a
		// range in any of the three fields unchecks it.
		ajustar.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent arg0) {
				if (ajustar.isSelected()) {
					grafico.setEjeXRango(grafico.getMinDate(), grafico.getMaxDate());
					grafico.setEjeYRango(grafico.getYmin(), grafico.getYmax());
					sliderVertical.setValue(0.5);
					sliderHorizontal.setValue(0.5);
				}
			}
		});

		// Origin of the value axis; Enter in this field applies origin and span together as the
		// range from origin to origin plus span.
		ofsetY.textProperty()
				.addListener(new ListenerChangeTextInput(ofsetY, 3500.0, -300.0, true));
		ofsetY.setOnKeyPressed(new EventHandler<KeyEvent>() {
			public void handle(KeyEvent ke) {
				if (ke.getCode() == KeyCode.ENTER) {
					if (!grafico.isEmpty()) {
						double max, min;
						max = Double.parseDouble(spanY.getText());
						min = Double.parseDouble(ofsetY.getText());
						grafico.setEjeYRango(min, min + max);
						double ydiff = grafico.getYmax() - grafico.getYmin();
						// The slider's listener centres the view on sy, so sy is the centre of the
						// entered range over the full data range. Origin 20 and span 50 on data
						// from 0 to 100 give 0.45.
						double sy = (2 * (min - grafico.getYmin()) + max) / (2 * ydiff);
						sliderVertical.setValue(sy);
						ajustar.setSelected(false);
					}
				}
			}
		});
		ofsetY.setMaxWidth(150);
		// The fields start at the full data range: origin at the minimum, span equal to maximum
		// minus minimum.
		ofsetY.setText(Double.toString(grafico.getYmin()));
		Label loffY = new Label();
		loffY.setText("Origen[" + grafico.getEjeYUnidad() + "]:");

		spanY.textProperty().addListener(
				new ListenerChangeTextInput(spanY, 3500.0, 0.0, false));
		// Same action as Enter in the origin field, so either field applies both values.
		spanY.setOnKeyPressed(new EventHandler<KeyEvent>() {
			public void handle(KeyEvent ke) {
				if (ke.getCode() == KeyCode.ENTER) {
					if (!grafico.isEmpty()) {
						double max, min;
						max = Double.parseDouble(spanY.getText());
						min = Double.parseDouble(ofsetY.getText());
						grafico.setEjeYRango(min, min + max);
						double ydiff = grafico.getYmax() - grafico.getYmin();
						double sy = (2 * (min - grafico.getYmin()) + max) / (2 * ydiff);
						sliderVertical.setValue(sy);
						ajustar.setSelected(false);
					}
				}
			}
		});
		spanY.setMaxWidth(150);
		spanY.setText(Double.toString(grafico.getYmax() - grafico.getYmin()));
		Label lspanY = new Label();
		lspanY.setText("Rango[" + grafico.getEjeYUnidad() + "]:");

		final TextField spanTiempo = new TextField();
		spanTiempo.textProperty().addListener(
				new ListenerChangeTextInput(spanTiempo, 36000.00, 0.0, false));
		spanTiempo.setOnKeyPressed(new EventHandler<KeyEvent>() {
			public void handle(KeyEvent ke) {
				if (ke.getCode() == KeyCode.ENTER) {
					if (!grafico.isEmpty()) {
						Date tmp = new Date();

						// El rango se ingresa en minutos
						double time = Double.parseDouble(spanTiempo.getText());
						// The span is in minutes: 90 adds 5,400,000 ms to the first sample's time,
						// and the view always starts at the first sample.
						tmp.setTime((long) (grafico.getMinDate().getTime() + (time * 1000 * 60)));

						grafico.setEjeXRango(grafico.getMinDate(), tmp);

						double diff = grafico.getMaxDate().getTime() - grafico.getMinDate().getTime();
						// The slider's listener centres the view on s, so s is the centre of this
						// window: its start (the first sample) plus half the span. One hour of ten
						// hours gives 0.05.
						double s = (tmp.getTime() - grafico.getMinDate().getTime()) / (2 * diff);

						sliderHorizontal.setValue(s);
						ajustar.setSelected(false);

					}
				}
			}
		});
		spanTiempo.setMaxWidth(150);
		// The default span is the selected range in whole minutes, from long division: two days
		// give 2880.0.
		double time = (DateSelecMax.getDate().getTime() - DateSelecMin.getDate().getTime()) / (1000 * 60);
		spanTiempo.setText(Double.toString(time));
		Label lspanTiempo = new Label();
		lspanTiempo.setText("Rango[min]:");

		// Three label-and-field columns plus the Ajustar box make up the input row.
		VBox controls1 = new VBox();
		controls1.setPadding(new Insets(5, 5, 5, 5));
		controls1.setAlignment(Pos.CENTER);
		controls1.getChildren().addAll(loffY, ofsetY);

		VBox controls2 = new VBox();
		controls2.setPadding(new Insets(5, 5, 5, 5));
		controls2.setAlignment(Pos.CENTER);
		controls2.getChildren().addAll(lspanY, spanY);

		VBox controls3 = new VBox();
		controls3.setPadding(new Insets(5, 5, 5, 5));
		controls3.setAlignment(Pos.CENTER);
		controls3.getChildren().addAll(lspanTiempo, spanTiempo);

		HBox inputBox = new HBox(1);
		inputBox.setPadding(new Insets(5, 5, 5, 5));
		inputBox.setAlignment(Pos.CENTER);

		inputBox.getChildren().addAll(controls1, controls2, controls3, ajustar);

		MenuBar menuBar = new MenuBar();

		Menu menuArc = new Menu("Archivo");
		MenuItem iPrint = new MenuItem("Imprimir");
		iPrint.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent arg0) {
				// Adding the chart to toPrint takes it out of contenedor, since a JavaFX node has
				// only one parent; the deferred task prints and then sets the chart back as the
				// window's centre.
				final VBox toPrint = new VBox();
				toPrint.setPadding(new Insets(5, 5, 5, 5));
				toPrint.setAlignment(Pos.CENTER);

				toPrint.getChildren().addAll(grafico, grafico.getLegend());

				// Runs later on the FX thread; the chart returns to contenedor even when printing
				// is cancelled or no printer exists.
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						print(toPrint, win);
						contenedor.setCenter(grafico);
					}
				});
			}
		});
		menuArc.getItems().add(iPrint);

		menuBar.getMenus().addAll(menuArc);

		Separator separator1 = new Separator();
		Separator separator2 = new Separator();
		Separator separator3 = new Separator();
		
		controles = new VBox(10);
		controles.setPadding(new Insets(10, 10, 10, 10));
		controles.setAlignment(Pos.CENTER);

		leyenda = grafico.getLegend();
		// The legend is placed at index 0, where the check box handler swaps it.
		controles.getChildren().addAll(leyenda, separator1, sliderHor, separator2, boxSelectores, separator3, inputBox);

		Rectangle2D visualBounds = Screen.getPrimary().getVisualBounds();

		contenedor = new BorderPane();
		contenedor.setPadding(new Insets(30, 60, 30, 30));
		contenedor.setCenter(grafico);
		contenedor.setBottom(controles);
		contenedor.setLeft(sliderVer);
		contenedor.setTop(menuBar);

		// Sizes the pane 100 pixels smaller than the primary screen's usable area in each
		// direction.
		contenedor.setPrefSize(visualBounds.getWidth() - 100, visualBounds.getHeight() - 100);
		grafico.actualizarAuxChartAncho((int) (visualBounds.getWidth() - 200));

		win = new NewWin("Historico", contenedor);
		win.centerOnScreen();
		win.setResizable(false);

	}

	/**
	 * Loads one series from every daily file in the selected range. maxDate and minDate only
	 * choose the X-axis format here; the file filter reads DateSelecMax and DateSelecMin, which
	 * are also the values the caller passes.
	 */
	private void addValue(String ejeYname, Date maxDate, Date minDate, File dir, String chanel) {
		CsvFile csv = new CsvFile(";");
		List<String> fileToGrafic = new ArrayList<>();
		String[] names = dir.list();

		Calendar cal1 = new GregorianCalendar();
		cal1.setTime(maxDate);
		LocalDate date2 = LocalDate.of(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH) + 1,
				cal1.get(Calendar.DAY_OF_MONTH));

		cal1.setTime(minDate);
		LocalDate date1 = LocalDate.of(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH) + 1,
				cal1.get(Calendar.DAY_OF_MONTH));

		if (date2.getYear() > date1.getYear()) {
			grafico.setFormatEjeX(formatY);
		} else if (date2.getMonthValue() <= date1.getMonthValue() && date2.getDayOfMonth() <= date1.getDayOfMonth()) {
			grafico.setFormatEjeX(formatH);
		} else {
			grafico.setFormatEjeX(formatM);
		}

		// A file is taken when its first eight characters parse as dd-MM-yy within the selected
		// range and its name ends with sufijo; an unparsable prefix is logged and the file
		// skipped.
		for (int j = 0; j < names.length; j++) {
			Date d1 = null;
			try {
				d1 = format1.parse(names[j].substring(0, 8));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (d1 != null && d1.getTime() >= DateSelecMin.getDate().getTime()
					&& d1.getTime() <= DateSelecMax.getDate().getTime() && names[j].endsWith(sufijo)) {
				fileToGrafic.add(names[j]);
			}
		}

		if (fileToGrafic.size() == 0)
			return;
		for (int k = 0; k < fileToGrafic.size(); k++) {
			String nf;
			try {
				// "/" joins folder and name; the last four characters are cut before open.
				nf = dir.getAbsolutePath().concat("/" + fileToGrafic.get(k));
				if (csv.open(nf.substring(0, nf.length() - 4))) {
					// The column name is the series name without its last character plus the
					// channel: series "Temp1" on channel 3 reads column "Temp3". A missing column
					// returns at once, so later files are not read.
					String[] datos = csv.readCol(ejeYname.substring(0, ejeYname.length() - 1).concat(chanel));
					if (datos == null)
						return;

					String[] dates = csv.readCol("Fecha");

					// Entries 0 and 1 are skipped and values start at index 2; empty, blank and
					// "ERROR" entries are left out.
					for (int x = 2; x < datos.length; x++) {
						if (datos[x] != null && (!datos[x].equals("ERROR")) && (!datos[x].equals(" "))
								&& (!datos[x].equals(""))) {

							// OF is plotted at 3000.0 and UF at -273.00, both with the last flag
							// false, unlike real readings.
							if (datos[x].equals("OF")) {
								grafico.addValue(ejeYname, format3.parse(dates[x]), 3000.0, true, false);
							} else if (datos[x].equals("UF")) {
								grafico.addValue(ejeYname, format3.parse(dates[x]), -273.00, true, false);
							} else {
								// There is no numeric check here: a non-numeric entry throws
								// NumberFormatException, caught outside the row loop, so the rest
								// of that file is not read.
								grafico.addValue(ejeYname, format3.parse(dates[x]), Double.parseDouble(datos[x]), true, true);
							}

						}
					}
					csv.colseFile();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads all named series from each daily file in the selected range, opening each file once
	 * and reading its Fecha column once for all series.
	 */
	private void addValues(String[] ejeYnames, File dir, String chanel) {
		CsvFile csv = new CsvFile(";");
		List<String> fileToGrafic = new ArrayList<>();
		String[] names = dir.list();

		for (int j = 0; j < names.length; j++) {
			Date d1 = null;
			try {
				d1 = format1.parse(names[j].substring(0, 8));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (d1 != null && d1.getTime() >= DateSelecMin.getDate().getTime()
					&& d1.getTime() <= DateSelecMax.getDate().getTime() && names[j].endsWith(sufijo)) {
				fileToGrafic.add(names[j]);
			}
		}

		if (fileToGrafic.size() == 0)
			return;
		for (int i = 0; i < fileToGrafic.size(); i++) {
			String nf = dir.getAbsolutePath().concat("/" + fileToGrafic.get(i));
			try {
				if (csv.open(nf.substring(0, nf.length() - 4))) {
					String[] dates = csv.readCol("Fecha");
					for (int k = 0; k < ejeYnames.length; k++) {
						String[] datos = csv.readCol(ejeYnames[k].substring(0, ejeYnames[k].length() - 1).concat(chanel));
						// A missing column stops the series loop for this file only; the next file
						// is still read.
						if (datos == null)
							break;
						for (int x = 2; x < datos.length; x++) {
							if (datos[x] != null && (!datos[x].equals("ERROR")) && (!datos[x].equals(" "))
									&& (!datos[x].equals(""))) {

								if (datos[x].equals("OF")) {
									grafico.addValue(ejeYnames[k], format3.parse(dates[x]), 3000.0, true, false);
								} else if (datos[x].equals("UF")) {
									grafico.addValue(ejeYnames[k], format3.parse(dates[x]), -273.00, true, false);
								} else {
									// Only plain decimals such as "12" or "-3.5" are plotted;
									// other text, such as "1e3" or "12.", is skipped without
									// error.
									if (datos[x].matches("-?\\d+(\\.\\d+)?"))
										grafico.addValue(ejeYnames[k], format3.parse(dates[x]), Double.parseDouble(datos[x]), true,
												true);
								}

							}
						}
					}
					csv.colseFile();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/** Reads the series of a program file, or only the one named serie when it is not null. */
	private void addValues(File dir, String serie) {
		CsvFile csv = new CsvFile(";");
		String name = dir.getAbsolutePath();
		try {
			// dir is the program file here; its last four characters are cut before open.
			if (csv.open(name.substring(0, name.length() - 4))) {

				String[] dates = csv.readCol("Fecha");

				String encabeza = csv.read(0);
				String tmp[] = encabeza.split(";");
				String[] ejeYnames = new String[tmp.length - 1];

				for (int x = 1; x < tmp.length; x++) {
					ejeYnames[x - 1] = tmp[x];
				}

				for (int k = 0; k < ejeYnames.length; k++) {
					// With serie set, every other column is skipped, so a check box reloads only
					// its own series.
					if (serie != null && !ejeYnames[k].equals(serie))
						continue;
					String[] datos = csv.readCol(ejeYnames[k]);
					// A missing column ends the loop, so series later in the header are not
					// loaded.
					if (datos == null)
						break;

					// Program files skip only entry 0, unlike daily files, which skip two.
					for (int x = 1; x < datos.length; x++) {
						if (datos[x] != null && (!datos[x].equals("ERROR")) && (!datos[x].equals(" "))
								&& (!datos[x].equals(""))) {

							if (datos[x].equals("OF")) {
								grafico.addValue(ejeYnames[k], format3.parse(dates[x]), 3000.0, true, false);
							} else if (datos[x].equals("UF")) {
								grafico.addValue(ejeYnames[k], format3.parse(dates[x]), -273.00, true, false);
							} else {
								if (datos[x].matches("-?\\d+(\\.\\d+)?"))
									grafico.addValue(ejeYnames[k], format3.parse(dates[x]), Double.parseDouble(datos[x]), true,
											true);
							}

						}
					}

				}
				csv.colseFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * win stays null when the constructor returned early. This happens for an instrument number
	 * beyond the configured count, an empty program folder, a program file that cannot be read,
	 * or a cancelled date dialog.
	 */
	public void show() {
		if (win != null)
			win.showAndWait();
	}

	/**
	 * Scales the node to fill the printable area of an A3 portrait page and prints it once the
	 * user confirms the print dialog. The two factors are independent, so the aspect ratio can
	 * change: an 800 by 600 node on a 760 by 1100 area gets 0.95 and about 1.83.
	 */
	private void print(final Node node, Window w) {
		// Lays the node out so its bounds are known before the scale factors are derived from
		// them.
		node.autosize();
		Printer printer = Printer.getDefaultPrinter();
		// No printer gives no job either; the chart then goes back to the window unscaled.
		if (printer == null) return;
		PageLayout pageLayout = printer.createPageLayout(Paper.A3, PageOrientation.PORTRAIT, Printer.MarginType.DEFAULT);
		double scaleX = pageLayout.getPrintableWidth() / node.getBoundsInParent().getWidth();
		double scaleY = pageLayout.getPrintableHeight() / node.getBoundsInParent().getHeight();
		node.getTransforms().add(new Scale(scaleX, scaleY));

		PrinterJob job = PrinterJob.createPrinterJob();
		// A cancelled dialog or no job prints nothing, and the job is ended only when the page
		// printed.
		if (job != null && job.showPrintDialog(w)) {
			boolean success = job.printPage(node);
			if (success) {
				job.endJob();
			}
		}
	}
}
