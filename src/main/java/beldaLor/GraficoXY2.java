/*
 * Shows time-stamped values as a JavaFX pane that stacks two line charts over one date axis. The
 * main chart holds most series. When addPotencia is set, series whose names contain "Potencia" go
 * to a transparent overlay chart with a fixed 0–110 right-hand axis. Every Series object lives in
 * the series array, and a series is shown or hidden by adding it to or removing it from a chart's
 * data, so its points survive hiding. The addValue overloads append points, widen the Y axis and
 * record the earliest and latest main-chart dates. In span mode, each added point scrolls the X
 * axis to a window ending at the last point of series[0]. Line colours are kept as strings in
 * coloresSerie, and an optional drag-to-zoom rectangle and hover popup act on the main chart's
 * plot area.
 */
package beldaLor;

import beldaLor.extfx.scene.chart.DateAxis;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.ValueAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.chart.XYChart.Data;
import javafx.scene.chart.XYChart.Series;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.util.converter.DateTimeStringConverter;

/**
 * Stacks panelBase with the main chart under panelAux with the overlay, plus the zoom rectangle on
 * top when zoom is enabled.
 */
public class GraficoXY2 extends StackPane {
	/**
	 * Count of known series, whether shown or hidden. addSerie and deleteSerie(String) keep it
	 * equal to series.length, and styleChartLine, getLegend and getNumberOfSerie loop up to it.
	 */
	private int nroSeries;

	/**
	 * Keeps the overlay sized to the main chart: the constructor registers one instance on the
	 * main X axis width and one on the main Y axis height.
	 */
	class AxisListener implements ChangeListener<Number> {
		private boolean esAncho;// true = x, false = y.

		public AxisListener(boolean anchoAlto) {
			esAncho = anchoAlto;
		}

		@Override
		public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
			if (esAncho)
				actualizarAuxChartAncho();
			else
				actualizarAuxChartAlto();
		}

	};

	// ****************************************************************** //
	//************************** - Grafico - **************************** //
	// ****************************************************************** //
	// formatos del eje X
	private SimpleDateFormat formatoAnio = new SimpleDateFormat("dd/MM/yy - HH:mm:ss");
	/**
	 * Tick label formats picked from the span length by setEjeXRango(long) and setEjeXAutoRange:
	 * dates with year, dates without year, or time only.
	 */
	private SimpleDateFormat formatoDia = new SimpleDateFormat("dd/MM - HH:mm:ss");
	private SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm:ss");
	
	/**
	 * Every known series, including hidden ones. The charts hold references to these same Series
	 * objects, so a series removed from a chart keeps its data here.
	 */
	private Series<Date, Number>[] series;
	/**
	 * Default overlay colours, picked by the series' position in the overlay chart.
	 */
	private final Color[] coloresAux = new Color[]{Color.DARKSLATEBLUE, Color.DARKKHAKI,
            Color.CYAN, Color.BISQUE, Color.DARKSLATEGRAY, Color.INDIGO};

	/**
	 * Default main-chart colours, picked by the series' position in the main chart; past the end
	 * the index is reduced by the array length.
	 */
	private final Color[] colores = new Color[] { Color.ORANGE, Color.BLUE, Color.BROWN, Color.BLACK, Color.RED,
			Color.GREEN, Color.VIOLET, Color.PINK, Color.GOLD, Color.DARKBLUE, Color.DARKGREEN, Color.GRAY,
			Color.DARKRED, Color.DARKVIOLET, Color.DARKORANGE, Color.YELLOW };
	/**
	 * Extremes of the Y values seen when actYrango is set, starting at 0..20; addValue widens the
	 * axis 10 units beyond them, and setEjeYAutoRange pads them by 10%.
	 */
	private double ymin = 0;
	private double ymax = 20;

	/**
	 * Earliest and latest X of values added to the main chart. They are changed in place with
	 * setTime, so the objects returned by getMinDate and getMaxDate follow later additions until
	 * resetEjeX replaces them.
	 */
	private Date minDate;
	private Date maxDate;

	// para la actualizacion "scroll" con un span fijo.
	private boolean onlySpan = false;
	/**
	 * Width of the scrolling window in milliseconds: 5 × 60000 = 300000.
	 */
	private long span = 300000; // 5 minutos

	private final LineChart<Date, Number> lineChart;
	private final LineChart<Date, Number> lineChartAux;

	/**
	 * Holds the hover popup; getLegend places it under the legend row.
	 */
	private final StackPane detailsWindow;

	// for zooming
	private final Rectangle zoomRect;
	/**
	 * Optional sliders that doZoom moves to reflect the zoomed window; null means no slider is
	 * updated.
	 */
	private Slider SliderX;
	private Slider SliderY;
	
	/**
	 * Colour per series as Color.toString text ("0x" plus RRGGBBAA). Main-chart series use their
	 * position in the main chart as the index, and overlay series use their overlay position plus
	 * the main chart's size.
	 */
	private String[] coloresSerie;
	/**
	 * When true, names containing "Potencia" route a series to the overlay chart in the
	 * constructor and in addSerie.
	 */
	private boolean addPotencia;
	private AxisListener yl;
	private AxisListener xl;
	/**
	 * Builds both charts, routes each named series, styles both, and stacks them. colores may be
	 * null or shorter than nameSeries, because styleChartLine pads it with defaults.
	 */
	public GraficoXY2(String titulo, String ejeYtitulo, String ejeXtitulo, String[] nameSeries, String[] colores,
			boolean addPotencia, boolean withZoom) {
		coloresSerie = colores;
		this.addPotencia = addPotencia;
		nroSeries = nameSeries.length;
		series = new Series[nroSeries];
		yl = new AxisListener(false);
		xl = new AxisListener(true);
		final NumberAxis yAxis = new NumberAxis();
		// Automatic ranging is off, so the Y bounds change only through setEjeYRango,
		// setEjeYAutoRange, addValue and doZoom.
		yAxis.setAutoRanging(false);
		yAxis.setLabel(ejeYtitulo + "(Y)");
		yAxis.heightProperty().addListener(yl);
		
		// Starting tick unit; addValue later sets it to a tenth of the visible range.
		yAxis.setTickUnit(10);
		final DateAxis xAxis = new DateAxis();
		xAxis.setStyle("-fx-font-size: 14;-fx-font-weight: bolder;");
		xAxis.setLabel(ejeXtitulo + "(X)");

		xAxis.widthProperty().addListener(xl);

		// assign first min and max value.
		minDate = new Date();
		maxDate = new Date();
		// Sentinels: the first main-chart value is below Long.MAX_VALUE and above 0, so it
		// replaces both extremes.
		minDate.setTime(Long.MAX_VALUE);
		maxDate.setTime(0);
		lineChart = new LineChart<Date, Number>(xAxis, yAxis);
		lineChart.setTitle(titulo);
		for (int i = 0; i < nroSeries; i++) {
			series[i] = new Series<>();
			series[i].setName(nameSeries[i]);
			// With addPotencia, "Potencia" series are left out here and added to the overlay at
			// the block further down.
			if (addPotencia){
				if(!nameSeries[i].contains("Potencia")){
					lineChart.getData().add(series[i]);
				}
			}
			else
				lineChart.getData().add(series[i]);
		}
		// The main chart is styled first because overlay colour indices are offset by the main
		// chart's series count.
		styleChartLine(lineChart, false);
		styleBaseChart();
		this.setAlignment(Pos.CENTER);

		// *************** LineChartAux ************//
		final NumberAxis yAxisAux = new NumberAxis();
		final DateAxis xAxisAux = new DateAxis();

		yAxisAux.setAutoRanging(false);
		yAxisAux.setLabel("Potencia [%]");
		xAxisAux.setAutoRanging(false);
		xAxisAux.setVisible(false);
		xAxisAux.setOpacity(0);
		// The overlay's hidden X axis is bound to the main one, so zooming or scrolling the main
		// chart moves overlay lines in step.
		xAxisAux.lowerBoundProperty().bind(((DateAxis) lineChart.getXAxis()).lowerBoundProperty());
		xAxisAux.upperBoundProperty().bind(((DateAxis) lineChart.getXAxis()).upperBoundProperty());
		// Fixed 0–110 range for the percentage axis on the right.
		yAxisAux.setUpperBound(110);
		yAxisAux.setLowerBound(0);
		yAxisAux.setSide(Side.RIGHT);
		lineChartAux = new LineChart<>(xAxisAux, yAxisAux);
		// The overlay's plot background is made transparent so the main chart underneath stays
		// visible.
		Node contentBackground = lineChartAux.lookup(".chart-content").lookup(".chart-plot-background");
		contentBackground.setStyle("-fx-background-color: transparent;");

		lineChartAux.setVerticalZeroLineVisible(false);
		lineChartAux.setHorizontalZeroLineVisible(false);
		lineChartAux.setVerticalGridLinesVisible(false);
		lineChartAux.setHorizontalGridLinesVisible(false);
		lineChartAux.setCreateSymbols(false);
		lineChartAux.setLegendVisible(false);

		if (addPotencia){
			for (int i = 0; i < nroSeries; i++) {
				if (nameSeries[i].contains("Potencia")){
					lineChartAux.getData().add(series[i]);
				}
			}	
		}
		styleChartLine(lineChartAux, true);
		StackPane panelAux = new StackPane(lineChartAux);
		panelAux.setAlignment(Pos.CENTER);
		// Lets mouse events pass through the overlay to the main chart's plot background, where
		// the zoom and popup handlers sit.
		panelAux.setMouseTransparent(true);
		lineChartAux.getYAxis().setTranslateX(lineChart.getWidth());
		StackPane panelBase = new StackPane(lineChart);
		panelBase.setAlignment(Pos.CENTER_LEFT);
		// Without addPotencia the overlay pane is never added to the scene, so only the main chart
		// shows.
		if (addPotencia)
			this.getChildren().addAll(panelBase, panelAux);
		else
			this.getChildren().addAll(panelBase);
		// popup menu
		this.detailsWindow = new StackPane();

		// adding zoom rectangle
		this.zoomRect = new Rectangle();
		// Unmanaged, so the StackPane's layout ignores the rectangle; its position comes from the
		// x, y and translate values set by the mouse handlers.
		zoomRect.setManaged(false);
		zoomRect.setFill(Color.LIGHTSEAGREEN.deriveColor(0, 1, 1, 0.5));
		// Installs the zoom rectangle, the hover popup and their mouse handlers.
		if (withZoom)
			bindMouseEvents(1.0);
	}

	/**
	 * Same as the main constructor, then fixes the visible X window, which also leaves span mode.
	 */
	public GraficoXY2(String titulo, String ejeYtitulo, String ejeXtitulo, String[] nameSeries, String[] colores,
			boolean addPotencia, boolean zoom, Date dateMin, Date dateMax) {
		this(titulo, ejeYtitulo, ejeXtitulo, nameSeries, colores, addPotencia, zoom);
		this.setEjeXRango(dateMin, dateMax);
	}

	public String[] getColores() {
		return coloresSerie;
	}
	/**
	 * Removes a series from the series array and from the main chart's data. An unknown name
	 * returns before anything changes; the second pass copies every other series into an array one
	 * shorter.
	 */
	public void deleteSerie(String name) {
		boolean isInArray = false;
		for (int i = 0; i < series.length; i++) {
			if (series[i].getName().equals(name)) {
				isInArray = true;
				break;
			}
		}
		if (!isInArray)
			return;
		// introduce other series.
		@SuppressWarnings("unchecked")
		Series<Date, Number>[] tmp = new Series[series.length - 1];
		nroSeries = series.length - 1;
		int pos = 0;
		for (int k = 0; k < series.length; k++) {
			if (series[k].getName().equals(name))
				lineChart.getData().remove(series[k]);
			else
				tmp[pos++] = series[k];
		}
		series = Arrays.copyOf(tmp, tmp.length);
	}

	/**
	 * Detaches the width listener, so the overlay stops following the main X axis width and only
	 * explicit calls resize it.
	 */
	public void removeEjeXListener() {
		lineChart.getXAxis().widthProperty().removeListener(xl);
	}
	
	/**
	 * Synchronized with the other resizing and data methods. Overlay minimum height is the main Y
	 * axis height plus a fixed 54.5 px.
	 */
	public void actualizarAuxChartAlto() {
		synchronized (this) {
			Bounds b = lineChart.getYAxis().getLayoutBounds();
			lineChartAux.setMinHeight(b.getHeight() + 54.5);
		}
	}

	/**
	 * Matches the overlay's minimum width to the main chart's bounds and shifts it right by the X
	 * axis baseline offset plus 8.5 px, so both plot areas line up.
	 */
	public void actualizarAuxChartAncho() {
		synchronized (this) {
			Bounds b = lineChart.getBoundsInLocal();
			lineChartAux.setMinWidth(b.getWidth());
			lineChartAux.setTranslateX(lineChart.getXAxis().getBaselineOffset() + 8.5);
		}
	}

	/**
	 * Fixed-width variant with a constant 55 px shift, independent of the main chart's current
	 * bounds.
	 */
	public void actualizarAuxChartAncho(int ancho) {
		synchronized (this) {
			lineChartAux.setMinWidth(ancho);
			lineChartAux.setTranslateX(55);
		}
	}
	
	/**
	 * Realigns the overlay to the main chart's current bounds.
	 */
	public void actualizarAncho(double ancho) {
		lineChart.prefWidth(ancho);
		this.actualizarAuxChartAncho();
	}

	/**
	 * Binding makes the pane's preferred width follow the given value, and it can no longer be set
	 * directly while bound.
	 */
	public void addWidthProperty(ObservableValue<Number> width) {
		this.prefWidthProperty().bind(width);
	}

	public void addHeightProperty(ObservableValue<Number> height) {
		this.prefHeightProperty().bind(height);
	}

	/**
	 * Turns a Color into "#RRGGBB" for CSS and drops the alpha. Each channel is scaled by 255 and
	 * bumped up by one when the scaled value mod 255 is at least 5 and the bump stays within 255.
	 * Example: red 0.5 gives 127.5, which becomes 128; red 1.0 gives 255 (mod 255 is 0), which
	 * stays 255; red 0.01 gives 2.55, which stays 2.
	 */
	private String toRGBCode(Color color) {
		// para truncar hacia arriba
		double tmp = (color.getRed() * 255);
		int r, g, b;
		if ((tmp % 255) >= 5 && ((tmp + 1) <= 255))
			r = (int) tmp + 1;
		else
			r = (int) tmp;
		tmp = (color.getGreen() * 255);
		if ((tmp % 255) >= 5 && ((tmp + 1) <= 255))
			g = (int) tmp + 1;
		else
			g = (int) tmp;
		tmp = (color.getBlue() * 255);
		if ((tmp % 255) >= 5 && ((tmp + 1) <= 255))
			b = (int) tmp + 1;
		else
			b = (int) tmp;
		return String.format("#%02X%02X%02X", r, g, b);
	}

	/**
	 * Parses hex as an unsigned long. A 16-digit input is split into its first digit shifted left
	 * by 60 and the other 15 digits, because Long.parseLong rejects values above Long.MAX_VALUE.
	 * Here it only gets two-digit pieces, for example "ff" → 255.
	 */
	private static long parseUnsignedHex(String text) {
		if (text.length() == 16)
			return (parseUnsignedHex(text.substring(0, 1)) << 60 | parseUnsignedHex(text.substring(1)));
		return Long.parseLong(text, 16);
	}

	/**
	 * Colours every series of one chart. It first ensures coloresSerie has at least nroSeries
	 * slots. Then, for each series, it reads the stored colour at its index or picks a default,
	 * stores that default, and applies it as a stroke through the ".seriesN" style class that
	 * LineChart gives each series by position.
	 */
	private synchronized void styleChartLine(LineChart<Date, Number> chart, boolean isaux){
		// el largo de los colores seleccionados puede no coincidir con el largo de las series.
		String[] tmpcolores=null;
		if (coloresSerie!=null)
			tmpcolores = new String[coloresSerie.length];
		//solamente en la inicializacion...
		if (coloresSerie == null ||coloresSerie.length<=nroSeries){
			if (coloresSerie!=null &&coloresSerie.length<=nroSeries){
				for (int i=0;i<tmpcolores.length;i++)
					tmpcolores[i]=coloresSerie[i];
			}
			coloresSerie = new String[nroSeries];
			if (tmpcolores!=null && coloresSerie.length <=nroSeries){
				for (int i=0;i<tmpcolores.length;i++)
					coloresSerie[i]=tmpcolores[i];
			}
		}
		
		int largo = chart.getData().size();
		int index=0;
		int corec=0;
		Color nc;
		// Example: with 3 series in the main chart, the first overlay series reads and writes
		// colour slot 3.
		if (isaux)
		 corec = lineChart.getData().size();
		// Colours of overlay series are stored after those of the main chart.
		for (int i = 0; i < largo; i++) {
			index = getIndexOfserie(chart, chart.getData().get(i).getName()) + corec;
			// A null slot or the literal text "null" counts as no colour.
			if (coloresSerie[index]!=null && !coloresSerie[index].equals("null")&&coloresSerie.length >= nroSeries) {
				// Color.toString text is "0x" followed by RRGGBBAA. Characters 2–3, 4–5 and 6–7
				// are the red, green and blue channels, and the rest is the opacity. Example:
				// "0xff0000ff" gives 255, 0, 0, 255, which is opaque red.
				double r = parseUnsignedHex(coloresSerie[index].substring(2, 4));
				double g = parseUnsignedHex(coloresSerie[index].substring(4, 6));
				double b = parseUnsignedHex(coloresSerie[index].substring(6, 8));
				double o = parseUnsignedHex(coloresSerie[index].substring(8, coloresSerie[index].length()));
				nc = new Color(r / 255.0, g / 255.0, b / 255.0, o / 255.0);
			} else {
				// por default
				if (isaux) {
					if (i < coloresAux.length) {
						nc = coloresAux[i];
					} else {
						nc = coloresAux[i - coloresAux.length];
					}
				} else {
					if (i < colores.length) {
						nc = colores[i];
					} else
						nc = colores[i-colores.length];
				}
				// Stores the default so later styling, the legend and the colour picker reuse the
				// same colour.
				coloresSerie[index] = nc.toString();
			}
			for (Node n : chart.lookupAll(".series" + i)) {
				n.setStyle("-fx-stroke: " + toRGBCode(nc) + ";");
			}
		}
	}
	
	/**
	 * Adds each named series to the main or overlay chart if that chart lacks it; nothing is
	 * removed. Every name must exist in the series array, because indexOf returns -1 for an
	 * unknown name and that index is then used.
	 */
	public synchronized void ActualizarSerieInGrafic(String[] namesTolineChart, String[] namesTolineChartAux) {
		ArrayList<String> tmp = new ArrayList<>();
		ArrayList<String> seriesname = new ArrayList<>();
		for (int j = 0; j < series.length; j++)
			seriesname.add(series[j].getName());
		for (int j = 0; j < lineChart.getData().size(); j++) {
			tmp.add(lineChart.getData().get(j).getName());
		}
		for (int i = 0; i < namesTolineChart.length; i++) {
			if (!tmp.contains(namesTolineChart[i]))
				lineChart.getData().add(series[seriesname.indexOf(namesTolineChart[i])]);
		}
		tmp.clear();
		for (int j = 0; j < lineChartAux.getData().size(); j++) {
			tmp.add(lineChartAux.getData().get(j).getName());
		}
		for (int i = 0; i < namesTolineChartAux.length; i++) {
			if (!tmp.contains(namesTolineChartAux[i]))
				lineChartAux.getData().add(series[seriesname.indexOf(namesTolineChartAux[i])]);
		}
	}

	// dame la grafica a la que pertenece la serie.
	private synchronized LineChart<Date, Number> getChart(int nroSerie) {
		String n = series[nroSerie].getName();
		for (int i = 0; i < lineChart.getData().size(); i++) {
			if (lineChart.getData().get(i).getName().equals(n))
				return lineChart;
		}
		return lineChartAux;
	}
	
	// indica si la serie pertenece a la grafica auxiliar.
	private synchronized boolean isAuxChart(int nroSerie) {
		String n = series[nroSerie].getName();
		for (int i = 0; i < lineChart.getData().size(); i++) {
			if (lineChart.getData().get(i).getName().equals(n))
				return false;
		}
		return true;
	}

	/**
	 * Position of the named series in the chart's data, or 0 when absent, which cannot be told
	 * apart from the first position.
	 */
	private synchronized int getNroSerie(LineChart<Date, Number> chart, String nameSerie) {
		for (int i =0;i<chart.getData().size();i++){
			if ((chart.getData().get(i).getName().equals(nameSerie)))
				return i;
		}
		return 0;
	}
	
	/**
	 * Builds a legend snapshot: one circle and label for each series shown in either chart, in
	 * series-array order. Pressing a circle opens a dialog to hide the series or recolour it.
	 * Series shown or hidden later don't appear until the legend is rebuilt. The returned box also
	 * holds the hover popup container.
	 */
	public synchronized HBox getLegend() {
		HBox hBox = new HBox();
		hBox.setAlignment(Pos.CENTER);
		hBox.setSpacing(20);
		hBox.setStyle("-fx-padding: 0 10 20 10");

		HBox hBoxr = new HBox();
		hBoxr.setAlignment(Pos.CENTER);
		VBox vBox = new VBox();
		vBox.setAlignment(Pos.CENTER);
		vBox.setStyle("-fx-padding: 10 0 0 0");

		// Collects names of shown series, main chart first and then overlay, to test each known
		// series against.
		int cantSeriesActivas = lineChart.getData().size() + lineChartAux.getData().size();
		String[] nameActivas = new String[cantSeriesActivas];
		boolean isActiva = false;
		for (int i = 0; i < lineChart.getData().size(); i++){
			nameActivas[i] = lineChart.getData().get(i).getName();
		}
		for (int pos = lineChart.getData().size(), j = 0; pos < cantSeriesActivas; j++, pos++){
			nameActivas[pos] = lineChartAux.getData().get(j).getName();
		}
		
		for (int serie = 0; serie < nroSeries; serie++){
			// chequea si la serie esta activa.
			for (int k = 0; k < cantSeriesActivas; k++) {
				if (nameActivas[k].equals(series[serie].getName()))
					isActiva = true;
			}
			if (isActiva) {
				// The flag is cleared right after use so the next series starts unmarked.
				isActiva = false;
				HBox hb = new HBox();
				hb.setAlignment(Pos.CENTER);
				hb.setSpacing(5);

				Label n = new Label(series[serie].getName());
				// para cambio de color
				Circle circle = new Circle(5, 5, 5);
				circle.setStyle(series[serie].getNode().getStyle());

				// These local listener classes capture the chart and series-array index when the
				// legend is built, so each handler keeps working on that series.
				abstract class CheckListener implements ChangeListener<Boolean > {
					public LineChart<Date, Number> grafic;
					public int nserie;

					public CheckListener(LineChart<Date, Number> chart, int nroSerie) {
						grafic = chart;
						nserie = nroSerie;
					}
				}

				abstract class ColorListener implements EventHandler<ActionEvent> {
					public int nserie;
					public LineChart<Date, Number> grafic;

					public ColorListener(LineChart<Date, Number> chart, int nroSerie) {
						nserie = nroSerie;
						grafic = chart;
					}
				}

				abstract class MouseListener implements EventHandler<MouseEvent> {
					public int nserie;
					public LineChart<Date, Number> grafic;

					public MouseListener(LineChart<Date, Number> chart, int nroSerie) {
						nserie = nroSerie;
						grafic = chart;
					}
				}

				circle.setOnMousePressed(new MouseListener(getChart(serie), serie) {
					@Override
					public void handle(MouseEvent event) {
						CheckBox disable = new CheckBox("Deshabilitar");
						// The checkbox starts ticked when the series is currently hidden from its
						// chart.
						if ((grafic.getData().contains(series[nserie])))
							disable.setSelected(false);
						else
							disable.setSelected(true);
						disable.selectedProperty().addListener(new CheckListener(grafic, nserie) {
							@Override
							public void changed(ObservableValue<? extends Boolean> ov, Boolean old_val,
									Boolean new_val) {
								// Ticking removes the series from its chart; its points stay in
								// the Series object. Unticking re-adds it at the end of the
								// chart's data, so its position, and with it the ".seriesN" class,
								// is looked up again before the circle's colour is reapplied.
								if (new_val) {
									if ((grafic.getData().contains(series[nserie])))
										grafic.getData().remove(series[nserie]);
								} else {
									Series<Date, Number> s = series[nserie];
									if (!grafic.getData().contains(s)) {
										grafic.getData().add(s);
										Color c = (Color) circle.getFill();
										int index = getNroSerie(grafic, series[nserie].getName());
										circle.setFill(c);
										for (Node n : grafic.lookupAll(".series" + index)) {
											n.setStyle("-fx-stroke: " + toRGBCode(c) + ";");
										}
									}
								}
							}
						});

						final ColorPicker colorPicker = new ColorPicker((Color) circle.getFill());
						colorPicker.setOnAction(new ColorListener(grafic, nserie) {
							@Override
							public void handle(javafx.event.ActionEvent arg0) {
								// Stores the new colour under the same index scheme as
								// styleChartLine, using the series' position plus the main chart's
								// size for overlay series, and restrokes the line.
								Color c = colorPicker.getValue();
								int index = getNroSerie(grafic, series[nserie].getName());
								int correc = 0;
								if (isAuxChart(nserie)){
									correc = lineChart.getData().size(); 
								}
									coloresSerie[index+correc] = c.toString();
								circle.setFill(c);
								for (Node n : grafic.lookupAll(".series" + index)) {
									n.setStyle("-fx-stroke: " + toRGBCode(c) + ";");
								}
							}
						});
						VBox cpBox = new VBox();
						cpBox.setAlignment(Pos.CENTER);
						cpBox.setSpacing(5);
						cpBox.getChildren().addAll(disable, colorPicker);

						// A non-blocking dialog with a single "Listo" button; the checkbox and
						// picker act as soon as they change.
						Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
						ButtonType buttonTypeListo = new ButtonType("Listo");

						alert.getButtonTypes().setAll(buttonTypeListo);
						alert.setTitle("Color");
						alert.setHeaderText("Elegir nuevo color");
						alert.setGraphic(cpBox);
						alert.show();
					}
				});

				String[] rgb;
				int red, green, blue;
				// The circle colour comes from the series node's style. For "-fx-stroke:
				// rgb(10,20,30);" the text between "rgb(" and the next ")" is "10,20,30", which is
				// split into Color.rgb(10, 20, 30).
				String c = series[serie].getNode().getStyle();
				int rgbindex = c.indexOf("rgb");
				if (rgbindex > 0) {

					c = c.substring(rgbindex + 4, rgbindex+c.substring(
		        			c.indexOf("rgb")).indexOf(")"));
					 rgb= c.split("\\,");
		             red=Integer.parseInt(rgb[0]);
		             green=Integer.parseInt(rgb[1]);
		             blue=Integer.parseInt(rgb[2]);
		     	     Color nc = Color.rgb(red, green, blue);
					circle.setFill(nc);
				} else {
					// An empty style means the line was never styled. The colour is taken from
					// coloresSerie with the same index scheme, or else from the main palette by
					// series-array position, and is then applied to the line as well.
					if (c.equals("")){
						int correc = 0;
						Color nc;
						LineChart<Date, Number> chart = getChart(serie);
						int ns = getNroSerie(chart, series[serie].getName());
						if (isAuxChart(serie)){
							correc = lineChart.getData().size();
						}
						if (coloresSerie[ns+correc] == null) {
							if (serie < colores.length)
								nc = colores[serie];
							else
								nc = colores[serie-colores.length];
						} else if (!coloresSerie[ns+correc].equals("null")&&coloresSerie.length >= nroSeries) {
							double r = parseUnsignedHex(coloresSerie[ns+correc].substring(2, 4));
							double g = parseUnsignedHex(coloresSerie[ns+correc].substring(4, 6));
							double b = parseUnsignedHex(coloresSerie[ns+correc].substring(6, 8));
							double o = parseUnsignedHex(coloresSerie[ns+correc].substring(8, coloresSerie[ns+correc].length()));
							 nc = new Color(r / 255.0, g / 255.0, b / 255.0, o / 255.0);							
						} else{
							if (serie < colores.length)
								nc = colores[serie];
							else
								nc = colores[serie-colores.length];
						}
						
						circle.setFill(nc);
						for (Node nn : chart.lookupAll(".series" + ns)){
							nn.setStyle("-fx-stroke: " + toRGBCode(nc) + ";");
						}
					}
					else 
						circle.setFill(Color.valueOf(c.substring(c.length() - 7, c.length()-1)));
				}

				circle.setOpacity(0.8);
				hb.getChildren().addAll(circle, n);
				hBox.getChildren().addAll(hb);
			}
		}
		// JavaFX gives a node a single parent, so building a new legend moves detailsWindow into
		// the new box.
		vBox.getChildren().addAll(hBox, detailsWindow);
		hBoxr.getChildren().addAll(vBox);
		return hBoxr;

	}

	/**
	 * True when every known series, shown or hidden, has no points.
	 */
	public synchronized boolean isEmpty() {
		for (int i = 0; i < series.length; i++) {
			if (!series[i].getData().isEmpty())
				return false;
		}
		return true;
	}

	public synchronized LineChart<Date, Number> getLinearChart() {
		return lineChart;
	}

	public synchronized LineChart<Date, Number> getAuxLinearChart() {
		return lineChartAux;
	}
	
	/**
	 * Indexed by position in the series array, not by position in a chart.
	 */
	public synchronized Series<?, ?> getSerie(int n) {
		return series[n];
	}

	public void setOnlySpan(boolean v) {
		onlySpan = v;
	}

	public boolean getOnlySpan() {
		return onlySpan;
	}

	/**
	 * Integer division into whole minutes: 300000 → 5, and 90000 → 1.
	 */
	public long getSpanMin() {
		return span / 60000;
	}

	public synchronized void setFormatEjeX(SimpleDateFormat sdf) {
		((DateAxis) lineChart.getXAxis()).setTickLabelFormatter(new DateTimeStringConverter(sdf));
	}

	/**
	 * The label carries the "(Y)" suffix added in the constructor.
	 */
	public synchronized String getEjeYUnidad() {
		return lineChart.getYAxis().getLabel();
	}

	/**
	 * Sets only the main chart's minimum size; the overlay follows through the axis size
	 * listeners.
	 */
	public synchronized void resize(double ancho, double alto) {
		lineChart.setMinSize(ancho, alto);
	}

	public synchronized void setAncho(double ancho) {
		lineChart.setMinWidth(ancho);
	}

	/**
	 * Index in the series array, or -1 for an unknown name. The addValue overloads and clearSerie
	 * use it to ignore unknown names.
	 */
	private synchronized int getNumberOfSerie(String name) {
		for (int i = 0; i < nroSeries; i++) {
			if (series[i].getName().equals(name))
				return i;
		}
		return -1;
	}

	public synchronized String[] getEjeYNames() {
		String[] SeriesNames = new String[series.length];
		for (int i = 0; i < series.length; i++) {
			SeriesNames[i] = series[i].getName();
		}
		return SeriesNames;
	}

	public synchronized String[] getlineChartEjeYNames() {
		String[] SeriesNames = new String[lineChart.getData().size()];
		for (int i = 0; i < lineChart.getData().size(); i++) {
			SeriesNames[i] = lineChart.getData().get(i).getName();
		}
		return SeriesNames;
	}

	public synchronized String[] getAuxlineChartEjeYNames() {
		String[] SeriesNames = new String[lineChartAux.getData().size()];
		for (int i = 0; i < lineChartAux.getData().size(); i++) {
			SeriesNames[i] = lineChartAux.getData().get(i).getName();
		}
		return SeriesNames;
	}

	private synchronized boolean isSerieInPrincipal(String serieName) {
		for (int i = 0; i < lineChart.getData().size(); i++)
			if (lineChart.getData().get(i).getName().equals(serieName))
				return true;
		return false;
	}

	private synchronized int getIndexOfserie(LineChart<Date, Number> lc, String serieName) {
		for (int i = 0; i < lc.getData().size(); i++)
			if (lc.getData().get(i).getName().equals(serieName))
				return i;
		return -1;
	}

	/**
	 * Hides a series by removing it from whichever chart shows it, optionally clearing its points
	 * first. It stays in the series array, so addSerie or ActualizarSerieInGrafic can show it
	 * again. Unknown names are ignored.
	 */
	public synchronized void deleteSerie(String serieName, boolean eliminarDatos) {
		if (getNumberOfSerie(serieName) < 0)
			return;

		if (isSerieInPrincipal(serieName)) {
			int i;
			if ((i = getIndexOfserie(lineChart, serieName)) >= 0) {
				if (eliminarDatos) {
					Series<Date, Number> s = lineChart.getData().get(i);
					s.getData().clear();
				}
				lineChart.getData().remove(i);
			}
		} else {
			int i;
			if ((i = getIndexOfserie(lineChartAux, serieName)) >= 0) {
				if (eliminarDatos){
					Series<Date, Number> s = lineChartAux.getData().get(i);
					s.getData().clear();
				}
				lineChartAux.getData().remove(i);
			}
		}

	}

	/**
	 * Hides every series; the series array itself is not changed, so the loop index stays valid.
	 */
	public synchronized void deleteAllSeries(boolean eliminarDatos) {
		for (int i = 0; i < series.length; i++) {
			deleteSerie(series[i].getName(), eliminarDatos);
		}
	}

	/**
	 * If the name already exists, i stops at its index. Otherwise the array grows by one and i
	 * equals the old length, which is the new last slot; the stored colours get a free slot too.
	 */
	public synchronized void addSerie(String name) {
		int i;
		boolean isInList = false;
		for (i = 0; i < series.length; i++) {
			if (series[i].getName().equals(name)) {
				isInList = true;
				break;
			}
		}
		if (!isInList) {
			series = Arrays.copyOf(series, series.length + 1);
			series[series.length - 1] = new Series<>();
			series[series.length - 1].setName(name);
			nroSeries++;
			if (coloresSerie.length < nroSeries)
				coloresSerie = Arrays.copyOf(coloresSerie, nroSeries);
		}
		// Same routing rule as the constructor; the contains checks keep a series from being added
		// to a chart twice.
		if (addPotencia){
			if (name.contains("Potencia")){
				if (!lineChartAux.getData().contains(series[i]))
					lineChartAux.getData().add(series[i]);
			}
			else{
				if (!lineChart.getData().contains(series[i]))
					lineChart.getData().add(series[i]);
			}
		}
		else{
			if (!lineChart.getData().contains(series[i]))
				lineChart.getData().add(series[i]);
		}
	}

	/**
	 * Removes a series' points but leaves it in its chart. An unknown name or a series with no
	 * points changes nothing.
	 */
	public synchronized void clearSerie(String name) {
		int i;
		if ((i = getNumberOfSerie(name)) >= 0 && series[i].getData().size() != 0)
			series[i].getData().clear();
		else
			return;
	}

	/**
	 * Clears points only; the date and Y extremes stay until resetEjeX and resetEjeY are called.
	 */
	public synchronized void clearAll() {
		for (int i = 0; i < series.length; i++) {
			series[i].getData().clear();
		}
	}

	/**
	 * Y values as text with two decimals through "#.00": 3.14159 gives "3.14" and 0.5 gives ".50",
	 * with the default locale's separator. Returns null for an unknown or empty series.
	 */
	public synchronized String[] getYValueSerie(String serieName) {
		int i;
		if ((i = getNumberOfSerie(serieName)) >= 0 && series[i].getData().size() != 0) {
			String[] tmp = new String[series[i].getData().size()];
			DecimalFormat df = new DecimalFormat("#.00");
			for (int j = 0; j < series[i].getData().size(); j++) {
				tmp[j] = df.format(series[i].getData().get(j).getYValue());
			}
			return tmp;
		} else
			return null;
	}

	/**
	 * X values as day, month, four-digit year and time; null for an unknown or empty series.
	 */
	public synchronized String[] getXValueSerie(String serieName) {
		SimpleDateFormat formatY = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
		int i;
		if ((i = getNumberOfSerie(serieName)) >= 0 && series[i].getData().size() != 0) {
			String[] tmp = new String[series[i].getData().size()];
			for (int j = 0; j < series[i].getData().size(); j++) {
				tmp[j] = formatY.format(series[i].getData().get(j).getXValue());
			}
			return tmp;
		} else
			return null;
	}

	/**
	 * Appends a batch of points. The name lookup happens before the lock, and the rest runs under
	 * it.
	 */
	public void addValue(final String serieName, final List<XYChart.Data<Date, Number>> datos) {

		final int i;
		if ((i = getNumberOfSerie(serieName)) < 0)
			return;
		synchronized (this) {
			if (series[i].getData().contains(datos))
				return;
			series[i].getData().addAll(datos);

			// Later, on the FX thread, the tick unit is set to a tenth of the main Y axis's
			// current range and the axis bounds are copied into ymin and ymax; the axis itself is
			// not widened.
			Platform.runLater(new Runnable() {

				@Override
				public void run() {
					if (isSerieInPrincipal(serieName)) {
						NumberAxis y = (NumberAxis) lineChart.getYAxis();
						y.setTickUnit((y.getUpperBound() - y.getLowerBound()) / 10);
						ymax = y.getUpperBound();
						ymin = y.getLowerBound();
					}
				}
			});

			// The extremes use the first and last points of the batch, so the batch is expected in
			// time order.
			if (isSerieInPrincipal(serieName) && !datos.isEmpty()) {
				// actualiza "registro de max and min"
				if ((datos.get(0).getXValue()).getTime() < minDate.getTime())
					minDate.setTime((datos.get(0).getXValue()).getTime());
				if ((datos.get(datos.size() - 1).getXValue()).getTime() > maxDate.getTime())
					maxDate.setTime((datos.get(datos.size() - 1).getXValue()).getTime());
			}
		}
	}

	/**
	 * Adds one point directly to the chart and axes, so it belongs on the FX thread like other
	 * scene-graph changes.
	 */
	public synchronized void addValue(String serieName, XYChart.Data<Date, Number> datos, boolean actYrango) {

		int i;
		if ((i = getNumberOfSerie(serieName)) < 0)
			return;
		// actualiza rango del eje Y en caso que el nuevo valor sea superior al
		// max, o inferior al min.
		if (isSerieInPrincipal(serieName)) {
			if (actYrango) {
				double yValue = datos.getYValue().doubleValue();
				// Example: with ymax 20 and lower bound 0, a value of 35 sets the upper bound to
				// 45 and ymax to 35, and the tick unit becomes (45 − 0) / 10 = 4.5.
				if (yValue > ymax) {
					((ValueAxis<Number>) lineChart.getYAxis()).setUpperBound(yValue + 10);
					ymax = yValue;
				}
				if (yValue < ymin) {
					((ValueAxis<Number>) lineChart.getYAxis()).setLowerBound(yValue - 10);
					ymin = yValue;
				}
				NumberAxis y = (NumberAxis) lineChart.getYAxis();
				y.setTickUnit((y.getUpperBound() - y.getLowerBound()) / 10);
			}
			// actualiza "registro de max and min"
			if ((datos.getXValue()).getTime() < minDate.getTime())
				minDate.setTime((datos.getXValue()).getTime());
			if ((datos.getXValue()).getTime() > maxDate.getTime())
				maxDate.setTime((datos.getXValue()).getTime());
		}
		series[i].getData().add(datos);
		// In span mode, each added point moves the window to end at the last point of series[0].
		if (onlySpan) {
			setEjeXRango(span);
		}
	}

	/**
	 * Adds one point from its date and value. Axis and extreme bookkeeping happens at once under
	 * the lock, while the point itself is added immediately when now is true, or later on the FX
	 * thread otherwise.
	 */
	public void addValue(final String serieName, final Date date, final double valY, final boolean now,
			boolean actYrango) {
		final int i;
		if ((i = getNumberOfSerie(serieName)) < 0)
			return;

		synchronized (this) {
			if (isSerieInPrincipal(serieName)) {
				if (actYrango) {// actualiza rango del eje Y en caso que el
					// nuevo valor sea superior al
					// max, o inferior al min.
					if (valY > ymax) {
						((ValueAxis<Number>) lineChart.getYAxis()).setUpperBound(valY + 10);
						ymax = valY;
					}
					if (valY < ymin) {
						((ValueAxis<Number>) lineChart.getYAxis()).setLowerBound(valY - 10);
						ymin = valY;
					}
					NumberAxis y = (NumberAxis) lineChart.getYAxis();
					y.setTickUnit((y.getUpperBound() - y.getLowerBound()) / 10.0);
				}
				// actualiza "registro de max and min" del eje x.
				if (date.getTime() < minDate.getTime())
					minDate.setTime(date.getTime());
				if (date.getTime() > maxDate.getTime())
					maxDate.setTime(date.getTime());
			}
			// si se agrega un nuevo dato que estara en la "ventana" de tiempo
			// se debe actualizar el eje.
			if (now) {
				series[i].getData().add(new XYChart.Data<Date, Number>(date, valY));
				if (onlySpan)
					setEjeXRango(span);
			} else
				Platform.runLater(new Runnable() {

					@Override
					public void run() {

						series[i].getData().add(new XYChart.Data<Date, Number>(date, valY));
						if (onlySpan)
							setEjeXRango(span);
					}

				});
		}
	}

	/**
	 * Fixes the Y bounds; ymin and ymax are not changed, so later addValue calls still compare
	 * against the old extremes.
	 */
	public void setEjeYRango(double min, double max) {
		synchronized (this) {
			lineChart.getYAxis().setAutoRanging(false);
			((ValueAxis<Number>) lineChart.getYAxis()).setUpperBound(max);
			((ValueAxis<Number>) lineChart.getYAxis()).setLowerBound(min);
		}
	}

	/**
	 * Pads the recorded extremes by 10% of their size. Example: ymax 50 and ymin −20 give the
	 * range −22 to 55; with ymin 0 the lower bound stays 0.
	 */
	public void setEjeYAutoRange() {
		synchronized (this) {
			((ValueAxis<Number>) lineChart.getYAxis()).setUpperBound(ymax + ymax * 0.1);
			((ValueAxis<Number>) lineChart.getYAxis()).setLowerBound(ymin - Math.abs(ymin) * 0.1);
		}
	}

	/**
	 * Fixes the visible X window and leaves span mode, so added points no longer scroll the axis.
	 */
	public void setEjeXRango(Date dateMin, Date dateMax) {
		synchronized (this) {
			onlySpan = false;
			((DateAxis) lineChart.getXAxis()).setAutoRanging(false);
			((DateAxis) lineChart.getXAxis()).setUpperBound(dateMax);
			((DateAxis) lineChart.getXAxis()).setLowerBound(dateMin);
		}
	}

	/**
	 * Only stores the width; it takes effect at the next setEjeXRango(long) call, which addValue
	 * makes in span mode.
	 */
	public void setNewSpan(long span) {
		this.span = span;
	}

	/**
	 * Shows the last span milliseconds up to the last point of series[0], whichever series
	 * received the point, and turns span mode on. There must be at least one series. If series[0]
	 * has no points it returns after storing the span and disabling auto-ranging but before
	 * switching mode.
	 */
	public void setEjeXRango(long span) {
		// esta funcion es llamada cuando se agregan nuevos datos...osea que
		// marcaria el ultimo punto
		synchronized (this) {
			this.span = span;
			((DateAxis) lineChart.getXAxis()).setAutoRanging(false);
			int numOfPoint = series[0].getData().size();
			if (numOfPoint == 0)
				return;
			XYChart.Data<Date, Number> data = series[0].getData().get(series[0].getData().size() - 1);
			Date xData = new Date();
			Date xDataMax = data.getXValue();
			xData.setTime(data.getXValue().getTime() - span);
			((DateAxis) lineChart.getXAxis()).setLowerBound(xData);
			((DateAxis) lineChart.getXAxis()).setUpperBound(xDataMax);
			// 525600 minutes is 365 × 1440, and 1440 minutes is one day. Example: a 5-minute span
			// uses the time-only format.
			if (getSpanMin() > 525600) {
				setFormatEjeX(formatoAnio);
			} else if (getSpanMin() > 1440)
				setFormatEjeX(formatoDia);
			else
				setFormatEjeX(formatoHora);
			onlySpan = true;
		}
	}

	/**
	 * Shows the recorded date extremes, passed as copies so the axis never shares the mutable
	 * fields. The label format follows the stored span, not the width of the data.
	 */
	public void setEjeXAutoRange() {
		synchronized (this) {
			onlySpan = false;
			((DateAxis) lineChart.getXAxis()).setLowerBound(new Date(minDate.getTime()));
			((DateAxis) lineChart.getXAxis()).setUpperBound(new Date(maxDate.getTime()));
			if (getSpanMin() > 525600) {
				setFormatEjeX(formatoAnio);
			} else if (getSpanMin() > 1440)
				setFormatEjeX(formatoDia);
			else
				setFormatEjeX(formatoHora);
		}
	}

	/**
	 * Same bounds as setEjeXAutoRange, but the format follows the data width. Example: 2 hours is
	 * at most 86400000 ms (one day) and gets the time-only format, while 3 days gets the day
	 * format.
	 */
	public void setEjeXAutoRangeSegunDatos() {
		synchronized (this) {
			onlySpan = false;
			((DateAxis) lineChart.getXAxis()).setLowerBound(new Date(minDate.getTime()));
			((DateAxis) lineChart.getXAxis()).setUpperBound(new Date(maxDate.getTime()));
			long tmpSpan = maxDate.getTime() - minDate.getTime();
			if (tmpSpan <= 1000 * 60 * 60 * 24)
				setFormatEjeX(formatoHora);
			else if (tmpSpan > 1000 * 60 * 60 * 24)
				setFormatEjeX(formatoDia);
			else
				setFormatEjeX(formatoAnio);
		}
	}

	/**
	 * Hands X ranging to the axis itself, or takes it back, and leaves span mode.
	 */
	public void setEjeXAutoRange(boolean autoRange) {
		synchronized (this) {
			onlySpan = false;
			((DateAxis) lineChart.getXAxis()).setAutoRanging(autoRange);
		}
	}

	public Date getMinDateView() {
		return ((DateAxis) lineChart.getXAxis()).getLowerBound();
	}

	public Date getMaxDateView() {
		return ((DateAxis) lineChart.getXAxis()).getUpperBound();
	}

	/**
	 * Returns the live field object itself, so its value keeps changing as points arrive.
	 */
	public Date getMaxDate() {
		return maxDate;
	}

	public Date getMinDate() {
		return minDate;
	}

	public double getYmax() {
		return ymax;
	}

	public double getYmin() {
		return ymin;
	}

	/**
	 * With both extremes at 0, the next positive value raises the upper bound and the next
	 * negative value lowers the lower bound.
	 */
	public void resetEjeY() {
		ymax = 0;
		ymin = 0;
	}

	/**
	 * Back to the extremes the constructor sets, so the next value added to the main chart
	 * replaces both.
	 */
	public void resetEjeX() {
		minDate = new Date(Long.MAX_VALUE);
		maxDate = new Date(0);
	}

	public double getMaxYView() {
		return ((ValueAxis<Number>) lineChart.getYAxis()).getUpperBound();
	}

	public double getMinYView() {
		return ((ValueAxis<Number>) lineChart.getYAxis()).getLowerBound();
	}

	/**
	 * No point symbols, no built-in legend (getLegend provides one), and no axis animation, so
	 * programmatic bound changes apply at once.
	 */
	private void styleBaseChart() {
		lineChart.setCreateSymbols(false);
		lineChart.setLegendVisible(false);
		lineChart.getXAxis().setAnimated(false);
		lineChart.getYAxis().setAnimated(false);
	}

	/**
	 * Affects only the main chart; the overlay keeps symbols off.
	 */
	public void showPuntos(boolean s) {
		lineChart.setCreateSymbols(s);
	}

	// calculates the corresponding Date for a pixel value, for the given axis
	// considering an offset of xoffset and given length
	private Date[] getDateEntreSector(DateAxis eje, double offset, double largo) {
		Date[] tmp = new Date[2];
		Date min = eje.getLowerBound();
		Date max = eje.getUpperBound();
		double maxLen = eje.getWidth();
		if (offset + largo > maxLen) {
			tmp[0] = min;
			tmp[1] = max;
			return tmp;
		}
		tmp[0] = eje.getValueForDisplay(offset);
		tmp[1] = eje.getValueForDisplay(offset + largo);
		return tmp;
	}

	
	
	public void setSliders(Slider sX, Slider sY) {
		SliderX = sX;
		SliderY = sY;
	}

	/**
	 * Applies the rectangle as new axis ranges. A rectangle under 50 px in both directions is
	 * ignored, and one under 50 px in a single direction is widened to 50 in that direction.
	 */
	private void doZoom() {
		Axis<Date> xAxis = lineChart.getXAxis(); // tipo: Date
		Axis<Number> yAxis = lineChart.getYAxis(); // tipo: Double

		// zoom demasiado chico en ambos ejes: se ignora
		if ((zoomRect.getWidth() < 50) && (zoomRect.getHeight() < 50)) {
			return;
		}

		// tamano minimo del zoom
		if (zoomRect.getWidth() < 50)
			zoomRect.setWidth(50);
		if (zoomRect.getHeight() < 50)
			zoomRect.setHeight(50);

		double xOffset = zoomRect.getX();// desplazamiento desde la punta
											// del
											// eje hasta el inicio del zoom
		double yOffset = zoomRect.getY();

		Date[] limit = getDateEntreSector((DateAxis) xAxis, xOffset, zoomRect.getWidth());

		// Slider positions are computed from the view before the zoom is applied, so this block
		// must stay above setEjeXRango. Example: data 0..1000 shown as 0..1000 and zoomed to
		// 200..400 gives newMin −500 and newMax 500, so x1 = 700, x2 = 100, and c = 600 / 2000 =
		// 0.3.
		if (SliderX != null) {
			Date newMin = new Date();
			Date newMax = new Date();
			Date minView = getMinDateView();
			Date maxView = getMaxDateView();
			Date min = getMinDate();
			Date max = getMaxDate();
			long difftotal = max.getTime() - min.getTime();
			long viewSpan = maxView.getTime() - minView.getTime();
			newMin.setTime(min.getTime() - viewSpan / 2);
			newMax.setTime(min.getTime() + viewSpan / 2);
			double x1 = limit[0].getTime() - newMin.getTime();
			double x2 = newMax.getTime() - limit[1].getTime();
			double c = (x1 - x2) / (2 * difftotal);
			SliderX.setValue(c);
		}
		// This also clears onlySpan; the mouse-release handler restores it.
		setEjeXRango(limit[0], limit[1]);
		double yZoomMax = yAxis.getValueForDisplay(yOffset).doubleValue();
		double yBottom = yOffset + zoomRect.getHeight();
		// A bottom edge below the axis is moved to 105% of its height, for example 450 px on a 400
		// px axis becomes 420, so the new lower bound sits slightly below the old one.
		if (yBottom > yAxis.getHeight())
			yBottom = yAxis.getHeight() + yAxis.getHeight() * 0.05;
		double yZoomMin = yAxis.getValueForDisplay(yBottom).doubleValue();

		// ACTUALIZACION DE LOS SLIDES

		if (SliderY != null) {
			double ymax = getYmax();
			double ymin = getYmin();
			double maxView = getMaxYView();
			double minView = getMinYView();
			double viewSpan = maxView - minView;
			double difftotal = ymax - ymin;
			double newMin = ymin - viewSpan / 2;
			double newMax = ymin + viewSpan / 2;
			double c = (yZoomMax - newMin) / (2 * difftotal) + (yZoomMin - newMax) / (2 * difftotal);
			SliderY.setValue(c);
		}
		// yZoomMax comes from the top edge of the rectangle and yZoomMin from the bottom edge.
		// Pixel y grows downward, so the bottom edge gives the lower value and the arguments are
		// passed as (min, max).
		setEjeYRango(yZoomMin, yZoomMax);

		// A zero-size rectangle is invisible until the next press.
		zoomRect.setWidth(0);
		zoomRect.setHeight(0);
	}

	// ****************************************************************** //
	// * * * * * * * * * * * * * RECONOCIMIENTO DEL MOUSE * * * * * * * * //
	// ****************************************************************** //
	private void bindMouseEvents(Double strokeWidth) {

		final DetailsPopup detailsPopup = new DetailsPopup();
		final ObjectProperty<Point2D> mouseAnchor = new SimpleObjectProperty<>();

		// add the components
		this.getChildren().addAll(zoomRect);
		detailsWindow.getChildren().add(detailsPopup);
		detailsWindow.prefHeightProperty().bind(this.heightProperty());
		detailsWindow.setMouseTransparent(true);

		this.setOnMouseMoved(null);
		this.setMouseTransparent(false);

		// add the event listeners
		final Axis<Date> xAxis = lineChart.getXAxis();
		final Axis<Number> yAxis = lineChart.getYAxis();
		Node chartBackground = lineChart.lookup(".chart-plot-background");
		
		// Every other plot child, such as the series lines, stops taking mouse events, so presses
		// and moves over a line still reach the background handlers.
		for (final Node n : chartBackground.getParent().getChildrenUnmodifiable()) {
			if (n != chartBackground && n != xAxis && n != yAxis) {
				n.setMouseTransparent(true);
			}
		}
		chartBackground.setCursor(Cursor.CROSSHAIR);

		// operaciones con el mouse: Presionado, deslizando, levantado, entrando
		// a la zona, saliendo de la zona.
		chartBackground.setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// The anchor and the rectangle's x/y are in plot-background coordinates. The
				// translate shifts them into this centred StackPane using the axes' scene
				// positions and half the chart size.
				mouseAnchor.set(new Point2D(event.getX(), event.getY()));
				zoomRect.setWidth(0);
				zoomRect.setHeight(0);
				zoomRect.setX(event.getX());
				zoomRect.setY(event.getY());
				Point2D yAxisInScene = yAxis.localToScene(0, 0);
				Point2D xAxisInScene = xAxis.localToScene(0, 0);
				zoomRect.setTranslateX(xAxisInScene.getX() - lineChart.getWidth()/2 - lineChart.getBaselineOffset()*2 - 10);
				zoomRect.setTranslateY(yAxisInScene.getY() - lineChart.getHeight()/2 -lineChart.getBaselineOffset() - 10 );
			}
		});

		chartBackground.setOnMouseDragged(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				double x = event.getX();
				double y = event.getY();
				// Normalises the rectangle for drags in any direction. Example: anchor (100, 80)
				// dragged to (60, 120) gives x 60, y 80, width 40 and height 40.
				zoomRect.setX(Math.min(x, mouseAnchor.get().getX()));
				zoomRect.setY(Math.min(y, mouseAnchor.get().getY()));
				zoomRect.setWidth(Math.abs(x - mouseAnchor.get().getX()));
				zoomRect.setHeight(Math.abs(y - mouseAnchor.get().getY()));
			}
		});

		chartBackground.setOnMouseReleased(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// doZoom clears span mode, so it is saved and restored. In a scrolling view, the
				// next added point therefore resets the X window to the span.
				boolean isOnlySpan= false;
				if (onlySpan){
					isOnlySpan = true;
				}
				doZoom();

				if (isOnlySpan){
					onlySpan = true;
				}
			}
		});

		chartBackground.setOnMouseEntered((MouseEvent event) -> {
			// The moved handler is read when the event fires, so its assignment further down is in
			// place before any entry and fills the popup right away.
			chartBackground.getOnMouseMoved().handle(event);
			detailsPopup.setVisible(true);
		});

		chartBackground.setOnMouseExited((MouseEvent event) -> {
			detailsPopup.setVisible(false);
		});
		chartBackground.setOnMouseMoved((MouseEvent event) -> {// llamado
																// cada vez
																// que el
																// mouse
																// se
																// deplaza.
			detailsPopup.showChartDescrpition(event);
		});
	}

	/**
	 * Box showing the Y axis label plus the time and Y value under the mouse, one row for the main
	 * chart and one for the overlay when it is used; hidden until the mouse enters the plot.
	 */
	private class DetailsPopup extends HBox {
		private HBox filas;

		private DetailsPopup() {
			setStyle("-fx-border-width: 1px; -fx-padding: 5 5 5 5px; -fx-border-color: gray; "
					+ "-fx-background-color: whitesmoke;");
			setVisible(false);
			filas = new HBox();
			filas.setStyle("-fx-padding: 0 0 0 30");
			filas.setMinHeight(40);
		}

		/**
		 * Rebuilt from scratch on every mouse move, so rows never pile up.
		 */
		public void showChartDescrpition(MouseEvent event) {
			// all the components are cleared
			getChildren().clear();
			filas.getChildren().clear();

			HBox baseChartPopupRow = buildPopupRow(event, lineChart);
			if (baseChartPopupRow != null) {
				filas.getChildren().add(baseChartPopupRow);
			}

			if (addPotencia) {
				HBox AuxChartPopupRow = buildPopupRow(event, lineChartAux);
				if (AuxChartPopupRow != null) {
					filas.getChildren().add(AuxChartPopupRow);
				}
			}
			getChildren().add(filas);
		}

		/**
		 * Maps the mouse's scene position into the given chart's axes. Because the overlay's X
		 * bounds are bound to the main chart's, both rows show the same time but Y values on their
		 * own scales. The parameter shadows the field.
		 */
		private HBox buildPopupRow(MouseEvent event, LineChart<Date, Number> lineChart) {

			Label seriesName = new Label(lineChart.getYAxis().getLabel());
			Point2D mouseSceneCoords = new Point2D(event.getSceneX(), event.getSceneY());
			double x = lineChart.getXAxis().sceneToLocal(mouseSceneCoords).getX();
			double y = lineChart.getYAxis().sceneToLocal(mouseSceneCoords).getY();
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
			Date xx = lineChart.getXAxis().getValueForDisplay(x);
			double yy = lineChart.getYAxis().getValueForDisplay(y).doubleValue();
			HBox popupRow = new HBox(seriesName,
					new Label(" X: " + dateFormat.format(xx) + "  " + "\n Y: " + String.format("%.2f", yy) + "  "));
			return popupRow;
		}

		/**
		 * Converts a pixel position on the Y axis to a value, returning 0 when the axis gives
		 * null.
		 */
		private double normalizeYValue(LineChart<Date, Number> lineChart, double value) {
			Double val = (Double) lineChart.getYAxis().getValueForDisplay(value);
			if (val == null) {
				return 0d;
			}
			return val;
		}

		/**
		 * Strictly-less-than test. Example: real 10, mouse 10.4 and tolerance 0.5 gives true,
		 * while mouse 10.5 gives false.
		 */
		private boolean isMouseNearLine(Number realYValue, Number yValueUnderMouse, Double tolerance) {
			if (Math.abs(yValueUnderMouse.doubleValue() - realYValue.doubleValue()) < tolerance) {
				return true;
			}
			return false;
		}

		/**
		 * Scans only the chart's first series, which must exist, for a point whose X equals the
		 * given value; returns null when none matches.
		 */
		public Number getYValueForX(LineChart<Date, Number> chart, Number xValue) {
			List<Data<Date, Number>> dataList = chart.getData().get(0).getData();
			for (Data<Date, Number> data : dataList) {
				if (data.getXValue().equals(xValue)) {
					return data.getYValue();
				}
			}
			return null;
		}

	}

}
