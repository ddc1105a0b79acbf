/*
 * Builds and shows a window that charts the logged readings of every configured instrument over a
 * date range the user picks. The constructor scans each instrument's data directory for the oldest
 * dated file and asks for a date range bounded by that day and today. It then asks which quantity
 * to plot and names one chart series per instrument. It loads all matching daily CSV files through
 * addValues on a separate thread and waits for it before building the sliders, check boxes, range
 * fields and print menu around the chart. The window exists only if the date dialog returns a
 * value, so show() does nothing otherwise.
 */
package aplicacion;

import comun.CsvFile;

import beldaLor.BarraProgreso2;
import beldaLor.BarraProgresoIndepemt;
import beldaLor.GraficoXY2;
import beldaLor.NewWin;

import java.io.File;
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

/**
 * La clase PanelHistoricos es utilizada para la generacion de un historico de los datos
 * guardados por la aplicacion. El panel muestra informacion despues de que el usuario seleccione el rango de fechas
 * deseado. Se permite mover la vista del grafico con el uso de barras laterales.
 * 
 * Se permite imprimir los resultados con el uso de la clase {@link PrinterJob}.   
 */

public class PanelHistoricos{
	/**
	 * Created only at the end of the constructor, when the date dialog returned a value; show()
	 * checks it for null.
	 */
	private NewWin win;
	private GraficoXY2 grafico;
	private HBox leyenda;
	private VBox controles;
	
	/**
	 * Date format of the 8-character prefix of every data file name, e.g. "05-03-21".
	 */
	private SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yy");
	private SimpleDateFormat format2 = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Format of the Fecha column in the CSV files, used to place each value in time.
	 */
	private SimpleDateFormat format3 = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
	/**
	 * Axis label formats; the span of the chosen dates picks one of these three.
	 */
	private SimpleDateFormat formatY = new SimpleDateFormat("dd/MM/yy - HH:mm:ss");
	private SimpleDateFormat formatM = new SimpleDateFormat("dd/MM - HH:mm:ss");
	private SimpleDateFormat formatH = new SimpleDateFormat("HH:mm:ss");
	/**
	 * The chosen date range; set in the constructor and read whenever files are selected for
	 * loading.
	 */
	private ResulListenersDatePicker DateSelecMax = new ResulListenersDatePicker();
	private ResulListenersDatePicker DateSelecMin = new ResulListenersDatePicker();
	private BorderPane contenedor;
	/**
	 * Series names, one per instrument, built once the value to plot is chosen; they also yield
	 * the CSV column names.
	 */
	private String[] ejesY;
	private File[] dirs;		//directorio de datos de cada instrumento.
	private int cantInst;
	private String[] canales;
	private String[] sufijos;	//nombre de los archivos diarios de cada instrumento tras su fecha.
	
	/**
	 * Holds one end of the chosen range as a Date and converts to and from LocalDate in the
	 * default time zone.
	 */
	class ResulListenersDatePicker{
		private Date dateSelec;
		
		public ResulListenersDatePicker() {
			dateSelec = new Date();
		}
		
		public void setDate(LocalDate ldate) {
			// Calendar.set changes only year, month and day, so the stored Date keeps the current
			// time of day; Calendar months start at 0, hence the -1.
			Calendar cal = new GregorianCalendar();
			cal.set(ldate.getYear(),ldate.getMonthValue()-1, ldate.getDayOfMonth());
			dateSelec = cal.getTime();
		}
		
		public void setDate(Date date) {
			dateSelec = date;
		}
		
		public Date getDate() {
			return dateSelec;
		}

		/**
		 * Drops the time of day, giving back only the calendar date of dateSelec.
		 */
		public LocalDate getLocalDate() {
			LocalDate date1;
			Calendar cal1 = new GregorianCalendar();
			cal1.setTime(dateSelec);
			date1 = LocalDate.of(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH)+1, cal1.get(Calendar.DAY_OF_MONTH));
			return date1;
		}
	}
	
	/**
	 * Recibe dos fechas en forma de cadena de caraacteres. Retorna la mas vieja en el tiempo.
	 * @param f1 fecha en forma de cadena de caraacteres.
	 * @param f2 fecha en forma de cadena de caraacteres.
	 * @return fecha en forma de cadena de caraacteres.
	 */
	
	private String getMinFecha(String f1,String f2) {
		// Both strings must be dd-MM-yy; equal dates return f1, and the caller passes its running
		// bound as f1, so a failed parse also returns that bound.
		try {
			Date d1 = format1.parse(f1);
			Date d2 = format1.parse(f2);
			if(d1.getTime() > d2.getTime()) {
				return f2;
			}else {
				return f1;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return f1;
		}	
	}
	
	/**
	 * Devuelve un objeto Callback que crea las celdas de un DatePicker,
	 * deshabilitando las fechas posteriores a tocmpmax y anteriores a tocmpmin.
	 */
	
	private Callback<DatePicker,DateCell> getDayCellFactory(LocalDate tocmpmax,LocalDate tocmpmin) {
		// Each cell is disabled when its date lies outside the range; both ends stay selectable.
		Callback<DatePicker,DateCell> dayCellFactory = new Callback<DatePicker,DateCell>(){
	      @Override
	      public DateCell call(DatePicker datePicker) {
	          return new DateCell() {
	              @Override
	              public void updateItem(LocalDate item, boolean empty) {
	                  super.updateItem(item,empty);

	                  if ( item.isAfter(tocmpmax) || item.isBefore(tocmpmin))
	                  {
	                      setDisable(true);
	                  }
	              }
	          };
	      }
	  };
	  
	  return dayCellFactory;
	}
	
	/**
	 * Lets each anonymous check box handler keep its own box and instrument index.
	 */
	abstract class ListenerCheck implements EventHandler<ActionEvent> {
		public CheckBox chb;
		public int index;
			
		public ListenerCheck (CheckBox c, int i) {
			chb=c;
			index = i;
		}
	}
	
	/**
	 * Contructor de la clase.
	 * @param fileOfConfig objeto que contiene la informacion de configuracion de la aplicacion
	 * {@link ConfigFile}.
	 * @param bEstado objeto que muestra el progreso de la carga del grafico
	 * {@link BarraProgreso2}.
	 */
	
	public PanelHistoricos(ConfigFile fileOfConfig, BarraProgreso2 bEstado){
		// cal1 holds the current moment, used as the upper date bound and as the starting minimum.
		Calendar cal1 = new GregorianCalendar();
		Date actualDate = cal1.getTime();
		String minFecha,nameVal;
		nameVal = "Valor Medido ";
		String unidadComun="°C";
		minFecha = format1.format(actualDate);
		cantInst = fileOfConfig.getCantidadInstrumentos();
		canales = fileOfConfig.getCanales();
		dirs = new File[cantInst];
		sufijos = new String[cantInst];
		for(int i=0;i<cantInst;i++) {
			// getRutaFileData counts instruments from 1.
			dirs[i]=new File(fileOfConfig.getRutaFileData(i+1));
			String[] names = dirs[i].list();
			// The suffix is the instrument file's name after its first 8 characters, the date
			// prefix; only files ending in it are read later.
			sufijos[i] = fileOfConfig.getListConfs().get(i).getCsvFileInstrument().getFile().getName().substring(8);
			// Every name in each directory is compared by its first 8 characters as a dd-MM-yy
			// date; a name without a date keeps the bound.
			for(String n : names) minFecha = getMinFecha(minFecha, n.substring(0, 8));
		}

		LocalDate date1,date2;
		
		date1 = LocalDate.of(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH)+1, cal1.get(Calendar.DAY_OF_MONTH));
		// Example: "05-03-21" splits to 05, 03, 21 and gives 5 March 2021; two-digit years are
		// read as 20yy.
		String dmin[] = minFecha.split("\\-");
		date2 = LocalDate.of(Integer.parseInt(dmin[2])+2000, Integer.parseInt(dmin[1]), Integer.parseInt(dmin[0]));
		DateSelecMin.setDate(date2);
		final DatePicker datePickerInicial = new DatePicker(date2);
		DateSelecMax.setDate(date1);
		final DatePicker datePickerFinal = new DatePicker(date1);
		// Both pickers allow only days from the oldest file's date to today.
		datePickerFinal.setDayCellFactory(getDayCellFactory(date1, date2));
		datePickerInicial.setDayCellFactory(getDayCellFactory(date1, date2));
		DialogInputFechas dialog = new DialogInputFechas(datePickerInicial , datePickerFinal);
		dialog.setTitle("Ingresar las Fechas");
		dialog.setContentText("Fechas:");
		// showAndWait blocks until the dialog is closed.
		Optional<ResulInputFechas> result = dialog.showAndWait();
		
		// Without an accepted result nothing below runs, so win, grafico and the controls stay
		// null.
		if (result != null){
			if(result.isPresent()) {
				DateSelecMax.setDate(result.get().getFechaFinal());
				DateSelecMin.setDate(result.get().getFechaIni());		
				List<String> choices = new ArrayList<>();
				choices.add("Valor Medido ");
				choices.add("SetPoint ");
				choices.add("Potencia Control ");
				choices.add("Potencia Alarma ");
				ChoiceDialog<String> selector = new ChoiceDialog<>("Valor Medido ", choices);
				selector.setTitle("Valor a graficar");
				selector.setHeaderText("Seleccionar que desea graficar");
				selector.setContentText("Valor:");
				Optional<String> valName = selector.showAndWait();
				// If the choice is cancelled, the series keep the default name "Valor Medido " and
				// the unit stays °C.
				if(valName.isPresent()) {nameVal = valName.get();
					if(nameVal.contains("Potencia")) {
						unidadComun = "%";
					}else {
						// Non-power values label the shared axis with the unit of instrument 1.
						unidadComun = fileOfConfig.getUnidad(1);
					}
				}
				ejesY = new String[cantInst];
				// Names are the chosen label plus the 1-based instrument number, e.g. "SetPoint
				// 2"; the loaders drop the last character and append the channel to find the
				// column.
				for(int c1=0;c1<cantInst;c1++){
					ejesY[c1] = nameVal;
					ejesY[c1] = ejesY[c1].concat(Integer.toString(c1+1));
				}
				grafico = new GraficoXY2("Historicos", "Valores [" + unidadComun + "]", "Tiempo", ejesY,null,false,true);
				date2 = DateSelecMax.getLocalDate();
				date1 = DateSelecMin.getLocalDate();
				
				// A range across a year boundary adds the two-digit year; e.g. 3 to 5 January of
				// one year has a later day and shows day/month with time, while a single day shows
				// only the time.
				if(date2.getYear()>date1.getYear()) {
					grafico.setFormatEjeX(formatY);
				}else {
					if(date2.getMonthValue() > date1.getMonthValue() || date2.getDayOfMonth() > date1.getDayOfMonth()) {
						grafico.setFormatEjeX(formatM);
					}else {
						grafico.setFormatEjeX(formatH);
					}
				}
				// With 3 instruments and 3 channels this gives 3*1000 + 3*2000 + 3*2000 = 15000;
				// the same figure goes to both progress bars.
				bEstado.setTime(ejesY.length*1000 + dirs.length*2000 + canales.length*2000);
				bEstado.start();
				BarraProgresoIndepemt bpi = new BarraProgresoIndepemt("Graficando...", ejesY.length*1000 + dirs.length*2000 + canales.length*2000);
				// All files are read in this Task on its own thread while bpi is shown.
				Task<Boolean> tadd = new Task<Boolean>(){
					@Override protected Boolean call() throws Exception {		
						addValues(ejesY,dirs,canales);
						return true;
					}	       
				};
				Thread hadd = new Thread(tadd);
				hadd.start();
				bpi.showBarraProgress();
				// join makes the constructor wait until addValues has finished, so the Y limits
				// and dates read below for the fields come from the loaded data.
				try {hadd.join();} catch (InterruptedException e) {e.printStackTrace();}
				CheckBox[] slectores = new CheckBox[cantInst];
				final HBox boxSelectores = new HBox(15);
				boxSelectores.setPadding(new Insets(5));
				boxSelectores.setAlignment(Pos.CENTER);
				// One box per instrument, all checked at start to match the series just loaded;
				// the ListenerCheck index selects the entry in ejesY, dirs, canales and sufijos.
				for(int i=0;i<cantInst;i++){
					slectores[i] = new CheckBox(ejesY[i]);
					slectores[i].setSelected(true);
					boxSelectores.getChildren().add(slectores[i]);
					slectores[i].setOnAction(new ListenerCheck(slectores[i],i){
						@Override public void handle(ActionEvent arg0) {
							if(chb.isSelected()){
								grafico.addSerie(ejesY[index]);
								// Re-checking reads that instrument's files for the stored range
								// again into the newly added series.
								addValue(ejesY[index],DateSelecMax.getDate(),DateSelecMin.getDate(),dirs[index],canales[index],sufijos[index]);
								// The legend is child 0 of controles, so it is swapped for a fresh
								// one that lists the restored series.
								controles.getChildren().remove(0);
								leyenda = grafico.getLegend();
								controles.getChildren().add(0, leyenda);
							}else{
								// Unchecking removes the series; its data is read again only if
								// the box is checked later.
								grafico.deleteSerie(ejesY[index], true);
							}
						} 
					});
				}
								
				//Slider;
				final Slider sliderHorizontal = new Slider();
				sliderHorizontal.setMin(0);
				sliderHorizontal.setMax(1);
				sliderHorizontal.setMinWidth(400);
				sliderHorizontal.setMaxWidth(400);
				sliderHorizontal.setBlockIncrement(0.01);
				sliderHorizontal.setValue(0.5);
				// The slider value is the fraction of the whole data time span at which the view
				// is centred; the view keeps its current width.
				sliderHorizontal.valueProperty().addListener(new ChangeListener<Number>() {
					//Listener para el slider
					public void changed(ObservableValue<? extends Number> ov,Number old_val, Number new_val) {
						if(!grafico.isEmpty()){
							Date newMin,newMax;
							newMin = new Date();
							newMax = new Date();
							Date minView,maxView,min,max;
							minView = grafico.getMinDateView();
							maxView = grafico.getMaxDateView();
							min = grafico.getMinDate();
							max = grafico.getMaxDate();
							long difftotal = max.getTime()-min.getTime();
							long viewSpan = maxView.getTime()-minView.getTime();
							double tmp = sliderHorizontal.getValue();
							double c = tmp * difftotal;
							// Example: data from 0 to 1000 s, a 200 s view and value 0.3 give c =
							// 300 s and a view from 200 to 400 s.
							newMin.setTime(min.getTime()+(long)c-(viewSpan/2));
							newMax.setTime(min.getTime()+(long)c+(viewSpan/2));
							grafico.setEjeXRango(newMin, newMax);
						}
					}
				});
				final HBox sliderHor = new HBox(1);
				sliderHor.setPadding(new Insets(5));
				sliderHor.setAlignment(Pos.CENTER);
				sliderHor.getChildren().addAll(sliderHorizontal);
				//Slider
				final Slider sliderVertical = new Slider();
				sliderVertical.setMin(0);
				sliderVertical.setMax(1);
				sliderVertical.setMinHeight(400);
				sliderVertical.setMaxHeight(400);
				sliderVertical.setBlockIncrement(0.01);
				sliderVertical.setValue(0.5);
				sliderVertical.setOrientation(Orientation.VERTICAL);
				sliderVertical.valueProperty().addListener(new ChangeListener<Number>() {
					//Listener para el slider
					public void changed(ObservableValue<? extends Number> ov,Number old_val, Number new_val) {
						// Same centring rule on the Y axis: data from 0 to 50 with a 10-wide view
						// and value 0.5 gives 20 to 30.
						if(!grafico.isEmpty()){
							double ymax,ymin,minView,maxView,newMin,newMax,difftotal;
							ymax = grafico.getYmax();
							ymin = grafico.getYmin();
							maxView = grafico.getMaxYView();
							minView = grafico.getMinYView();
							double viewSpan = maxView-minView;
							difftotal = ymax-ymin;
							double tmp = sliderVertical.getValue();
							double c = tmp * difftotal;
							newMin = ymin+c-(viewSpan/2);
							newMax = ymin+c+(viewSpan/2);
							grafico.setEjeYRango(newMin, newMax);
						}
					}
				});
				final VBox sliderVer = new VBox(1);
				sliderVer.setPadding(new Insets(5));
				sliderVer.setAlignment(Pos.CENTER);
				sliderVer.getChildren().addAll(sliderVertical);
				
				final TextField ofsetY,spanY;
				final CheckBox ajustar;
				ofsetY = new TextField();
				spanY = new TextField();
				
				ajustar = new CheckBox("Ajustar");
				ajustar.setSelected(true);
				// Checking refits both axes to the full data extent and moves both sliders to 0.5,
				// which for a full-size view centres on that same extent; unchecking changes
				// nothing by itself.
				ajustar.setOnAction(new EventHandler<ActionEvent>(){
					@Override public void handle(ActionEvent arg0) {
						if(ajustar.isSelected()){
							grafico.setEjeXRango(grafico.getMinDate(),grafico.getMaxDate());
							grafico.setEjeYRango(grafico.getYmin(),grafico.getYmax());
							sliderVertical.setValue(0.5);
							sliderHorizontal.setValue(0.5);
						}
					} 
				});
				
				ofsetY.textProperty().addListener(new ListenerChangeTextInput(ofsetY,3500,-300,true));
				// Enter in either Y field applies both the origin and the span, so the two key
				// handlers match.
				ofsetY.setOnKeyPressed(new EventHandler<KeyEvent>(){
					@Override public void handle(KeyEvent ke){
						if(ke.getCode().equals(KeyCode.ENTER)){
							if(!grafico.isEmpty()){
								double min,max;
								max = Double.parseDouble(spanY.getText());
								min = Double.parseDouble(ofsetY.getText());
								// The Y range runs from the origin to the origin plus the span;
								// the fit box is then unchecked. The slider's listener centres the
								// view on sy, so sy is the centre of that range over the data range.
								grafico.setEjeYRango(min,min+max);
								double ydiff = grafico.getYmax()-grafico.getYmin();
								// Example: data from 0 to 100, origin 20 and span 40 give the
								// range 20 to 60 and sy = (40+40)/200 = 0.4, whose centre 40
								// matches.
								double sy = (2*(min-grafico.getYmin())+max)/(2*ydiff);
								sliderVertical.setValue(sy);
								ajustar.setSelected(false);
							}
						}
					}
				});
				ofsetY.setMaxWidth(150);
				// The fields start on the fitted Y range: origin at the data minimum, span equal
				// to its height.
				ofsetY.setText(Double.toString(grafico.getYmin()));
				Label loffY = new Label();
				loffY.setText("Origen[" + grafico.getEjeYUnidad() + "]:");
				
				spanY.textProperty().addListener(new ListenerChangeTextInput(spanY,3500,0,false));
				spanY.setOnKeyPressed(new EventHandler<KeyEvent>(){
					@Override public void handle(KeyEvent ke){
						if(ke.getCode().equals(KeyCode.ENTER)){
							if(!grafico.isEmpty()){
								double min,max;
								max = Double.parseDouble(spanY.getText());
								min = Double.parseDouble(ofsetY.getText());
								grafico.setEjeYRango(min,min+max);
								double ydiff = grafico.getYmax()-grafico.getYmin();
								double sy = (2*(min-grafico.getYmin())+max)/(2*ydiff);
								sliderVertical.setValue(sy);
								ajustar.setSelected(false);
							}
						}
					}
				});
				spanY.setMaxWidth(150);
				spanY.setText(Double.toString(grafico.getYmax()-grafico.getYmin()));
				Label lspanY = new Label();
				lspanY.setText("Rango[" + grafico.getEjeYUnidad() + "]:");
				
				final TextField spanTiempo;
				spanTiempo = new TextField();
				spanTiempo.textProperty().addListener(new ListenerChangeTextInput(spanTiempo,36000,0,false));
				spanTiempo.setOnKeyPressed(new EventHandler<KeyEvent>(){
					@Override public void handle(KeyEvent ke){
						if(ke.getCode().equals(KeyCode.ENTER)){
							if(!grafico.isEmpty()){
								Date tmp = new Date();
								// The field is in minutes: 90 becomes 90*60*1000 = 5,400,000 ms
								// after the first data point.
								tmp.setTime((long)(grafico.getMinDate().getTime()+Double.parseDouble(spanTiempo.getText())*1000*60));
								grafico.setEjeXRango(grafico.getMinDate(),tmp);
								
								// The slider's listener centres the view on s, so s must be the centre
								// of this window: its start (the first data point) plus half the span.
								double diff = grafico.getMaxDate().getTime()-grafico.getMinDate().getTime();
								// Example: 600 minutes of data and a 90-minute window give s =
								// 90/(2*600) = 0.075.
								double s = (tmp.getTime()-grafico.getMinDate().getTime())/(2*diff);
								sliderHorizontal.setValue(s);
								ajustar.setSelected(false);
							}
						} 
					}
				});
				spanTiempo.setMaxWidth(150);
				// The difference is divided as a long before widening, so the field starts with
				// whole minutes, e.g. 1440.0 for exactly one day.
				double time = ( DateSelecMax.getDate().getTime()-DateSelecMin.getDate().getTime() )/60000;
				spanTiempo.setText(Double.toString(time));
				Label lspanTiempo = new Label();
				lspanTiempo.setText("Rango[min]:");
				
				VBox controls1 = new VBox();
				controls1.setPadding(new Insets(5));
				controls1.setAlignment(Pos.CENTER);
				controls1.getChildren().addAll(loffY,ofsetY);

				VBox controls2 = new VBox();
				controls2.setPadding(new Insets(5));
				controls2.setAlignment(Pos.CENTER);
				controls2.getChildren().addAll(lspanY,spanY);
				
				VBox controls3 = new VBox();
				controls3.setPadding(new Insets(5));
				controls3.setAlignment(Pos.CENTER);
				controls3.getChildren().addAll(lspanTiempo, spanTiempo);
				
				final HBox inputBox = new HBox(1);
				inputBox.setPadding(new Insets(5));
				inputBox.setAlignment(Pos.CENTER);
				inputBox.getChildren().addAll(controls1,controls2,controls3,ajustar);

				MenuBar menuBar = new MenuBar();
				
				Menu menuArc = new Menu("Archivo");
				MenuItem iPrint = new MenuItem("Imprimir");
				iPrint.setOnAction(new EventHandler<ActionEvent>(){
					public void handle(ActionEvent arg0) {
						// Adding grafico here takes it out of contenedor, since a node has one
						// parent; the Runnable puts it back as the centre after printing. A new
						// legend is made for the printout.
						final VBox toPrint = new VBox();
						toPrint.setPadding(new Insets(5));
						toPrint.setAlignment(Pos.CENTER);
						toPrint.getChildren().addAll(grafico,grafico.getLegend());
						Platform.runLater(new Runnable(){
							public void run() {
						    	print(toPrint,win);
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
				
				// The legend must stay first among these children because the check box handlers
				// replace child 0.
				controles = new VBox(10);
				controles.setPadding(new Insets(10));
				controles.setAlignment(Pos.CENTER);
				leyenda = grafico.getLegend();
				controles.getChildren().addAll(leyenda,separator1,sliderHor,separator2,boxSelectores,separator3,inputBox);
				
				Rectangle2D visualBounds = Screen.getPrimary().getVisualBounds();
				contenedor = new BorderPane();
				contenedor.setPadding(new Insets(30,30,30,30));
				contenedor.setCenter(grafico);
				contenedor.setBottom(controles);
				contenedor.setLeft(sliderVer);
				contenedor.setTop(menuBar);
				// The window fills the primary screen's visual area less 100 pixels each way and
				// cannot be resized.
				contenedor.setPrefSize(visualBounds.getWidth()-100, visualBounds.getHeight()-100);
				win = new NewWin("Historicos", contenedor);
				win.centerOnScreen();
				win.setResizable(false);
			}
		}
	
	}
	
	/**
	 * Metodo que agrega una curva en el panel {@link PanelHistoricos}.
	 * @param ejeYname etiqueta del eje de posicion entre los distintos 
	 * ejes del la grafica.
	 * @param maxDate {@link Date} que guarda la fecha maxima para mostrar los datos.
	 * @param minDate {@link Date} que guarda la fecha minima para mostrar los datos.
	 * @param dir ubicacion en el disco del fichero.
	 * @param chanel etiqueta del canal.
	 * @param sufijo nombre de los archivos del instrumento tras su fecha.
	 */
	
	private void addValue(String ejeYname ,Date maxDate, Date minDate, File dir, String chanel, String sufijo){
		// One CsvFile with ';' as separator is reused for every file of the instrument.
		CsvFile csv = new CsvFile(";");
		String[] names = dir.list();
		List<String> fileToGrafic = new ArrayList<String>();
		LocalDate date1,date2;
		Calendar cal1 = new GregorianCalendar();
		cal1.setTime(maxDate);
		date2 = LocalDate.of(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH)+1, cal1.get(Calendar.DAY_OF_MONTH));
		cal1.setTime(minDate);
		date1 = LocalDate.of(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH)+1, cal1.get(Calendar.DAY_OF_MONTH));
		// Same label format choice as the constructor, taken from the dates passed in.
		if(date2.getYear()>date1.getYear()) {
			grafico.setFormatEjeX(formatY);
		}else {
			if(date2.getMonthValue() > date1.getMonthValue() || date2.getDayOfMonth() > date1.getDayOfMonth()) {
				grafico.setFormatEjeX(formatM);
			}else {
				grafico.setFormatEjeX(formatH);
			}
		}
		// Files are chosen by comparing each name's dd-MM-yy prefix with the DateSelecMin and
		// DateSelecMax fields, not the parameters, and by this instrument's suffix; unparsable
		// prefixes are skipped.
		for(int j=0;j<names.length;j++) {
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
		
		// No file of this instrument matches the dates, so nothing is drawn.
		if(fileToGrafic.size()==0) return;

		for(int k=0;k<fileToGrafic.size();k++) {
			try {
				String nf = dir.getAbsolutePath().concat("/" + fileToGrafic.get(k));
				// open receives the path without the name's last four characters.
				if(csv.open(nf.substring(0, nf.length()-4))){
					String datos[],dates[];
					// Column name: series name without its last character plus the channel, e.g.
					// "SetPoint 2" with channel X reads "SetPoint X".
					datos = csv.readCol(ejeYname.substring(0, ejeYname.length()-1).concat(chanel));
					// A missing column ends the whole method, so later files of this instrument
					// are not read.
					if(datos==null)return;
					dates = csv.readCol("Fecha");
					// The first two entries of each column are skipped; each value is plotted at
					// the time in the Fecha column at the same index.
					for(int x=2;x<datos.length;x++){
						if(datos[x] == null || datos[x].equals("ERROR") || datos[x].equals(" ") || datos[x].equals("")){
						}
						else if(datos[x].equals("OF")){
							// Exact "OF" and "UF" markers are plotted at the fixed values 3000 and
							// -273 with the last flag false; null, blank and "ERROR" entries add
							// nothing.
							grafico.addValue(ejeYname,format3.parse(dates[x]),3000,true,false);
						}
						else if(datos[x].equals("UF")){
							grafico.addValue(ejeYname,format3.parse(dates[x]),-273,true,false);
						}else{
							// Any other text goes to parseDouble; a NumberFormatException or a bad
							// date jumps to the catch and ends this file's remaining rows.
							grafico.addValue(ejeYname,format3.parse(dates[x]),Double.parseDouble(datos[x]),true,true);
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
	 * Agrega al grafico los valores de todos los instrumentos dentro del rango de fechas seleccionado.
	 * @param ejeYnames nombres de las series de cada instrumento.
	 * @param dirs directorios de datos de cada instrumento.
	 * @param chanels canal de cada instrumento.
	 */
	
	private void addValues(String[] ejeYnames,File[] dirs,String[] chanels){
		// Runs on the loading thread; index i of ejeYnames, dirs, chanels and sufijos always
		// refers to the same instrument.
		CsvFile csv = new CsvFile(";");
		for(int i=0;i<dirs.length;i++) {
			String[] names = dirs[i].list();
			List<String> fileToGrafic = new ArrayList<String>();
			for(int j=0;j<names.length;j++) {
				Date d1 = null;
				try {
					d1 = format1.parse(names[j].substring(0, 8));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (d1 != null && d1.getTime() >= DateSelecMin.getDate().getTime()
						&& d1.getTime() <= DateSelecMax.getDate().getTime() && names[j].endsWith(sufijos[i])) {
					fileToGrafic.add(names[j]);
				}
			}
			// An instrument with no file in range is skipped without stopping the others.
			if(fileToGrafic.size() == 0) continue;
			for(int k=0;k<fileToGrafic.size();k++) {
				try {
					String nf = dirs[i].getAbsolutePath().concat("/" + fileToGrafic.get(k));
					if(csv.open(nf.substring(0, nf.length()-4))){
						String datos[],dates[];
						datos = csv.readCol(ejeYnames[i].substring(0, ejeYnames[i].length()-1).concat(chanels[i]));
						// A missing column stops this instrument's remaining files; the file is
						// closed so that the next instrument's files open.
						if(datos==null){csv.colseFile();break;}
						dates = csv.readCol("Fecha");
						// The file is closed as soon as both columns are read, before plotting.
						csv.colseFile();
						for(int x=2;x<datos.length;x++){
							if(datos[x] == null || datos[x].equals("ERROR") || datos[x].equals(" ") || datos[x].equals("")){
							}
							else if(datos[x].contains("OF")){
								grafico.addValue(ejeYnames[i],format3.parse(dates[x]),3000,true,false);
							}
							else if(datos[x].contains("UF")){
								grafico.addValue(ejeYnames[i],format3.parse(dates[x]),-273,true,false);
							}
							else if(datos[x].matches("-?\\d+(\\.\\d+)?")){
								grafico.addValue(ejeYnames[i],format3.parse(dates[x]),Double.parseDouble(datos[x]),true,true);
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					// A bad date in the Fecha column ends that file's rows; the next file is still
					// read.
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Muestra la ventana.
	 */
	
	public void show(){
		// Blocks until the window closes; does nothing when the date dialog was dismissed.
		if(win!=null)win.showAndWait();
	}
	
	/**
	 * Imprime en una impresora.
	 * @param node objeto grafico.
	 * @param w objeto grafico.
	 */
	
	private void print(Node node,Window w){
		node.autosize();
        Printer printer = Printer.getDefaultPrinter();
        // No printer gives no job either; the chart then goes back to the window unscaled.
        if (printer == null) return;
        PageLayout pageLayout = printer.createPageLayout(Paper.A3,PageOrientation.PORTRAIT,Printer.MarginType.DEFAULT);
        // Each axis is scaled on its own to fill the A3 printable area, so the aspect ratio can
        // change: printable 700x1000 and a node of 1400x800 give 0.5 and 1.25.
        double scaleX = pageLayout.getPrintableWidth() / node.getBoundsInParent().getWidth();
        double scaleY = pageLayout.getPrintableHeight() / node.getBoundsInParent().getHeight();
        node.getTransforms().add(new Scale(scaleX, scaleY));
        PrinterJob job = PrinterJob.createPrinterJob();
        if(job != null){
            // Nothing prints if the dialog is cancelled; endJob is called only after a successful
            // page.
            boolean showDialog = job.showPrintDialog(w);
            if (showDialog) {
                boolean success = job.printPage(node);
                if (success) {
                    job.endJob(); 
                }
            }
        }
	}

	
}
