/*
 * Builds a JavaFX pane that plots named line series against a date, number or category X axis,
 * with one shared left Y axis and optional extra right-hand Y axes. The constructor creates the
 * base LineChart with one series per given name. addValue finds a series by name, widens the axis
 * bounds when a value passes the extremes seen so far, and queues the point on the JavaFX
 * application thread. Each extra Y axis lives in its own transparent LineChart whose hidden X axis
 * follows the main one; adding one to backgroundCharts rebuilds a stacked container in which the
 * base chart is narrowed by one slot per extra axis. The setEjeXRango overloads fix the X window
 * by categories, numbers, dates or a sliding span that ends at the newest point of the first
 * series.
 */
package beldaLor;

import beldaLor.extfx.scene.chart.DateAxis;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.Chart;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.ValueAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.util.converter.DateTimeStringConverter;

public class GraficoXY extends StackPane {

    /**
     * Picks the X axis the constructor builds: NUMERIC gives a NumberAxis, FECHA a DateAxis and
     * STRING a CategoryAxis. Methods that cast xAxis only work for the matching kind.
     */
    public enum EjeXType {
        NUMERIC, FECHA, STRING
    };

    /**
     * Count of series, taken from the names array; the series array and the name lookup both loop
     * up to it.
     */
    private int nroSeries;
    /**
     * The same array the caller passed in, not a copy, so changing it later changes which names
     * getNumberOfSerie finds.
     */
    private String[] SeriesNames;
    /**
     * Stylesheet URLs given to each extra Y-axis chart; it starts with graficos.css, which must
     * sit beside the class or the constructor fails.
     */
    private ObservableList<String> hojasEstilo = FXCollections.observableArrayList();
    /**
     * Categories collected across calls to setEjeXRango(String[]); each call appends to it and
     * never replaces it.
     */
    private ObservableList<String> valoresEjeX = FXCollections.observableArrayList();

    /**
     * Charts stacked over the base chart, one per extra Y axis. A chart's position in this list
     * sets how far its Y axis is shifted right.
     */
    private final ObservableList<LineChart> backgroundCharts = FXCollections.observableArrayList();

    private XYChart.Series[] series;
    private EjeXType ejeXtype;

    private final NumberAxis yAxis;
    /**
     * Right-side Y axis of linearChartAux, sized like the main axis and with fixed bounds.
     */
    private final NumberAxis yAxisAux;
    private final Axis xAxis;

    private final LineChart lineChart;
    private final LineChart linearChartAux;
    private final Rectangle zoomRect;
    private double ymin = 0;
    private double ymax = 100;
    private double xmin = 0;
    private double xmax = 100;
    private Date minDate, maxDate;
    /**
     * When true, each point added by date moves the X window to the last span milliseconds.
     */
    private boolean onlySpan = false;
    /**
     * Sliding window length in milliseconds, 5 minutes by default; setEjeXRango(long) replaces it.
     */
    private long span = 5 * 60 * 1000;

    private final StackPane chartContainer;
    /**
     * Width of each Y axis in pixels. Together with yAxisSeparation it makes one 80-pixel slot per
     * extra axis.
     */
    private final double yAxisWidth = 60;
    private final double yAxisSeparation = 20;

    public GraficoXY(String titulo, String ejeYtitulo, String ejeXtitulo, String[] nameSeries, EjeXType ejeXtipo) {
        chartContainer = new StackPane();
        // Each add or remove on the list calls rebuildChart. The widths bound there use the list
        // size at rebuild time, so they must be rebuilt whenever that size changes.
        backgroundCharts.addListener((InvalidationListener)(Observable o) -> rebuildChart() );
        hojasEstilo.addAll(this.getClass().getResource("graficos.css").toString());
        ejeXtype = ejeXtipo;

        yAxis = new NumberAxis();
        yAxisAux = new NumberAxis();
        yAxis.setPrefWidth(yAxisWidth);
        yAxis.setMaxWidth(yAxisWidth);
        yAxisAux.setPrefWidth(yAxisWidth);
        yAxisAux.setMaxWidth(yAxisWidth);
        yAxisAux.setSide(Side.RIGHT);
        yAxis.setAutoRanging(false);
        yAxisAux.setAutoRanging(false);

        nroSeries = nameSeries.length;
        SeriesNames = nameSeries;
        series = new XYChart.Series[nroSeries];
        minDate = new Date();
        maxDate = new Date();
        // Sentinels: the first date passed to addValue is below Long.MAX_VALUE and above 0, so it
        // replaces both bounds.
        minDate.setTime(Long.MAX_VALUE);
        maxDate.setTime(0);

        // The three branches differ only in the axis class. Only the number axis turns autoranging
        // off here, so its bounds come from addValue and setEjeXRango.
        if (ejeXtype == EjeXType.FECHA) {

            xAxis = new DateAxis();
            xAxis.setStyle("-fx-font-size: 14;-fx-font-weight: bolder;");
            xAxis.setLabel(ejeXtitulo + "(X)");
            lineChart = new LineChart(xAxis, yAxis);
            // The aux chart needs its own follower X axis because a node can have only one parent.
            linearChartAux = new LineChart(ejeXSeguidor(), yAxisAux);
        } else if (ejeXtype == EjeXType.NUMERIC) {
            xAxis = new NumberAxis();
            xAxis.setStyle("-fx-font-size: 14;-fx-font-weight: bolder;");
            xAxis.setLabel(ejeXtitulo + "(X)");
            xAxis.setAutoRanging(false);
            lineChart = new LineChart(xAxis, yAxis);
            linearChartAux = new LineChart(ejeXSeguidor(), yAxisAux);
        } else {
            xAxis = new CategoryAxis();
            xAxis.setStyle("-fx-font-size: 14;-fx-font-weight: bolder;");
            xAxis.setLabel(ejeXtitulo + "(X)");
            lineChart = new LineChart(xAxis, yAxis);
            linearChartAux = new LineChart(ejeXSeguidor(), yAxisAux);
        }

        yAxis.setLabel(ejeYtitulo + "(Y)");
        lineChart.setTitle(titulo);

        linearChartAux.setAnimated(false);
        linearChartAux.setLegendVisible(false);

        // Series are created in the order of nameSeries, so index 0 is the first name.
        // setEjeXRango(long) and getSerie rely on this order.
        for (int i = 0; i < nroSeries; i++) {
            series[i] = new XYChart.Series();
            series[i].setName(nameSeries[i]);
            lineChart.getData().add(series[i]);
        }
        // Draws lines only, with no point markers.
        lineChart.setCreateSymbols(false);

        // Set initial ranges
        yAxis.setLowerBound(ymin);
        // Starts the Y axis at 0 to 100, matching ymin and ymax, so only values outside that span
        // move a bound.
        yAxis.setUpperBound(ymax);

        zoomRect = new Rectangle();
        // Unmanaged, so the layout of its parent does not move or resize it; the zoom handlers set
        // its position and size directly.
        zoomRect.setManaged(false);
        zoomRect.setFill(Color.LIGHTSEAGREEN.deriveColor(0, 1, 1, 0.5));

        // Until an extra Y axis is added, the pane holds only the base chart; rebuildChart later
        // replaces it with chartContainer.
        getChildren().addAll(lineChart);
    }

    private void rebuildChart()
    {
        // setAll puts the base chart first, so it sits at the bottom of the stack. Each background
        // chart is added after it and drawn above it in list order.
        chartContainer.getChildren().setAll(resizeBaseChart(lineChart));
        for(LineChart lineChart : backgroundCharts) {
            chartContainer.getChildren().add(resizeBackgroundChart(lineChart));
        }
        // The HBox moves lineChart out of this pane, so the pane's children are replaced with just
        // the container.
        getChildren().setAll(chartContainer);
    }

    /**
     * A node stands in one chart only, so a chart laid over the base chart gets its own hidden X
     * axis of the same kind; a date or number axis follows the main axis' bounds.
     */
    private Axis ejeXSeguidor() {
        Axis eje;
        if (xAxis instanceof DateAxis) {
            eje = new DateAxis();
            ((DateAxis) eje).lowerBoundProperty().bind(((DateAxis) xAxis).lowerBoundProperty());
            ((DateAxis) eje).upperBoundProperty().bind(((DateAxis) xAxis).upperBoundProperty());
        } else if (xAxis instanceof NumberAxis) {
            eje = new NumberAxis();
            ((NumberAxis) eje).lowerBoundProperty().bind(((NumberAxis) xAxis).lowerBoundProperty());
            ((NumberAxis) eje).upperBoundProperty().bind(((NumberAxis) xAxis).upperBoundProperty());
        } else {
            eje = new CategoryAxis();
        }
        // Bounds are either bound to the main axis or, for categories, left unset, so autoranging
        // stays off.
        eje.setAutoRanging(false);
        // Fully transparent, so only the visible main X axis shows. The axis still takes its
        // layout space.
        eje.setOpacity(0);
        return eje;
    }

    private Node resizeBaseChart(LineChart lineChart) {
        // Wrapping the chart in an HBox aligned left lets the chart be narrower than the pane,
        // leaving room on the right for the extra axes.
        HBox hBox = new HBox(lineChart);
        hBox.setAlignment(Pos.CENTER_LEFT);

        hBox.prefHeightProperty().bind(heightProperty());
        hBox.prefWidthProperty().bind(widthProperty());

        // The width is fixed at pane width minus one 80-pixel slot per extra axis; with an
        // 800-pixel pane and two extra axes the chart is 640 wide. The size is read once, when
        // rebuildChart runs.
        lineChart.minWidthProperty().bind(widthProperty().subtract((yAxisWidth + yAxisSeparation) * backgroundCharts.size()));
        lineChart.prefWidthProperty().bind(widthProperty().subtract((yAxisWidth + yAxisSeparation) * backgroundCharts.size()));
        lineChart.maxWidthProperty().bind(widthProperty().subtract((yAxisWidth + yAxisSeparation) * backgroundCharts.size()));

        return hBox;
    }

    private Node resizeBackgroundChart(LineChart lineChart) {
        HBox hBox = new HBox(lineChart);
        hBox.setAlignment(Pos.CENTER_LEFT);

        hBox.prefHeightProperty().bind(heightProperty());
        hBox.prefWidthProperty().bind(widthProperty());
        // Lets mouse events pass through to the base chart underneath.
        hBox.setMouseTransparent(true);

        // Same width as the base chart, so the plot areas of all stacked charts have equal size.
        lineChart.minWidthProperty().bind(widthProperty().subtract((yAxisWidth + yAxisSeparation) * backgroundCharts.size()));
        lineChart.prefWidthProperty().bind(widthProperty().subtract((yAxisWidth + yAxisSeparation) * backgroundCharts.size()));
        lineChart.maxWidthProperty().bind(widthProperty().subtract((yAxisWidth + yAxisSeparation) * backgroundCharts.size()));

        // Shifts the whole chart right by the width of the main left Y axis; these charts show no
        // left Y axis, so without the shift their plot areas would not sit over the base chart's.
        lineChart.translateXProperty().bind(yAxis.widthProperty());
        // each extra Y axis is shifted right by one axis slot
        lineChart.getYAxis().setTranslateX((yAxisWidth + yAxisSeparation) * backgroundCharts.indexOf(lineChart));

        return hBox;
    }

    public void addNewEjeY(String name) {
        // Local axis that shadows the yAxis field; it belongs only to the new chart.
        NumberAxis yAxis = new NumberAxis();
        yAxis.setSide(Side.RIGHT);
        yAxis.setLabel(name);
        // Follows the main X axis so every extra series uses the same horizontal scale.
        LineChart lineChart = new LineChart(ejeXSeguidor(), yAxis);

        lineChart.setAnimated(false);
        lineChart.setLegendVisible(false);
        // graficos.css leaves its plot background transparent, so the base chart shows through.
        lineChart.getStylesheets().addAll(hojasEstilo);
        yAxis.setPrefWidth(yAxisWidth);
        yAxis.setMaxWidth(yAxisWidth);

        // Adding the chart fires the list listener, which rebuilds the stacked layout with the new
        // chart on top.
        backgroundCharts.add(lineChart);
    }

    public void setOnlySpan(boolean v) {
        onlySpan = v;
    }

    public boolean getOnlySpan() {
        return (onlySpan);
    }

    public long getSpanMin() {
        // Integer division truncates; the default 300000 ms gives 5, and 90000 ms would give 1.
        return (span / (60 * 1000));
    }

    /**
     * Needs a FECHA chart; any other X axis kind throws ClassCastException at the cast.
     */
    public void setFormatEjeX(SimpleDateFormat sdf) {
        ((DateAxis)xAxis).setTickLabelFormatter(
                new DateTimeStringConverter(sdf));
    }

    public String getEjeYUnidad() {
        // Returns the label set in the constructor, which ends in "(Y)"; a title of "kPa" comes
        // back as "kPa(Y)".
        return (yAxis.getLabel());
    }

    /**
     * Also sizes the pane itself, whose width the charts of the extra Y axes follow; once there is
     * one, the base chart's width is bound to that width.
     */
    public void resize(double ancho, double alto) {
        super.resize(ancho, alto);
        // With no extra axes the base chart is not width-bound, so its minimum size follows the
        // requested size directly.
        if (backgroundCharts.isEmpty()) lineChart.setMinSize(ancho, alto);
    }

    /**
     * Linear search by equals: with duplicate names the first match wins, and an unknown or null
     * name gives -1, which every caller treats as "ignore".
     */
    private int getNumberOfSerie(String serie) {
        for (int i = 0; i < nroSeries; i++) {
            if (SeriesNames[i].equals(serie)) return (i);
        }
        return (-1);
    }

    public String[] getEjeYNames() {
        return (SeriesNames);
    }

    public void addValue(String serieName, Date date, double valY) {
        final int i;
        if ((i = getNumberOfSerie(serieName)) < 0) return;
        // ymax keeps the raw value while the axis gets a margin of 10; for example, 150 above 100
        // gives an upper bound of 160 and ymax 150. Axis bounds, like points, change on the
        // JavaFX application thread.
        if (valY > ymax) {
            Platform.runLater(() -> yAxis.setUpperBound(valY + 10));
            ymax = valY;
        }
        if (valY < ymin) {
            Platform.runLater(() -> yAxis.setLowerBound(valY - 10));
            ymin = valY;
        }
        // minDate and maxDate are changed in place, so Date objects already returned by getMinDate
        // and getMaxDate show the new values.
        if (date.getTime() < minDate.getTime()) minDate.setTime(date
                .getTime());
        if (date.getTime() > maxDate.getTime()) maxDate.setTime(date
                .getTime());

        // The point is added later on the JavaFX application thread, after the axis bounds above.
        Platform.runLater(new Runnable() {
            public void run() {
                series[i].getData().add(new XYChart.Data(date, valY));
                // The window follows the last point of series 0, not of the series just updated.
                if (onlySpan) setEjeXRango(span);
            }
        });

    }

    /**
     * The String X value is stored as is; the X axis must be a CategoryAxis for it to plot.
     */
    public void addValue(String serieName, String valX, double valY) {
        final int i;
        if ((i = getNumberOfSerie(serieName)) < 0) return;
        // Same Y extreme tracking as the date overload: bounds get a margin of 10 while ymin and
        // ymax keep the raw value.
        if (valY > ymax) {
            Platform.runLater(() -> yAxis.setUpperBound(valY + 10));
            ymax = valY;
        }
        if (valY < ymin) {
            Platform.runLater(() -> yAxis.setLowerBound(valY - 10));
            ymin = valY;
        }

        Platform.runLater(new Runnable() {
            public void run() {
                series[i].getData().add(new XYChart.Data(valX, valY));
            }
        });

    }

    public void addValue(String serieName, double valX, double valY) {
        final int i;
        if ((i = getNumberOfSerie(serieName)) < 0) return;
        if (valY > ymax) {
            Platform.runLater(() -> yAxis.setUpperBound(valY + 10));
            ymax = valY;
        }
        if (valY < ymin) {
            Platform.runLater(() -> yAxis.setLowerBound(valY - 10));
            ymin = valY;
        }
        // xmin and xmax start at 0 and 100, so only X values outside that span widen the axis,
        // again with a margin of 10.
        if (valX > xmax) {
            Platform.runLater(() -> ((ValueAxis) xAxis).setUpperBound(valX + 10));
            xmax = valX;
        }
        if (valX < xmin) {
            Platform.runLater(() -> ((ValueAxis) xAxis).setLowerBound(valX - 10));
            xmin = valX;
        }

        Platform.runLater(new Runnable() {
            public void run() {
                series[i].getData().add(new XYChart.Data(valX, valY));
            }
        });

    }

    public void setEjeYRango(double min, double max) {
        // ymin and ymax are left as they are, so after a narrower manual range a new value moves a
        // bound only if it passes the largest or smallest value seen before.
        yAxis.setAutoRanging(false);
        yAxis.setLowerBound(min);
        yAxis.setUpperBound(max);
    }

    public void setEjeYAutoRange() {

        yAxis.setAutoRanging(true);

    }

    public void setEjeXRango(String[] valores) {
        // Appends to the stored categories, so values from earlier calls stay on the axis. It
        // needs a STRING chart.
        valoresEjeX.addAll(Arrays.asList(valores));
        ((CategoryAxis) xAxis).setCategories(valoresEjeX);
    }

    public void setEjeXRango(String serieName) {
        final int i;
        if ((i = getNumberOfSerie(serieName)) < 0) return;
        // Uses the X values of the series' points in insertion order as the categories, so the
        // axis shows exactly the points added so far.
        int numOfPoint = series[i].getData().size();
        if (numOfPoint == 0) return;
        XYChart.Data<String, Number> data;
        String xData;
        ObservableList<String> ejeX = FXCollections.observableArrayList();
        List<String> list = new ArrayList<String>();

        for (int j = 0; j < numOfPoint; j++) {

            data = (XYChart.Data<String, Number>) series[i].getData().get(j);
            xData = data.getXValue();
            list.add(xData);
        }
        ejeX.addAll(list);
        ((CategoryAxis) xAxis).setCategories(ejeX);
    }

    /**
     * Needs a NUMERIC chart; a CategoryAxis cannot be cast to ValueAxis.
     */
    public void setEjeXRango(double min, double max) {
        ((ValueAxis) xAxis).setLowerBound(min);
        ((ValueAxis) xAxis).setUpperBound(max);
    }

    public void setEjeXRango(Date dateMin, Date dateMax) {
        // Clears the sliding window so the next date point does not replace this fixed range.
        onlySpan = false;
        ((DateAxis) xAxis).setAutoRanging(false);
        ((DateAxis) xAxis).setLowerBound(dateMin);
        ((DateAxis) xAxis).setUpperBound(dateMax);

    }

    public void setEjeXRango(long span) {
        this.span = span;
        ((DateAxis) xAxis).setAutoRanging(false);
        // The window end is the last point in series 0, the first named series. If it has no
        // points, the span is stored and autoranging stays off, but onlySpan is not set.
        int numOfPoint = series[0].getData().size();
        if (numOfPoint == 0) return;
        XYChart.Data<Date, Number> data = (XYChart.Data<Date, Number>) series[0]
                .getData().get(series[0].getData().size() - 1);
        Date xData = new Date();
        Date xDataMax;
        xDataMax = data.getXValue();
        // For example, a last point at 1000000 ms with a span of 300000 gives a window from 700000
        // to 1000000 ms.
        xData.setTime(data.getXValue().getTime() - span);

        ((DateAxis) xAxis).setLowerBound(xData);
        ((DateAxis) xAxis).setUpperBound(xDataMax);
        onlySpan = true;
    }

    public void setEjeXAutoRange() {
        onlySpan = false;
        ((DateAxis) xAxis).setAutoRanging(true);
    }

    public Date getMinDateView() {
        return (((DateAxis) xAxis).getLowerBound());
    }

    public Date getMaxDateView() {
        return (((DateAxis) xAxis).getUpperBound());
    }

    /**
     * Returns the internal Date object, which later addValue calls keep changing.
     */
    public Date getMaxDate() {
        return maxDate;
    }

    public Date getMinDate() {
        return minDate;
    }

    /**
     * Largest Y value seen, without the margin; after adding 150 this is 150 while getMaxYView
     * gives 160.
     */
    public double getYmax() {
        return ymax;
    }

    public double getYmin() {
        return ymin;
    }

    public double getMaxYView() {
        return (yAxis.getUpperBound());
    }

    public double getMinYView() {
        return (yAxis.getLowerBound());
    }

    /**
     * Turns a pixel stretch along the date axis into two dates. If the stretch runs past the axis
     * width, the current bounds come back unchanged.
     */
    private Date[] getDateEntreSector(DateAxis eje, double offset, double largo) {
        Date[] tmp = new Date[2];

        Date min = eje.getLowerBound();
        Date max = eje.getUpperBound();

        double maxLen = eje.getWidth();

        if ((offset + largo) > maxLen) {
            tmp[0] = min;
            tmp[1] = max;
            return (tmp);
        }

        // The start is taken at 0.9 times the offset; an offset of 200 with a length of 100 maps
        // display positions 180 and 280.
        tmp[0] = eje.getValueForDisplay(offset - offset * 0.1);
        tmp[1] = eje.getValueForDisplay(offset - offset * 0.1 + largo);

        return (tmp);
    }

    private void setUpZooming() {
        final ObjectProperty<Point2D> mouseAnchor = new SimpleObjectProperty<Point2D>();
        lineChart.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Stores the press point and collapses the rectangle to the origin; doZoom treats
                // a rectangle still at the origin as "no drag".
                mouseAnchor.set(new Point2D(event.getX(), event.getY()));
                zoomRect.setWidth(0);
                zoomRect.setHeight(0);
                zoomRect.setX(0);
                zoomRect.setY(0);
            }
        });

        lineChart.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                double x = event.getX();
                double y = event.getY();
                // Uses the smaller corner and the absolute size, so a drag leftward or upward
                // still gives a positive rectangle.
                zoomRect.setX(Math.min(x, mouseAnchor.get().getX()));
                zoomRect.setY(Math.min(y, mouseAnchor.get().getY()));
                zoomRect.setWidth(Math.abs(x - mouseAnchor.get().getX()));
                zoomRect.setHeight(Math.abs(y - mouseAnchor.get().getY()));
            }
        });

        lineChart.setOnMouseReleased(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // zooming clears onlySpan, restore it afterwards
                boolean isOnlySpan = false;
                // The flag is only put back when it was set, so a release never turns the sliding
                // window on by itself.
                if (onlySpan) isOnlySpan = true;
                doZoom();
                if (isOnlySpan) onlySpan = true;
            }
        });
    } // end setupzooming

    @SuppressWarnings("unchecked")
    private void doZoom() {
        // A press without a drag leaves the rectangle at 0,0, so nothing changes; a drag that
        // truly starts at 0,0 is also ignored.
        if (zoomRect.getX() == 0 && zoomRect.getY() == 0) return;
        Point2D zoomTopLeft = new Point2D(zoomRect.getX(), zoomRect.getY());

        // Selections smaller than 50 pixels in either direction are enlarged to 50, which limits
        // how far one drag can zoom in.
        if (zoomRect.getWidth() < 50) zoomRect.setWidth(50);
        if (zoomRect.getHeight() < 50) zoomRect.setHeight(50);

        Point2D zoomBottomRight = new Point2D(zoomRect.getX() + zoomRect.getWidth(), zoomRect.getY() + zoomRect.getHeight());
        Point2D yAxisInScene = yAxis.localToScene(0, 0);
        Point2D xAxisInScene = xAxis.localToScene(0, 0);

        double xOffset = zoomTopLeft.getX() - yAxisInScene.getX();
        double yOffset = zoomBottomRight.getY() - xAxisInScene.getY();
        if (ejeXtype == EjeXType.NUMERIC) {
            double xAxisScale = ((NumberAxis) xAxis).getScale();
            xAxisScale = Math.abs(xAxisScale);
            // The pixel offset is converted to axis units. For example, a lower bound of 0, a
            // scale of 4 px per unit, an offset of 200 and a width of 100 give a range of 50 to
            // 75.
            xOffset = ((NumberAxis) xAxis).getLowerBound() + Math.abs(xOffset) / xAxisScale;


            setEjeXRango(xOffset, xOffset + zoomRect.getWidth() / xAxisScale);
        } else if (ejeXtype == EjeXType.FECHA) {
            Date[] limit = getDateEntreSector((DateAxis) xAxis, xOffset,
                    zoomRect.getWidth());

            // This call clears onlySpan, which the release handler then restores.
            setEjeXRango(limit[0], limit[1]);
        }
        double yAxisScale = yAxis.getScale();
        yAxisScale = Math.abs(yAxisScale);
        // The Y range starts from the rectangle's bottom edge. With a lower bound of 0, an
        // absolute scale of 2, an offset of -60 and a height of 80, the range is 30 to 70.
        yOffset = yAxis.getLowerBound() + Math.abs(yOffset) / yAxisScale;

        setEjeYRango(yOffset, yOffset + zoomRect.getHeight() / yAxisScale);

        System.out.println((yAxis.getLowerBound()) + " "
                + (yAxis.getUpperBound()));

        // Only the size is reset here; the next press resets the position.
        zoomRect.setWidth(0);
        zoomRect.setHeight(0);
    }

    public Chart getLinearChart() {

        return (lineChart);
    }

    public XYChart.Series<?, ?> getSerie(int n) {
        // Index in constructor order; an index outside 0 to nroSeries-1 throws
        // ArrayIndexOutOfBoundsException.
        return (series[n]);
    }

    public void resetEjeY() {
        // Only the tracked extremes are reset, not the axis bounds; afterwards the first positive
        // value raises the upper bound and the first negative one lowers the lower bound.
        ymin = 0;
        ymax = 0;
    }

    public void resetEjeX() {
        xmin = 0;
        xmax = 0;
    }

    public void clearSerie(String name) {
        final int i;
        if ((i = getNumberOfSerie(name)) < 0) return;

        if (series[i].getData().size() == 0) return;
        // Runs on the calling thread, while addValue queues points with runLater; points queued
        // before this call but not yet run still appear after the clear. Y extremes and date
        // bounds are kept.
        series[i].getData().clear();

    }

}
