/*
 * Builds a maximized window around a GraficoXY2 chart, with controls below it that pick the
 * visible time window and Y range, switch axes to auto range, follow the data in a moving
 * span-only mode and pan the view with two sliders. The constructor wires every control, and most
 * edits end by firing the Aplicar button. Its handler reads the span and axis text fields and the
 * start instant held in DateSelecMin, then pushes ranges into grafico and repositions the sliders.
 * When a ConfigInstrument is given, a tablaAddListener plots each row added to the TablaDatos on
 * the JavaFX thread, and closing a non-external window detaches it and restores the chart series.
 * show() blocks until the window closes.
 */
package aplicacion;

import comun.ChangeEventListener;

import beldaLor.GraficoXY2;
import beldaLor.NewWin;
import beldaLor.TablaDatos;

import instrumento.ConfigInstrument;
import instrumento.DataInstrument;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DateCell;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.WindowEvent;
import javafx.util.Callback;

public class PanelGraficoInstrument {
	
	/**
	 * Chart shared by every handler; all range, format and slider changes go through it.
	 */
	private GraficoXY2  grafico;
	private HBox leyenda;
	private NewWin win;
	/**
	 * True only while show() is blocked in showAndWait.
	 */
	private boolean isRunWin=false;
	private ConfigInstrument conf;


	
	
    /**
     * Axis label formats picked by how wide the shown range is: format1 when it crosses a year,
     * format2 when it crosses a day, format3 within a single day.
     */
    private SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yy - HH:mm:ss");
    private SimpleDateFormat format2 = new SimpleDateFormat("dd/MM - HH:mm:ss");   
    private SimpleDateFormat format3 = new SimpleDateFormat("HH:mm:ss");  
   
    
	/**
	 * Start and end instants built from a picked day plus a typed hour; Aplicar reads only
	 * DateSelecMin as the start of the fixed window.
	 */
	private ResulListenersDatePicker DateSelecMax=new ResulListenersDatePicker();
	private ResulListenersDatePicker DateSelecMin=new ResulListenersDatePicker();
	private  Button aplicarButton;
	private CheckBox ModoSpanTiempo;
	private CheckBox autoEscala;
	private CheckBox autoEscalaX;
	private CheckBox autoEscalaY;
	/**
	 * Holds the legend at index 0, which refresLeyenda relies on when it swaps the legend in
	 * place.
	 */
	private VBox controles;
	
	
	/**
	 * Set by every text field's change listener and cleared by its mouse-exit handler, so leaving
	 * a field fires Aplicar once per edit; it starts true, so the first exit applies even with no
	 * edit.
	 */
	private boolean iscontrolesChange=true;
	/**
	 * Created and registered only when a ConfigInstrument is given, because plotting needs it to
	 * name the series.
	 */
	tablaAddListener listeners;
	//-------------------------------------------------------------------------------------------------------------------------------------
	//--- Entry Date
	/**
	 * Callback que filtra los dias posteriores al mayor y menor LocalDate
	 * @param tocmpmax : Fecha máxima
	 * @param tocmpmin : Fecha mínima
	 * @return El Callback para ser usado en un objeto DatePicker
	 */
	private Callback<DatePicker, DateCell> getDayCellFactory(final LocalDate tocmpmax, final LocalDate tocmpmin){
		// Each cell the picker creates is disabled when its day lies outside the data's days, so
		// the user can only pick days that have data.
		Callback<DatePicker, DateCell> dayCellFactory = new Callback<DatePicker, DateCell>() {
	                        @Override
	                        public DateCell call(final DatePicker datePicker) {
	                                return new DateCell() {
	                                        @Override
	                                        public void  updateItem(LocalDate item, boolean empty) {
	                                                super.updateItem(item, empty);
	                                               
	                                                // Both bounds are exclusive tests, so the first and
	                                                // last data days themselves stay selectable.
	                                                if (item.isAfter(tocmpmax) || item.isBefore(tocmpmin) ) {
	                                                        setDisable(true);
	                                                }      
	                                        }
	                                };
	                        }
	                };
	           return dayCellFactory;
	}
	
	
	/**
     * 
     * Lanza el valor para la hora seleccionada
     */
    class ListenersDatePicker<T extends Event> implements EventHandler<T>{
    	/**
    	 * Picker whose chosen day is combined with an hour and stored in resultado.
    	 */
    	private DatePicker datePicker;
    	/**
    	 * Calendar shared with the caller and overwritten on each pick; its time at construction
    	 * is kept in initDate and horaIni.
    	 */
    	private Calendar calendar;
    	private String horaIni;
    	private SimpleDateFormat sdf;
    	private Date initDate;
    	/**
    	 * Selects which hour rule handle uses to propose a default hour in the dialog.
    	 */
    	private boolean cmpTo;
    	private ResulListenersDatePicker resultado;
    	/**Recibe un evento para obtener la fecha seleccionada por el usuario
    	 * 
    	 * @param dp  Objeto DatePicker al cual obtener el evento y la fecha
    	 * @param c	  Objeto Calendar para modificar
    	 * @param _cmpToMax Indica si el objeto de entrada es cmp la final o inicial
    	 * @param r	  objeto para devolver el resultado	
    	 */
    	public ListenersDatePicker(DatePicker dp, Calendar c,boolean _cmpToMax, ResulListenersDatePicker r ) {
    		datePicker = dp;
    		calendar= c;
    		cmpTo=_cmpToMax;
    		resultado=r;
    	    sdf = new SimpleDateFormat("HH:mm:ss");
    	    // The reference instant and its hour are captured once, before any pick mutates
    	    // calendar.
    	    horaIni=sdf.format(calendar.getTime());
    	    initDate=calendar.getTime();
    	}
    	
    	
    	 /**
    	  * Proposes an hour for the picked day, asks the user to confirm or edit it, and stores
    	  * day plus hour into resultado.
    	  */
    	 public void handle  (T event) {
    		 	String tmp;
                LocalDate ldate = datePicker.getValue() ;
                if(cmpTo) {
                	Calendar cal = new GregorianCalendar();
                	cal.setTime(initDate);            		
                	// Calendar months are zero-based, hence the minus one; the time of day is kept
                	// from the reference instant.
                	calendar.set(ldate.getYear(), ldate.getMonthValue()-1, ldate.getDayOfMonth(),cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND));
                	// If the same day as the reference was picked, the reference hour is proposed;
                	// any other day proposes midnight.
                	if(calendar.getTime().getTime()==initDate.getTime())  tmp=horaIni; else tmp="00:00:00";

                		                	
                }
                else {
	                // Midnight of the picked day is compared with the reference. Example: with a
	                // reference time of 14:30:00, picking that same day gives a midnight before
	                // it, so 14:30:00 is proposed; picking a later day gives a midnight after it,
	                // so 00:00:00 is proposed.
	                calendar.set(ldate.getYear(), ldate.getMonthValue()-1, ldate.getDayOfMonth(),0,0,0);
	                if(calendar.getTime().getTime()>initDate.getTime()) tmp=sdf.format(calendar.getTime());
	                else tmp=horaIni;
                }
             
             
				// Dialog pre-filled with the proposed hour in HH:mm:ss.
				DialogInputHora dialog = new DialogInputHora(tmp);
				dialog.setTitle("Ingresar la Hora");
				dialog.setContentText("Hora:");
 
		
				// Traditional way to get the response value.
				Optional<String> result = dialog.showAndWait();
				// A cancelled dialog leaves the stored instant as it was.
				if (result.isPresent()){
					resultado.setDate(ldate, result.get());
					
				}                            		                    	
         }
    	
    }
	
	/**
	 * clase que almacena el resultado obtenido por el seleccionador de fecha ListenersDatePicker
	 *
	 */
    class ResulListenersDatePicker{
    	/**
    	 * Defaults to the moment of creation until setDate succeeds.
    	 */
    	private Date dateSelec=new Date();
    	public ResulListenersDatePicker() {
    		
    	}
    		    	
    	
    	/**
    	 * Merges the date part of ldate with the HH:mm:ss text into one Date.
    	 */
    	public void setDate(LocalDate ldate, String horaSelec){
    		SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
    		Calendar cal = new GregorianCalendar();
    		try {
				// Only hour, minute and second are taken from the parsed text; its own date part
				// is discarded at the next step.
				Date tmp=f.parse(horaSelec);
				Calendar tmpcal = new GregorianCalendar();
				tmpcal.setTime(tmp);
	    		cal.set(ldate.getYear(), ldate.getMonthValue()-1, ldate.getDayOfMonth(),tmpcal.get(Calendar.HOUR_OF_DAY),tmpcal.get(Calendar.MINUTE),tmpcal.get(Calendar.SECOND));
	    		dateSelec=cal.getTime();	    		

				
			} catch (ParseException e) {
				// On text that does not parse, the previous instant is kept and only a stack trace
				// is printed.
				e.printStackTrace();
			}
    	}
    
    	
    	public Date getDate() {
    		return dateSelec;
    	}
    }
	//-------------------------------------------------------------------------------------------------------------------------------------
	//--- Constructor de la ventana
    /**
     * Constructor el cual crea una ventana
     * @param fileOfConfig 		: ConfigFile por si se usa con algún archivo multiinstrumento, sino es null
     * @param conf				: Configuración del instrumento, en caso de que no se deba tomar de la tabla debe ser null el objeto
     * @param nroInst			: número de instrumento del cual se obtendrá los datos y su nombre
     * @param g					: Grafico a usar
     * @param tabla				: Datos del instrumento
     * @param isExterno			: En caso de que sea una tabla externa
     */
	public PanelGraficoInstrument(ConfigFile fileOfConfig, ConfigInstrument conf,  String nroInst, GraficoXY2 g,final TablaDatos tabla, boolean isExterno) {
		// Constructor body follows: it builds the X controls, the Y controls, the sliders, the
		// mode checkboxes and the Aplicar button, lays them out and opens the window.
		grafico=g;
		this.conf=conf;

		// Without a ConfigInstrument no table listener is attached, so the chart only shows what
		// it already holds.
		if(conf!=null) {
			listeners = new tablaAddListener();
			tabla.addListenerEvento(listeners);
		}
		// Series names captured now so the close handler can restore the chart with them.
		final String[] namesTolineChart=grafico.getlineChartEjeYNames();
		String[] namesTolineChartAux = grafico.getAuxlineChartEjeYNames();

		
		//-------------------
		
		
		Separator separator1 = new Separator ();
		Separator separator2 = new Separator ();
		separator2.setOrientation(Orientation.VERTICAL);
		Separator separator3 = new Separator ();
		Separator separator4 = new Separator ();
		//--------------------
		
		
		HBox controls = new HBox(35);
		controls.setPadding(new Insets(10));	
		controls.setAlignment(Pos.CENTER);
		//---------------------
		
		//--------------------Eje X---------------------------
		VBox ejeXcontrols1 = new VBox();
		ejeXcontrols1.setPadding(new Insets(5));
		ejeXcontrols1.setAlignment(Pos.CENTER);
		VBox ejeXcontrols3 = new VBox();
		ejeXcontrols3.setPadding(new Insets(5));	
		ejeXcontrols3.setAlignment(Pos.CENTER);

		// cal1 starts at the chart's first data instant and is handed to the start picker's
		// listener, which mutates it.
		Calendar cal1 = new GregorianCalendar();
		cal1.setTime(grafico.getMinDate());
		LocalDate date1=LocalDate.of(cal1.get(Calendar.YEAR),cal1.get(Calendar.MONTH)+1, cal1.get(Calendar.DAY_OF_MONTH));		
		// Seeds the start instant with the data's first instant and its hour, so Aplicar works
		// before anything is picked.
		DateSelecMin.setDate(date1, format3.format(grafico.getMinDate()));
		DatePicker datePickerInicial = new DatePicker(date1);
		// The picked day asks for its hour into DateSelecMin, then the view is applied.
		datePickerInicial.addEventHandler(ActionEvent.ACTION, new ListenersDatePicker<ActionEvent>(datePickerInicial, cal1, false, DateSelecMin));
		datePickerInicial.setOnAction(e -> aplicarButton.fire());
		Label loffX = new Label();
		loffX.setText("Fecha Inicial:");

		
		
		Calendar cal2 = new GregorianCalendar();
		cal2.setTime(grafico.getMaxDate());
		LocalDate date2=LocalDate.of(cal2.get(Calendar.YEAR),cal2.get(Calendar.MONTH)+1, cal2.get(Calendar.DAY_OF_MONTH));	
		// Seeds the end instant with the data's last instant and its hour.
		DateSelecMax.setDate(date2, format3.format(grafico.getMaxDate()));			
		final DatePicker datePickerFinal = new DatePicker(date2);
       
	    // Both pickers allow only days between the first and last data day.
	    datePickerFinal.setDayCellFactory(getDayCellFactory(date2,date1));				
	    datePickerInicial.setDayCellFactory(getDayCellFactory(date2,date1));
	    
	    
        // Initial label format from the data's day span. Example: first and last day equal gives
        // format3; a first day of 28 and a last day of 3 in the next month of the same year gives
        // format2 through the month test.
        if (date2.getYear()>date1.getYear()) {
        	grafico.setFormatEjeX(format1);    
        }
        else {
	        if (date2.getMonthValue()>date1.getMonthValue()||date2.getDayOfMonth()>date1.getDayOfMonth()) {
	        		grafico.setFormatEjeX(format2);
	        } 
	        else {
	        		grafico.setFormatEjeX(format3);
	        } 
        }
       
        
		
	  
	    
	  
	   
		
		// Width of the fixed window in minutes; Aplicar multiplies it by 60000 to get
		// milliseconds.
		final TextField spanX = new TextField();
		spanX.setMaxWidth(150);
		spanX.textProperty().addListener(new ListenerChangeTextInput(spanX, 45000,1,false));
		spanX.setText("1.0");
		// Enter applies the current field values at once.
		spanX.setOnKeyPressed(new EventHandler<KeyEvent>() {
		    public void handle(KeyEvent ke) {
		        if (ke.getCode() == KeyCode.ENTER) {   		     		        	
		           aplicarButton.fire();
		        }
		    }
		});
		// Leaving the field applies only if its text changed since the last apply.
		spanX.setOnMouseExited(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {		     		        	
		            if(iscontrolesChange) {
				        iscontrolesChange=false;
				        aplicarButton.fire();	        
		            }
		    }
		});
		spanX.textProperty().addListener((observable, oldValue, newValue) -> {
			if(!oldValue.equals(newValue))iscontrolesChange=true;
		});
		
		
		Label lspanX2 = new Label();
		lspanX2.setText("Intervalo[Min]");


		
		
		// Read-only field that shows the start hour; it is edited only through the dialog opened
		// on click.
		final TextField horaIniButton = new TextField (format3.format(grafico.getMinDate()));
		horaIniButton.setMaxWidth(170);
		horaIniButton.setEditable(false);	
		horaIniButton.setOnMouseClicked(new EventHandler<Event>(){
		 @Override
		 public void handle(Event event) {
             
			DialogInputHora dialog = new DialogInputHora(horaIniButton.getText());
			dialog.setTitle("Ingresar la Hora");
			dialog.setContentText("Hora:");
		
			// Traditional way to get the response value.
			Optional<String> result = dialog.showAndWait();
            // On confirm, the hour is joined with the start picker's day into DateSelecMin, shown
            // here, and applied.
            if (result.isPresent()){
            	LocalDate ldate = datePickerInicial.getValue() ;
                DateSelecMin.setDate(ldate,result.get());  
                horaIniButton.setText(result.get());
                aplicarButton.fire();
            }
            
 
         }
		});
		horaIniButton.textProperty().addListener((observable, oldValue, newValue) -> {
			if(!oldValue.equals(newValue))iscontrolesChange=true;
		});
		horaIniButton.setOnMouseExited(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {		     		        	
		            if(iscontrolesChange) {
				        iscontrolesChange=false;
				        aplicarButton.fire();	        
		            }
		    }
		});



		// ejeXcontrols1 holds the start day and hour and ejeXcontrols3 holds the span; span-only
		// mode removes the first box.
		ejeXcontrols1.getChildren().addAll(loffX,datePickerInicial, separator3,horaIniButton);
		ejeXcontrols3.getChildren().addAll(lspanX2,spanX);


		
		HBox ejeXcontrols = new HBox(1);
		ejeXcontrols.		setPadding(new Insets(5));
		ejeXcontrols.setAlignment(Pos.CENTER);
		ejeXcontrols.getChildren().addAll(ejeXcontrols1,ejeXcontrols3);
		
		//--------------------------Eje Y-------------------------------
		
		VBox ejeYcontrols1 = new VBox();
		ejeYcontrols1.setPadding(new Insets(5));	
		ejeYcontrols1.setAlignment(Pos.CENTER);
		VBox ejeYcontrols2 = new VBox();
		ejeYcontrols2.setPadding(new Insets(5));	
		ejeYcontrols2.setAlignment(Pos.CENTER);		
		HBox ejeYcontrols3 = new HBox();
		ejeYcontrols3.setPadding(new Insets(5));
		ejeYcontrols3.setAlignment(Pos.CENTER);


		// Lower bound used only in explicit Y1/Y2 mode.
		final TextField YminGrafico = new TextField();
		YminGrafico.textProperty().addListener(new ListenerChangeTextInput(YminGrafico, 3000,-300,true));
		YminGrafico.setOnKeyPressed(new EventHandler<KeyEvent>() {
		    public void handle(KeyEvent ke) {
		        if (ke.getCode() == KeyCode.ENTER) {   		     		        	
		           aplicarButton.fire();
		        }
		    }
		});
		YminGrafico.textProperty().addListener((observable, oldValue, newValue) -> {
			if(!oldValue.equals(newValue))iscontrolesChange=true;
		});
		YminGrafico.setOnMouseExited(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {		     		        	
		            if(iscontrolesChange) {
				        iscontrolesChange=false;
				        aplicarButton.fire();	        
		            }
		    }
		});
		YminGrafico.setMaxWidth(130);
		YminGrafico.setText(Double.toString(grafico.getYmin()));
		Label lYmin = new Label();
		lYmin.setText("Y1: ");
		


		// Upper bound used only in explicit Y1/Y2 mode.
		final TextField YmaxGrafico = new TextField();
		YmaxGrafico.textProperty().addListener(new ListenerChangeTextInput(YmaxGrafico, 3000,0,false));
		YmaxGrafico.setOnKeyPressed(new EventHandler<KeyEvent>() {
		    public void handle(KeyEvent ke) {
		        if (ke.getCode() == KeyCode.ENTER) {   		     		        	
		           aplicarButton.fire();
		        }
		    }
		});
		YmaxGrafico.textProperty().addListener((observable, oldValue, newValue) -> {
			if(!oldValue.equals(newValue))iscontrolesChange=true;
		});
		YmaxGrafico.setOnMouseExited(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {		     		        	
		            if(iscontrolesChange) {
				        iscontrolesChange=false;
				        aplicarButton.fire();	        
		            }
		    }
		});
		YmaxGrafico.setMaxWidth(130);
		YmaxGrafico.setText(Double.toString(grafico.getYmax()));
		Label lYmax = new Label();
		lYmax.setText(" Y2: ");
		
		// Toggles Y between explicit bounds and origin-plus-span; explicit bounds start disabled,
		// so origin and span are used first.
		CheckBox enableY1Y2 = new CheckBox("Y Modo");
		enableY1Y2.setSelected(false);	
		ejeYcontrols3.getChildren().addAll(lYmin,YminGrafico,lYmax,YmaxGrafico);
		ejeYcontrols3.setDisable(true);
		



		// Lower edge of the Y view in origin-plus-span mode, seeded with the data minimum.
		final TextField ofsetY = new TextField();
		ofsetY.textProperty().addListener(new ListenerChangeTextInput(ofsetY, 3000,-300,true));
		ofsetY.setOnKeyPressed(new EventHandler<KeyEvent>() {
		    public void handle(KeyEvent ke) {
		        if (ke.getCode() == KeyCode.ENTER) {   		     		        	
		           aplicarButton.fire();
		        }
		    }
		});
		ofsetY.textProperty().addListener((observable, oldValue, newValue) -> {
			if(!oldValue.equals(newValue))iscontrolesChange=true;
		});
		ofsetY.setOnMouseExited(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {		     		        	
		            if(iscontrolesChange) {
				        iscontrolesChange=false;
				        aplicarButton.fire();	        
		            }
		    }
		});
		ofsetY.setMaxWidth(150);
		ofsetY.setText(Double.toString(grafico.getYmin()));
		Label loffY = new Label();
		loffY.setText("Origen["+grafico.getEjeYUnidad()+"]:");

		
		// Height of the Y view, seeded with the full data range so the first apply shows all
		// values.
		final TextField spanY = new TextField();
		spanY.textProperty().addListener(new ListenerChangeTextInput(spanY, 3000,0,false));
		spanY.setOnKeyPressed(new EventHandler<KeyEvent>() {
		    public void handle(KeyEvent ke) {
		        if (ke.getCode() == KeyCode.ENTER) {   		     		        	
		           aplicarButton.fire();
		        }
		    }
		});
		spanY.textProperty().addListener((observable, oldValue, newValue) -> {
			if(!oldValue.equals(newValue))iscontrolesChange=true;
		});
		spanY.setOnMouseExited(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {		     		        	
		            if(iscontrolesChange) {
				        iscontrolesChange=false;
				        aplicarButton.fire();	        
		            }
		    }
		});
		spanY.setMaxWidth(150);
		spanY.setText(Double.toString(grafico.getYmax()-grafico.getYmin()));
		Label lspanY = new Label();
		lspanY.setText("Intervalo["+grafico.getEjeYUnidad()+"]:");		

		
		
		
		ejeYcontrols1.getChildren().addAll(loffY,ofsetY);
		ejeYcontrols2.getChildren().addAll(lspanY,spanY);
		HBox ejeYcontrols = new HBox(1);
		ejeYcontrols.setPadding(new Insets(5));
		ejeYcontrols.setAlignment(Pos.CENTER);
		ejeYcontrols.getChildren().addAll(ejeYcontrols1,ejeYcontrols2);
		VBox ejeYcontrol= new VBox();
		ejeYcontrol.setPadding(new Insets(5));	
		ejeYcontrol.setAlignment(Pos.CENTER);	
		ejeYcontrol.getChildren().addAll(ejeYcontrols);		
		
	
		// Exactly one of the two Y groups stays enabled, matching the branch Aplicar takes.
		enableY1Y2.setOnAction(new EventHandler<ActionEvent>(){
		 @Override 
		 public void handle(ActionEvent event) {
			 if(enableY1Y2.isSelected()){
					ejeYcontrols.setDisable(true);
					ejeYcontrols3.setDisable(false);
				}
				else{    				
					ejeYcontrols.setDisable(false);
					ejeYcontrols3.setDisable(true);

				} 
         }
		});
		
		CheckBox showPuntos = new CheckBox("");
		showPuntos.setSelected(false);
		showPuntos.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent event) {
				if(showPuntos.isSelected()) {
					grafico.showPuntos(true);
				} else {
					grafico.showPuntos(false);
				}
			}
		});
		
		//--------------------- Slider-----------------------------------------------------------------------
		Slider sliderHorizontal= new Slider();
		sliderHorizontal.setMin(0.0);
		sliderHorizontal.setMax(1.0);
		sliderHorizontal.setMinWidth(400);
		sliderHorizontal.setMaxWidth(400);
		sliderHorizontal.setBlockIncrement(0.01);
		sliderHorizontal.setValue(0.5);
		// The slider value from 0 to 1 is where the center of the view sits along the whole data
		// time range, and the view keeps its current width. Example: data spanning 100 min, a view
		// 10 min wide and a value of 0.3 give a window from min+25 to min+35 min.
		sliderHorizontal.valueProperty().addListener(new ChangeListener<Number>() {
	        public void changed(ObservableValue<? extends Number> ov, Number old_val, Number new_val) {
	        	Date newMin= new Date();
	        	Date newMax= new Date();
	        	Date minView   = grafico.getMinDateView();
	        	Date maxView  	= grafico.getMaxDateView();
	        	Date min  			= grafico.getMinDate();
	        	Date max  			= grafico.getMaxDate();   
	        	
	        	long difftotal = max.getTime()-min.getTime();
	        	long viewSpan  = maxView.getTime()-minView.getTime();
	        	double tmp = sliderHorizontal.getValue();
	        	double c=tmp*difftotal;
	        	// At values near 0 or 1 the window extends past the first or last data instant.
	        	newMin.setTime(min.getTime()+(long) c -viewSpan/2);
	        	newMax.setTime(min.getTime()+(long) c+viewSpan/2);

	        	grafico.setEjeXRango(newMin, newMax);
	        }
		});	
		HBox sliderHor = new HBox(1);
		sliderHor.setPadding(new Insets(5));
		sliderHor.setAlignment(Pos.CENTER);	
		sliderHor.getChildren().addAll(sliderHorizontal);		
		
		Slider sliderVertical= new Slider();
		sliderVertical.setMin(0.0);
		sliderVertical.setMax(1.0);
		sliderVertical.setMinHeight(400);
		sliderVertical.setMaxHeight(400);
		sliderVertical.setBlockIncrement(0.01);
		sliderVertical.setValue(0.5);
		sliderVertical.setOrientation(Orientation.VERTICAL);
		// Same centering rule for the Y axis. Example: data from 0 to 50, a view 10 wide and a
		// value of 0.5 give a range from 20 to 30.
		sliderVertical.valueProperty().addListener(new ChangeListener<Number>() {
	        public void changed(ObservableValue<? extends Number> ov, Number old_val, Number new_val) {
	        	double ymax= grafico.getYmax();
	        	double ymin= grafico.getYmin();
	        	double maxView  	= grafico.getMaxYView();
	        	double minView  	= grafico.getMinYView();   
	        	
	        	double viewSpan  = maxView-minView;
	        	double difftotal = ymax-ymin;
	        	double tmp = sliderVertical.getValue();
	        	double c=tmp*difftotal;
	        	double newMin=ymin+c-viewSpan/2;
	        	double newMax=ymin+c+viewSpan/2;

	        	grafico.setEjeYRango(newMin, newMax);
	        }
		});	
		VBox sliderVer = new VBox(1);
		sliderVer.setPadding(new Insets(5));
		sliderVer.setAlignment(Pos.CENTER);	
		sliderVer.getChildren().addAll(sliderVertical);	
		// Hands both sliders to the chart.
		grafico.setSliders(sliderHorizontal, sliderVertical);
		
		
		//--------------------     ------------------------------
		
		 ModoSpanTiempo = new CheckBox("");
		 ModoSpanTiempo.setSelected(false);
		 ModoSpanTiempo.setAlignment(Pos.TOP_CENTER);
		 // Switches span-only mode, where the chart shows the latest span of data; it cannot be
		 // turned on while X auto range is on.
		 ModoSpanTiempo.setOnAction(new EventHandler<ActionEvent>(){
			 @Override 
			 public void handle(ActionEvent event) {
		
				 // Mutual exclusion with autoEscalaX: the box is unchecked again and nothing else
				 // changes.
				 if(autoEscalaX.isSelected()) {
					 ModoSpanTiempo.setSelected(false);
					 return;
				 }
				 ejeXcontrols.getChildren().clear();
				 if(!ModoSpanTiempo.isSelected()) {
					 // Leaving the mode restores the start-date controls and sliders and reapplies
					 // the fixed window.
					 ejeXcontrols.getChildren().addAll(ejeXcontrols1,ejeXcontrols3);
					 grafico.setOnlySpan(false);
					 sliderVer.setDisable(false);
					 sliderHor.setDisable(false);
					 aplicarButton.fire();
	
				 }else {
						sliderVer.setDisable(true);
					sliderHor.setDisable(true);
					 ejeXcontrols.getChildren().addAll(ejeXcontrols3);
					 grafico.setOnlySpan(true);
   
				        // getSpanMin is compared in minutes: more than 525600 (a year) gives
				        // format1, more than 1440 (a day) gives format2, otherwise format3.
				        // Turning the mode on does not fire Aplicar.
				        if (grafico.getSpanMin()>(60*24*365)) {
				        	grafico.setFormatEjeX(format1);    
				        }
				        else {
				        	 if (grafico.getSpanMin()>(60*24)) {
				        		 grafico.setFormatEjeX(format2);
				        	 } 
				 	        else {
								grafico.setFormatEjeX(format3);
				 	        } 
				        }
				 }
				 
		
             
	        }
		});
		//----------------------------------------------------
		
		aplicarButton= new Button("Aplicar");
		// Applies the text fields to the chart; each axis is skipped while its auto range box is
		// checked.
		aplicarButton.setOnAction(new EventHandler<ActionEvent>(){
		 @Override 
		 public void handle(ActionEvent event) {
		
			 if(!autoEscalaX.isSelected()) {	
				 if(ModoSpanTiempo.isSelected()) {
					 // Span in minutes converted to milliseconds; for example 5 gives 300000.
					 double time =Double.parseDouble(spanX.getText())*1000*60;
				        if (Double.parseDouble(spanX.getText())>(60*24*365)) {
				        	grafico.setFormatEjeX(format1);    
				        }
				        else {
				        	 if (Double.parseDouble(spanX.getText())>(60*24)) {
				        		 grafico.setFormatEjeX(format2);
				        	 } 
				 	        else {
								grafico.setFormatEjeX(format3);
				 	        } 
				        }
					 // Setting the slider runs its listener with the old view width, so
					 // setEjeXRango must come after it to leave the span as the final range.
					 sliderHorizontal.setValue(1);					 
					 grafico.setEjeXRango((long) time);
				 }else {
					 
					 Date ini= DateSelecMin.getDate();	 
					 double time =Double.parseDouble(spanX.getText())*1000*60;
					 Date end = new Date();
					 // The fixed window starts at the stored start instant and lasts spanX
					 // minutes.
					 end.setTime((long) (ini.getTime()+time));
					 
					 Date min = grafico.getMinDate();
	        		Date max = grafico.getMaxDate();

					 // A negative span puts the end before the start, so the end is moved to the
					 // last data instant and the end picker shows that day.
					 if(ini.getTime()>end.getTime()) {
						 Calendar cal = new GregorianCalendar();
						 cal.setTime(grafico.getMaxDate());
						 LocalDate date =LocalDate.of(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));	
						end.setTime(grafico.getMaxDate().getTime());
						datePickerFinal.setValue(date);
					 }		

	        		// Slider value is the new window's center as a fraction of the data range:
	        		// (ini-min)/diff plus half the window over diff. Example: data from 0 to 100
	        		// min, start at 20 and span 10 give 0.2+0.05=0.25.
	        		double newm = ini.getTime()-min.getTime();	        				        		
	        		double diff = max.getTime()-min.getTime();
	        		double corec = (end.getTime()-ini.getTime())/(2*diff);
	        		double s = newm/diff+corec;
	        		
	        		Calendar cal=new GregorianCalendar();
	        			cal.setTime(ini);
	        		LocalDate dateIni =LocalDate.of(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));	
	        			cal.setTime(end);
	        		LocalDate dateEnd =LocalDate.of(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));	
	        		
			        // Label format from the chosen window's days, using the same rule as the
			        // constructor.
			        if (dateEnd.getYear()>dateIni.getYear()) {
			        	grafico.setFormatEjeX(format1);    
			        }
			        else {
				        if (dateEnd.getMonthValue()>dateIni.getMonthValue()||dateEnd.getDayOfMonth()>dateIni.getDayOfMonth()) {
				        	grafico.setFormatEjeX(format2);
				        } 
				        else {
				        	grafico.setFormatEjeX(format3);
				        } 
			        }

					 

	        		
	        		 // Slider moves before the range is set, so its listener's range is replaced
	        		 // by the exact window.
	        		 sliderHorizontal.setValue(s);
					 grafico.setEjeXRango(ini, end);
				 }
			 }	
			 if(!autoEscalaY.isSelected()) {	

				 // Whole data Y range, used to turn a view center into a slider fraction.
				 double ydiff=grafico.getYmax()-grafico.getYmin();

				 if(enableY1Y2.isSelected()) {
					 
					 double y1 = Double.parseDouble(YminGrafico.getText());					 
					 double y2=Double.parseDouble(YmaxGrafico.getText());
					 double sy = (y1+(y2-Math.abs(y1)))/(2*ydiff);
					 sliderVertical.setValue(sy);
					 grafico.setEjeYRango(y1, y2);
				 } else {
					 double offset=Double.parseDouble(ofsetY.getText());
					 double span=Double.parseDouble(spanY.getText());
					 // Slider value is the view center over the data range. Example: ymin 0, ymax
					 // 50, offset 10 and span 20 give (20+20)/100=0.4.
					 double sy = (2*(offset-grafico.getYmin())+span)/(2*ydiff);
					 sliderVertical.setValue(sy);				 
					 grafico.setEjeYRango(offset,offset+span);
				 }
			 }
        }
		});
		//--------------------Botones----------------------------
		HBox controlesEjes = new HBox(5);
		controlesEjes.setPadding(new Insets(5));
		controlesEjes.setAlignment(Pos.CENTER);
		controlesEjes.getChildren().addAll(ejeXcontrols,ejeYcontrol);
		//------------------------------------------------------------
		HBox controlesEb = new HBox(5);
		controlesEb.setPadding(new Insets(5));
		controlesEb.setAlignment(Pos.CENTER);
		controlesEb.getChildren().addAll(controlesEjes);
		controlesEb.setDisable(false);
		//---------------------
		
		autoEscala = new CheckBox("");
		autoEscala.setSelected(false);
		// Full auto range: it recenters both sliders, then either returns to manual values or lets
		// the chart fit both axes.
		autoEscala.setOnAction(new EventHandler<ActionEvent>(){
		 @Override 
		 public void handle(ActionEvent event) {
			 sliderHorizontal.setValue(0.5);	
			 sliderVertical.setValue(0.5);	
			 // Unchecking re-enables the manual controls and reapplies their current values.
			 if(!autoEscala.isSelected()) {	
				 controlesEb.setDisable(false);
				 sliderVer.setDisable(false);
				 sliderHor.setDisable(false);
				 aplicarButton.fire();
			 }
			 else{   				
				 controlesEb.setDisable(true);
				 sliderVer.setDisable(true);
				 sliderHor.setDisable(true);
				 grafico.setEjeXAutoRange();
				 grafico.setEjeYAutoRange();
				 // The fitted view is written back into the fields, the span truncated to whole
				 // minutes; for example a 90.5-minute view gives 90.
				 spanX.setText(Integer.toString((int)((grafico.getMaxDateView().getTime() - grafico.getMinDateView().getTime()) / 1000 / 60)));
				 ofsetY.setText(Double.toString(grafico.getMinYView()));
				 spanY.setText(Double.toString(grafico.getMaxYView() -grafico.getMinYView()));
				
		        // Format from the whole data's days, not the fitted view.
		        if (date2.getYear()>date1.getYear()) {
		        	grafico.setFormatEjeX(format1);    
		        }
		        else {
			        if (date2.getMonthValue()>date1.getMonthValue()||date2.getDayOfMonth()>date1.getDayOfMonth()) {
			        	grafico.setFormatEjeX(format2);
			        } 
			        else {
			        	grafico.setFormatEjeX(format3);
			        } 
		        }
				
			} 
         }
		});
		
		
		
		autoEscalaX = new CheckBox("");
		autoEscalaX.setSelected(false);
		// X-only auto range; it cannot be turned on while span-only mode is on, the counterpart of
		// the check in ModoSpanTiempo.
		autoEscalaX.setOnAction(new EventHandler<ActionEvent>(){
		 @Override 
		 public void handle(ActionEvent event) {
			 if( ModoSpanTiempo.isSelected()) {
				 autoEscalaX.setSelected(false);
				 return;
			 }
		
			 sliderHorizontal.setValue(0.5);	
			 if(!autoEscalaX.isSelected()) {	
				 ejeXcontrols.setDisable(false);			
				 sliderHor.setDisable(false);
				 aplicarButton.fire();
			 }
			 else{   				
				 ejeXcontrols.setDisable(true);
				 sliderHor.setDisable(true);
				 grafico.setEjeXAutoRange();

				
				
				
		        if (date2.getYear()>date1.getYear()) {
		        	grafico.setFormatEjeX(format1);    
		        }
		        else {
			        if (date2.getMonthValue()>date1.getMonthValue()||date2.getDayOfMonth()>date1.getDayOfMonth()) {
			        	grafico.setFormatEjeX(format2);
			        } 
			        else {
			        	grafico.setFormatEjeX(format3);
			        } 
		        }
				
			} 
         }
		});
		

		
		autoEscalaY = new CheckBox("");
		autoEscalaY.setSelected(false);
		// Y-only auto range; turning it off reapplies the manual Y values.
		autoEscalaY.setOnAction(new EventHandler<ActionEvent>(){
		 @Override 
		 public void handle(ActionEvent event) {
				 sliderVertical.setValue(0.5);	
			 if(!autoEscalaY.isSelected()) {	
				 ejeYcontrol.setDisable(false);			
				 sliderVer.setDisable(false);
				 aplicarButton.fire();
			 }
			 else{   				
				 ejeYcontrol.setDisable(true);
				 sliderVer.setDisable(true);
				 grafico.setEjeYAutoRange();
			}
         }
		});
		
		
		VBox check1 = new VBox(1);
		check1.setPadding(new Insets(1));	
		check1.setAlignment(Pos.CENTER);
		check1.getChildren().addAll(new Label("Centrar\nPrograma"),autoEscala);
		// With a ConfigInstrument, centering is offered only while its program runs; without one
		// the box stays enabled.
		if(conf!=null) {
			if(conf.isPrgRun()) {
			 check1.setDisable(false);	
			}	else {
				 check1.setDisable(true);				
			}
		}
		
		VBox check2 = new VBox(1);
		check2.setPadding(new Insets(1));	
		check2.setAlignment(Pos.CENTER);
		check2.getChildren().addAll(new Label("Grafico\nMovil"),ModoSpanTiempo);
	
		VBox check3 = new VBox(1);
		check3.setPadding(new Insets(1));	
		check3.setAlignment(Pos.CENTER);
		check3.getChildren().addAll(new Label("Auto Rango\nTiempo"),autoEscalaX);
		
		VBox check4 = new VBox(1);
		check4.setPadding(new Insets(1));	
		check4.setAlignment(Pos.CENTER);
		check4.getChildren().addAll(new Label("Auto Rango\nTemp"),autoEscalaY);
		
		VBox check5 = new VBox(1);
		check5.setPadding(new Insets(1));	
		check5.setAlignment(Pos.CENTER);
		check5.getChildren().addAll(new Label("Mostrar\nPuntos"),showPuntos);
		
		HBox checks = new HBox(35);
		checks.setPadding(new Insets(1));
		checks.setAlignment(Pos.CENTER_LEFT);
		// External tables get no centering or span-only mode.
		if(isExterno==false) checks.getChildren().addAll(check5, check1,check3,check4,check2);
		else checks.getChildren().addAll(check5,check3,check4);
		Button resetButton=new Button("Reset Zoom");
		// CheckBox.fire toggles the selection before sending the action, so each branch turns the
		// active mode off and runs its off path, which reapplies the manual values.
		resetButton.setOnAction(new EventHandler<ActionEvent>(){
			 @Override 
			 public void handle(ActionEvent event) {
				if(autoEscala.isSelected()) {
					autoEscala.setSelected(true);
					autoEscala.fire();
	        		return;
	        	} else if(autoEscalaX.isSelected()) {
	        		autoEscalaX.setSelected(true);
	        		autoEscalaX.fire();
	        		// Not an else: when X and Y auto range are both on, both are turned off.
	        		if(!autoEscalaY.isSelected())return;
	        	} if(autoEscalaY.isSelected()) {
	        		autoEscalaY.setSelected(true);
	        		autoEscalaY.fire();
	        		return;
	        	} else if (ModoSpanTiempo.isSelected()) {
	        		ModoSpanTiempo.setSelected(true);
	        		ModoSpanTiempo.fire();

	        		return;
	        	} else {
	        		aplicarButton.fire();
	        	}
			 }
			 });
		
		controls.getChildren().addAll(checks, resetButton);	
		
		HBox usuario = new HBox();
		usuario.setPadding(new Insets(10));
		usuario.setAlignment(Pos.CENTER);
		
		usuario.getChildren().addAll(controls,separator2,controlesEb);
		
		controles= new VBox();
		controles.setPadding(new Insets(5));
		controles.setAlignment(Pos.CENTER);


		// Legend goes first in controles so refresLeyenda can replace index 0.
		leyenda=grafico.getLegend();
	
		controles.getChildren().addAll(leyenda,separator1, usuario);

		
		BorderPane contenedor = new BorderPane();
		contenedor.setPadding(new Insets(30, 60, 30, 30));
		contenedor.setCenter(grafico);
		contenedor.setBottom(controles);
		
		ScrollPane scvm = new ScrollPane();
		scvm.setContent(contenedor);
		scvm.setFitToHeight(true);
		scvm.setFitToWidth(true);
		
		// External tables get a generic title; otherwise the instrument number is shown.
		if(isExterno==false)	win = new NewWin("Grafico Instrumento "+ nroInst, scvm);
		else win = new NewWin("Grafico Tabla Externa", scvm);
		win.centerOnScreen();
		win.setResizable(true);
		win.setMaximized(true);
		// For non-external windows, closing restores the chart series from the captured names,
		// detaches the table listener and, with a ConfigFile, stores the chart colors.
		win.setOnCloseRequest(new EventHandler<WindowEvent>() {
		 
            public synchronized void handle(WindowEvent t) {
            	if(isExterno==false){            	
            		grafico.ActualizarSerieInGrafic(namesTolineChart, namesTolineChartAux);
            		tabla.removeListenerEvento(listeners);
            		if(fileOfConfig!=null) {
            			// nroInst must be integer text here, or parseInt throws
            			// NumberFormatException.
            			fileOfConfig.setColores(grafico.getColores(),Integer.parseInt(nroInst));
            		}
            	}
            }
        });
		
		
	}
	
	/**
	 * Replaces the legend node at index 0 with a freshly built one from the chart.
	 */
	public void refresLeyenda() {
			leyenda=grafico.getLegend();
			controles.getChildren().remove(0);
			controles.getChildren().add(0,leyenda);
	}
	
	/**
	 * Blocks the caller until the window closes.
	 */
	public synchronized void show(){	
		isRunWin=true;
		win.showAndWait();		
		isRunWin=false;					
	}	
	
	
	/**
	 * Plots each newly added table row on the chart.
	 */
	class tablaAddListener implements 	ChangeEventListener<TablaDatos> {
        /**
         * Timestamp format expected in column 0 of each row, with a four-digit year.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");

		@Override
		public synchronized void onEvento(comun.Event<TablaDatos> ev) {
    		// The row is taken when the event arrives, so each added row is plotted once even when
    		// several arrive before the task runs on the JavaFX thread, which also owns grafico.
    		final DataInstrument dtt = ev.getSource().getLastDatoAdd();
    		Platform.runLater(new Runnable() { @Override public void run() {

    			double val;
    			Date date = null;
    			// If the timestamp does not parse, date stays null and the loop below skips every
    			// value in the row.
    			try {
    				date = sdf.parse((dtt.getString(0)));

     			} catch (ParseException e1) {
    				e1.printStackTrace();
    			}
    			
    			// Column 0 is the timestamp; value column j+1 maps to channel index j for the
    			// series name. Example: a row of size 4 plots columns 1 to 3 as channels 0 to 2.
    			for(int  j=0;j<dtt.size()-1;j++) {
    				// Empty cells and cells holding ERROR are skipped.
    				if(date!=null&&!dtt.getString(j+1).isEmpty()&&!dtt.getString(j+1).equals("ERROR")) {

    	 				val=0;
    	 				boolean isok=true;
    					try {
	      					val=Double.parseDouble(dtt.getString(j+1));
	    		    	}catch(NumberFormatException e){  
	    		    		// Non-numeric cells are not plotted as numbers: OF is drawn at 3000
	    		    		// and UF at -273, with or without surrounding spaces, and any other
	    		    		// text is dropped.
	    		    		isok=false;
	    		    		
	    		    		if(dtt.getString(j+1).equals("OF") || dtt.getString(j+1).equals(" OF ")) {
	    		    			grafico.addValue(conf.getNameValToAlmacenar(j, conf.getCanalInstrument()  ),date,3000,true,true); 
	    		    		}
	    		    		else if(dtt.getString(j+1).equals("UF")|| dtt.getString(j+1).equals(" UF ")){
	    		    			grafico.addValue(conf.getNameValToAlmacenar(j, conf.getCanalInstrument()  ),date,-273,true,true);
			    			}
						}
    					
    					// Parsed numbers are plotted only when a ConfigInstrument exists to name
    					// the series.
    					if(isok) {    						  
    						if(conf!=null) {    				  						  		
	    						grafico.addValue(conf.getNameValToAlmacenar(j, conf.getCanalInstrument()  ),date,val,true,true); 		    						
    						}
    					}   						
    				}
    			}


    		
    		}});
		}


		
		/**
		 * Nothing is done when the table reports it has finished.
		 */
		@Override
		public void onFinish(comun.Event<TablaDatos> ev) {
			
		}

		
	}
}
