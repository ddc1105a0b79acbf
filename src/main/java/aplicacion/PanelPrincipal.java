/*
 * Builds the main window and drives polling of serial instruments. A static ConectorSerial and
 * LectorIntrumentos sweep each instrument's addresses; each received value reaches
 * DatoListoListener.onEvento, which scales it by the read decimals and builds a ';'-joined row. At
 * the last address it starts an Archivador thread (data file, tables, graph buffers) and a
 * PresentadorAsincronico thread (display). listOfInstrument, listaTablas, datoAGraficar2 and
 * DatoUltimoProg are indexed by instrument position and grow and shrink together. Handlers that
 * use the port or change configuration first stop the sweep, join the receiver and archiver
 * threads, clear the partial row and restart reading afterwards when connected.
 */
package aplicacion;

import comun.ChangeEventListener;
import comun.CsvFile;
import comun.Event;
import comun.EventosControl;

import beldaLor.BarraProgreso2;
import beldaLor.BarraProgresoIndepemt;
import beldaLor.GraficoXY2;
import beldaLor.NewWin;
import beldaLor.PanelProgreso;
import beldaLor.TablaDatos;

import instrumento.ConfigInstrument;
import instrumento.DataInstrument;
import instrumento.DataInstrumentTypes;
import instrumento.DataInstrumentTypes.DataType;
import instrumento.Direcciones;
import instrumento.InstrumentoDigital;
import instrumento.InstrumentoDigital.LedName;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.chart.XYChart.Data;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ScrollPane.ScrollBarPolicy;
import javafx.scene.control.Separator;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;

import programador.DialogEstateProg;
import programador.Etapa;
import programador.LectorProgramador;
import programador.MenuNewPrograma;
import programador.Segmento;

import jalreVio.ChekDhacelConect;

/**
 * Together, inivision and menuLecturaEscritura.getIsActivo() act as a guard. Nearly every toolbar
 * handler returns at once while either is set, so only one dialog-driven action runs at a time. A
 * handler that sets inivision must clear it on every exit path, or the whole toolbar stays locked
 * until restart.
 */
public class PanelPrincipal extends BorderPane {
/**
 * Mouse handler attached to each display: a double click on the lower readout edits the setpoint,
 * and a single click on the program panel edits the running program. In both cases the value is
 * written to the instrument at once through CargadorInstrumentos.
 */
class mousepress implements EventHandler<MouseEvent> {
    /**
     * Selects the target by substring match, "SETPOINT" or "PROGRAMA". The equals tests in handle
     * add nothing to the contains tests, so any text containing either word behaves the same.
     */
    private String _parametro;
    /**
     * Exact click count required before anything happens; addInstrumentoDigital wires 2 for the
     * setpoint readout and 1 for the program panel.
     */
    private int clicks;
    private InstrumentoDigital instrumento;
    /**
     * The configuration of the instrument this handler was built for; it supplies the programmer
     * type, the channel for the setpoint address and the target of the write.
     */
    private ConfigInstrument conf;

    public mousepress(ConfigInstrument _conf,InstrumentoDigital inst,String parametro,int cantClicks){
        _parametro=parametro;
        clicks=cantClicks;
        instrumento=inst;
        conf=_conf;
        
    }
    /**
     * Only primary-button clicks whose count equals clicks exactly are handled. A triple click on
     * the setpoint readout therefore opens nothing.
     */
    public void handle(MouseEvent mouseEvent) {
        if (mouseEvent.getButton().equals(MouseButton.PRIMARY)) {
            if ((mouseEvent.getClickCount() == clicks)) {
                // While the display reports a running program number above zero, setpoint clicks
                // are ignored and no dialog opens.
                if((_parametro.contains("SETPOINT")||_parametro.equals("SETPOINT"))&&(instrumento.getNroProgEjecute()>0)){
                   return; 
                }
                // A click on the program panel while a program runs on a "Programador" type shows
                // its live state instead of a free-text prompt. A running VF type falls through to
                // the text prompt and gets a new program number typed in.
                if( (_parametro.contains("PROGRAMA")||_parametro.equals("PROGRAMA"))&&instrumento.getNroProgEjecute()>0 
                    &&(conf.getProgamador().equals("Programador")) ){
                    // The three addresses are added in the order Programa, Segmento, Tiempo.
                    // LectorAsincronico fills value in the same order, and DialogEstateProg
                    // receives value by position 0, 1, 2.
                    Direcciones manejadorAdress = new Direcciones();
                    List<String> adress = new ArrayList<String>();
                    List<String> value = new ArrayList<String>();
                    adress.add(manejadorAdress.getAdress("Programa"));
                    adress.add(manejadorAdress.getAdress("Segmento"));
                    adress.add(manejadorAdress.getAdress("Tiempo"));
                    
                    // LectorAsincronico reads the three addresses into value. Only when
                    // getIsCargaOk reports success is the state dialog shown; otherwise the click
                    // does nothing.
                    LectorAsincronico las = new LectorAsincronico(comunicador, conf, adress, value);
                    if (las.getIsCargaOk()) {
                         DialogEstateProg dialog = new DialogEstateProg(value.get(0),value.get(1),value.get(2));
                         Optional<List<String>> result = dialog.showAndWait();
                         // A write happens only when the dialog was confirmed and its list differs
                         // from what was read. Accepting unchanged values sends nothing.
                         if( result.isPresent() && !value.equals(result.get()) ){
                            // When the program number is unchanged it is dropped from both lists,
                            // which keep adress and values aligned by position. Example: read [3,
                            // 2, 10], dialog returns [3, 4, 10]; Programa is removed and
                            // Segmento=4, Tiempo=10 are written.
                            if(result.get().get(0).equals(value.get(0))){
                                result.get().remove(0);
                                adress.remove(0);
                            }
                             new CargadorInstrumentos(comunicador, conf, adress, result.get());
                         }
                    }
                }else{
                    // Free-text path, used when no program runs or the type is not "Programador".
                    // The typed value replaces the setpoint or the program number.
                    TextInputDialog dialog = new TextInputDialog("");
                    // The dialog's own window is fetched so its icon can be set before it is
                    // shown.
                    Stage stage = (Stage) dialog.getDialogPane().getScene().getWindow();
                    stage.getIcons().add(new Image("Logo Dhacel 1.jpg")); 
                    dialog.setTitle("Ingresar");
                    dialog.setHeaderText("nuevo valor "+_parametro);
                    dialog.setContentText("Valor:");
    
                    Optional<String> result = dialog.showAndWait();
                    if( result.isPresent() ){
                        Direcciones manejadorAdress = new Direcciones();
                        List<String> adress = new ArrayList<String>();
                        List<String> value = new ArrayList<String>();
                        // Builds the single address for this write: Programa for the program
                        // panel, or the SP address of this configuration's channel for the
                        // setpoint readout.
                        if( _parametro.contains("PROGRAMA")||_parametro.equals("PROGRAMA") ){
                            adress.add(manejadorAdress.getAdress("Programa"));
                        }
                        if(_parametro.contains("SETPOINT")||_parametro.equals("SETPOINT") ){
                            adress.add(manejadorAdress.getAdress(DataType.SP,conf.getCanalInstrument()));
                        }     
                        // Accepts an optional minus, digits and an optional decimal part. Anything
                        // else, including an empty entry, is silently dropped and nothing is sent.
                        if(result.get().matches("-?\\d+(\\.\\d+)?")){ //comprabar el numero ingresado para enviar
                            // The decimal point is removed, not scaled: "12.5" is sent as "125"
                            // and "-3.25" as "-325". The instrument's decimal setting places the
                            // point, and the count of typed decimals is not checked against it.
                            if(result.get().contains(".")){
                                StringBuilder sb = new StringBuilder(result.get());
                                sb.deleteCharAt(result.get().indexOf("."));
                                value.add(sb.toString());
                            }else{
                                value.add(result.get());
                            }
                            // The write is performed by constructing CargadorInstrumentos with the
                            // port, the configuration and the aligned address and value lists.
                            new CargadorInstrumentos(comunicador, conf, adress, value);
                        }                
                    }
                }
            }
        }
    }
}
    private PrintWriter out = null;
    /**
     * Width and height in pixels of every toolbar icon image; balto is also the minimum height of
     * the Graficar buttons in the table windows.
     */
    private final double balto=40;
    private final double bancho=40;
    /**
     * Highest column index in the instrument grid, so each row holds eight displays (columns 0 to
     * 7) before wrapping.
     */
    private final int maxColumna=7;
    /**
     * Next free grid cell. addInstrumentoDigital advances it and deleteInstrumentoDigital rewinds
     * it, so both must stay in step with the grid's children.
     */
    private int columna=0;
    private int fila=0;
    /**
     * Number of displays currently added. It also serves as the 1-based number of the newest
     * instrument when naming displays, data files and button listeners.
     */
    private int canstInstActuando=0;
    /**
     * Current configuration file. Its ConfigInstrument list is in the same order as
     * listOfInstrument, and Abrir, New Config and Nuevo replace or extend it.
     */
    private ConfigFile fileOfConfig;
    private CsvFile lastFileOfConfUse; //archivo guarda la ruta del ultimo archivo de cofiguracion
    /**
     * Name of the file, under rutaConfigFile, whose first line holds the path of the last
     * configuration used.
     */
    private final String nameLastFileConf="LastConfig";
    /**
     * Values read from a plain controller, in this order. The reader walks addresses by the index
     * into the configured type array, so the order here is the order of the sweep.
     */
    private DataType[] instParam={   
        DataType.ESTATUS,
        DataType.DECIMALES,
        DataType.PERIODO,
        DataType.VALOR,
        DataType.SP,
        DataType.POTENCIA_CONTROL,
        DataType.POTENCIA_ALARMA};
    /**
     * Read list for VF and programmer types: SPRAM takes the place of SP and PROGRAMA is added at
     * the end.
     */
    private DataType[] instParamProg={   
        DataType.ESTATUS,
        DataType.DECIMALES,
        DataType.PERIODO,
        DataType.VALOR,
        DataType.SPRAM,
        DataType.POTENCIA_CONTROL,
        DataType.POTENCIA_ALARMA,
        DataType.PROGRAMA};        
    /**
     * Values stored by default for a new controller. Each becomes a table column after "Fecha", a
     * data-file field and a graph series.
     */
    private DataType[] instParamSaveInit={
        DataType.VALOR,
        DataType.SP,
        DataType.POTENCIA_CONTROL
        };
    /**
     * Stored defaults for VF or programmer types, with SPRAM in place of SP.
     */
    private DataType[] instParamSaveInitProg={
        DataType.VALOR,
        DataType.SPRAM,
        DataType.POTENCIA_CONTROL
        };        
    /**
     * Graph colours for the default stored values, matched by position: three entries for the
     * three values of instParamSaveInit.
     */
    private final String[] coloresinstParamSaveInit={
        Color.GREEN.toString(),
        Color.RED.toString(),
        Color.BROWN.toString()
        };
    /**
     * Static so the static helpers changeToDesconect, DetenerLector and IniciarLector and the
     * listener classes share one port and one reader.
     */
    private static ConectorSerial comunicador;
    private static LectorIntrumentos lector;
    /**
     * Row being built for the current instrument. Fields are joined with ';'. It is reset when the
     * row is handed to Archivador and whenever reading is stopped, so a partial row is never
     * carried into another instrument.
     */
    private static String dataToAddFile="";
    /**
     * Count of alarm outputs already placed in the current row. It is compared with the
     * configuration's alarm count to decide where the row ends.
     */
    private static int alarmas=0;
    /**
     * Address name to formatted value for the instrument being swept. It is copied into
     * PresentadorAsincronico and then cleared at the instrument's last address.
     */
    private Map<String,String> dataToShow;
    private List<InstrumentoDigital> listOfInstrument;
    private EventosControl<PanelPrincipal> eventoDatoRecibido;
    /**
     * One TablaDatos per instrument, by position. Archivador adds rows to it and the
     * per-instrument table window shows it.
     */
    private List<TablaDatos> listaTablas;
    /**
     * Every combined table opened stays here. Archivador feeds each of them the last row of every
     * instrument table once per full sweep.
     */
    private List<PanelTablaCombinada> listaTablasCombinadas;
    /**
     * Graph buffer indexed as [instrument][stored column][point]. The inner column lists are
     * created lazily by Archivador when a row has more values than lists exist.
     */
    private List<List<List< Data<Date,Number> >>> datoAGraficar2;
    private MenuLectorEscritor menuLecturaEscritura; 
    /**
     * Set while a modal action runs. Toolbar handlers check it, together with the read/write menu,
     * to refuse overlapping actions.
     */
    private boolean inivision=false;
    public static String rutaConfigFile;
    /**
     * Upper limit for an instrument's channel. Larger entries in the configuration panel are
     * clamped to this value with a warning.
     */
    private final int maxCantidadCanales=4;
    private String puertoSelec;
    /**
     * Sweep interval in milliseconds. The configuration file and the general panel hold it in
     * hundreds of milliseconds, so it is always multiplied by 100 when loaded.
     */
    private long tiempoMuestreo=50;
    /**
     * When false, any non-zero power value lights a LED steadily as "1000". When true, the read
     * value is passed to the LED unchanged.
     */
    private boolean ledsParpadeoEnable=false;
    private VBox contenedor;
    static Button bconect;
    private static Button executeProg;
    private static Button terminarProg;
    private GridPane containerInstrument;
    private ConfEmail configuracionEmail;
    private EnviadorEmail senderEmail;
    private ReceptorEmail recpEmail;
    /**
     * Snapshot of a running program, used to draw its profile. progEjec holds Etapa[] for VF and
     * Segmento[] for other programmers. tiempoTranscurrido is seconds already run when read, and
     * dateInicio is the wall-clock milliseconds of the read.
     */
    class datosPrograma<tipo>{
        public tipo[] progEjec;
        public long tiempoTranscurrido;
        public int decimales;
        public long dateInicio;
    }
    /**
     * One entry per instrument. It stays null while no program is known, is set when a new program
     * number appears, and is cleared when the program number returns to 0.
     */
    private List<datosPrograma> DatoUltimoProg;
    /**
     * Static so the static helpers can join its archiver thread before resetting the shared row
     * state.
     */
    private static DatoListoListener dll;
    private Stage primaryStage;
    private BarraProgreso2 barraEstado;
    static Timeline reconectTimer;
    
    /**
     * Receives every value read from the port. onEvento formats it, adds it to the current
     * instrument's row and display map, and starts the archiver and presenter threads once the
     * instrument's last address arrives. onFinish passes the value back to the reader.
     */
    class DatoListoListener implements ChangeEventListener<PanelPrincipal>{
        /**
         * Name of the last address read. It is matched by substring ("Estatus", "Valor Medido",
         * "Potencia Alarma 1"...), so a name containing another one matches both.
         */
        private String adressName="";
        private int index=0;
        private Thread hiloPresentador;
        private Thread hiloArchivador;
        private boolean isStatusOk;
        /**
         * Last status value read: 0 shows the value, 1 shows " OF " and 2 shows " UF ". It must be
         * read before Valor Medido in the same sweep to apply to it.
         */
        private int status;
        private String DatoActual;
        private Direcciones manejadorAdress=new Direcciones();
        /**
         * Decimal count from the last valid Decimales read, 0 to 4. It places the decimal point in
         * measured values and setpoints.
         */
        private int decimalesLeidos=0;
        
        public Thread getHiloAchivador(){
            return hiloArchivador;
        }
        
        /**
         * Updates one display from the single value just read. Unlike PresentadorAsincronico it
         * works on the shared fields DatoActual, adressName and index rather than on a copy.
         */
        class Presentador implements Runnable{
            public synchronized void run() {
                // An error reading leaves the display as it was.
                if(DatoActual.equals("ERROR")){
                    return;
                }     
                // A zero status marks the state as good; any other value is kept in status for the
                // Valor Medido branch below.
                if(adressName.contains("Estatus")){
                    if( Integer.parseInt(DatoActual) == 0 ){
                        isStatusOk=true;
                    }else{
                        status=Integer.parseInt(DatoActual);
                        isStatusOk=false;
                    }
                }
                if( adressName.contains("Periodo") ){
                    listOfInstrument.get(index).setPeriodoAllLeds(DatoActual);
                }
                if( adressName.contains("Decimales") ){
                    listOfInstrument.get(index).setDecimales(Integer.parseInt(DatoActual));
                }
                // With a bad status only 1 and 2 change the readout, to " OF " and " UF "; any
                // other status leaves the previous value on screen.
                if( adressName.contains("Valor Medido") ){
                    if(isStatusOk){
                        listOfInstrument.get(index).setValueDisSup(DatoActual);
                    }else{
                        if(status==1){
                            listOfInstrument.get(index).setValueDisSup(" OF ");
                        }
                        if(status==2){
                            listOfInstrument.get(index).setValueDisSup(" UF ");
                        }
                    }
                }
                if( adressName.contains("SetPoint") ){
                    listOfInstrument.get(index).setValueDisInf(DatoActual); 
                }
                if( adressName.contains("Potencia Control") ){
                    listOfInstrument.get(index).setLeds(DatoActual,LedName.CONTROL);
                }
                if( adressName.contains("Potencia Alarma 1") ){
                    listOfInstrument.get(index).setLeds(DatoActual,LedName.ALARMA1);
                }
                if( adressName.contains("Potencia Alarma 2") ){
                    listOfInstrument.get(index).setLeds(DatoActual,LedName.ALARMA2);
                }
                if( adressName.contains("Potencia Alarma 3") ){
                    listOfInstrument.get(index).setLeds(DatoActual,LedName.ALARMA3);
                }
            }
        }
        /**
         * Applies a whole sweep of one instrument to its display on a separate thread. Its own
         * copy of the values lets onEvento clear dataToShow right after starting it.
         */
        class PresentadorAsincronico implements Runnable{
            private int nroInstruments;
            private Map<String,String> dataToShowtmp;

            public PresentadorAsincronico(int index,Map<String,String> datos){
                // The copy is made in the constructor, on the caller's thread, before
                // dataToShow.clear() runs in onEvento.
                dataToShowtmp= new HashMap<String, String>(datos);
                nroInstruments=index;
            }
            public synchronized void run() {
                // An instrument whose values all failed, or one swept with no addresses, leaves
                // the display untouched.
                if(dataToShowtmp.isEmpty()){
                    return;
                }
                int i=0;
                int indexOfstatus=0;
                List<String> nombres=new ArrayList<String>();
                
                // HashMap key order is unspecified, so the keys are collected and the status entry
                // is found by search rather than by position.
                for (String name:dataToShowtmp.keySet()){ 
                    nombres.add(name);
                }
                
                // If no key contains "Estatus", indexOfstatus stays 0 and the first key's value is
                // taken as the status below.
                for (i=0; i<nombres.size(); i++) {
                    if(nombres.get(i).contains("Estatus")){
                        indexOfstatus=i;
                        break;
                    }
                }
                for (i=0; i<nombres.size(); i++) {
                    // Error values are skipped key by key, so one failed address leaves only its
                    // own part of the display unchanged.
                    if(!dataToShowtmp.get(nombres.get(i)).equals("ERROR")){
                        if( nombres.get(i).contains("Periodo")){
                            listOfInstrument.get(nroInstruments).setPeriodoAllLeds(dataToShowtmp.get(nombres.get(i)));
                        }else
                        if( nombres.get(i).contains("Programa")){ //presentacion del programa
                            final String tmp=dataToShowtmp.get(nombres.get(i));
                            final int nro=Integer.parseInt(tmp);
                            // The two bounds together mean 1 to 30. A number different from the
                            // one shown means a program started or changed, so reading stops and
                            // the receiver and archiver threads are joined, up to 2 s each, before
                            // program data is read.
                            if(nro>=0&&nro<31&&nro!=listOfInstrument.get(nroInstruments).getNroProgEjecute()&&nro>0){
                                if(comunicador.getIsConectado()){
                                    lector.stopBarrido();
                                    if(comunicador.getTerminal().getHiloReceptor()!=null){
                                        try {
                                            comunicador.getTerminal().getHiloReceptor().join(2000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if(dll.getHiloAchivador()!=null){
                                        try {
                                            dll.getHiloAchivador().join(2000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }                              
                            // Display changes run on the FX thread. For a new program this also
                            // reads the program snapshot from the instrument, and getDatosProgrma
                            // restarts the sweep when connected.
                            Platform.runLater(
                                new Runnable(){
                                    public synchronized void run() {
                                         // "\\d*" admits only digits, so a negative number is
                                         // never shown, although it was already parsed above.
                                         if(tmp.matches("\\d*")){
                                             if(nro>=0&&nro<31){
                                                 ConfigInstrument conf=fileOfConfig.getListConfs().get(nroInstruments);
                                            	 // Only a change to a new non-zero program records
                                            	 // the start date in the configuration and reads a
                                            	 // fresh snapshot; repeating the same number keeps
                                            	 // the old one.
                                            	 if(nro!=listOfInstrument.get(nroInstruments).getNroProgEjecute()&&nro>0){
                                                     Calendar calendar = new GregorianCalendar();
                                                     Date dateActual = calendar.getTime();
                                                     fileOfConfig.getListConfs().get(nroInstruments).setDateComienzoProg(dateActual);
                                                     DatoUltimoProg.set(nroInstruments,getDatosProgrma(null,nroInstruments)) ;
                                            	 }
						                         if(nro>=0){
                                                     listOfInstrument.get(nroInstruments).setProgEjecute(nro);
                                                 }
                                                 if(nro>0){
                                                     // The running program is shown as a message such as
                                                     // "   P5".
                                                     listOfInstrument.get(nroInstruments).addMensaje("   P"+tmp);
                                                     conf.setPrgRun(true);
                                                 }else{ //nro ==0
                                                     listOfInstrument.get(nroInstruments).removeMensaje();
                                                     DatoUltimoProg.set(nroInstruments,null);
                                                     conf.setPrgRun(false);
                                                 }
                                             }
                                         }	
                                    }
                                }
                            );
                        }else
                         if( nombres.get(i).contains("Valor Medido") ){ //presentacion del valor medido segun el estado
                            // The status comes from the Estatus entry of the same sweep. An error
                            // or non-numeric status counts as 0, so the raw value is shown.
                            int statusTmp=0;
                            String tmp=dataToShowtmp.get(nombres.get(indexOfstatus));
                            
                            if(!tmp.equals("ERROR")){
                                try{
                                    statusTmp=Integer.parseInt(tmp);
                                }catch(NumberFormatException e ){
                                    statusTmp=0;
                                }
                            }
                            // onEvento has already replaced the value with " OF " or " UF " for
                            // status 1 or 2; here the readout is set from the status again, with
                            // the same result.
                            if(statusTmp==1){
                                    listOfInstrument.get(nroInstruments).setValueDisSup(" OF ");
                            }
                            else if(statusTmp==2){
                                    listOfInstrument.get(nroInstruments).setValueDisSup(" UF ");
                            }else{
                                listOfInstrument.get(nroInstruments).setValueDisSup(dataToShowtmp.get(nombres.get(i)));                                
                            }                            
                        }else{
                            if( nombres.get(i).contains("SetPoint") ){
                                listOfInstrument.get(nroInstruments).setValueDisInf(dataToShowtmp.get(nombres.get(i)));
                            }else
                             if( nombres.get(i).contains("Potencia Control") ){                                 
                                // Without blinking, any non-zero power lights the LED steadily.
                                // Example: "350" becomes "1000", and "0" stays "0". Note that the
                                // test is on the text, so "0.0" counts as non-zero.
                                if( ledsParpadeoEnable ){
                                    listOfInstrument.get(nroInstruments).setLeds(dataToShowtmp.get(nombres.get(i)),LedName.CONTROL);
                                }else{
                                    if(!dataToShowtmp.get(nombres.get(i)).equals("0")){
                                        listOfInstrument.get(nroInstruments).setLeds("1000",LedName.CONTROL);
                                    }else{
                                        listOfInstrument.get(nroInstruments).setLeds("0",LedName.CONTROL);                                        
                                    }
                                       
                                }
                            }else{
                            // When checkIdsCanales holds for this instrument's id, any alarm key
                            // drives ALARMA1, and if several alarm keys arrive the last one
                            // visited in map order decides the LED. Otherwise alarms 1, 2 and 3
                            // each drive their own LED.
                            if( fileOfConfig.checkIdsCanales(fileOfConfig.getListConfs().get(nroInstruments).getIdInstrument()) ){
                                if( nombres.get(i).contains("Potencia Alarma") ){
                                    if( ledsParpadeoEnable ){
                                        listOfInstrument.get(nroInstruments).setLeds(dataToShowtmp.get(nombres.get(i)),LedName.ALARMA1);
                                    }else{
                                        if(!dataToShowtmp.get(nombres.get(i)).equals("0")){
                                            listOfInstrument.get(nroInstruments).setLeds("1000",LedName.ALARMA1);
                                        }else{
                                            listOfInstrument.get(nroInstruments).setLeds("0",LedName.ALARMA1);                                              
                                        }                                          
                                    } 
                                }
                            }else{
                            if( nombres.get(i).contains("Potencia Alarma 1") ){
                                if( ledsParpadeoEnable ){
                                    listOfInstrument.get(nroInstruments).setLeds(dataToShowtmp.get(nombres.get(i)),LedName.ALARMA1);
                                }else{
                                    if(!dataToShowtmp.get(nombres.get(i)).equals("0")){
                                        listOfInstrument.get(nroInstruments).setLeds("1000",LedName.ALARMA1);
                                    }else{
                                        listOfInstrument.get(nroInstruments).setLeds("0",LedName.ALARMA1);                                              
                                    }  
                                }
                            }else{            
                            if( nombres.get(i).contains("Potencia Alarma 2") ){
                                if( ledsParpadeoEnable ){
                                    listOfInstrument.get(nroInstruments).setLeds(dataToShowtmp.get(nombres.get(i)),LedName.ALARMA2);
                                }else{
                                    if(!dataToShowtmp.get(nombres.get(i)).equals("0")){
                                        listOfInstrument.get(nroInstruments).setLeds("1000",LedName.ALARMA2);
                                    }else{
                                        listOfInstrument.get(nroInstruments).setLeds("0",LedName.ALARMA2);                                                  
                                    }  
                                }
                            }else{
                            if( nombres.get(i).contains("Potencia Alarma 3") ){
                                if( ledsParpadeoEnable ){
                                    listOfInstrument.get(nroInstruments).setLeds(dataToShowtmp.get(nombres.get(i)),LedName.ALARMA3);
                                }else{
                                    if(!dataToShowtmp.get(nombres.get(i)).equals("0")){
                                        listOfInstrument.get(nroInstruments).setLeds("1000",LedName.ALARMA3);
                                    }else{
                                        listOfInstrument.get(nroInstruments).setLeds("0",LedName.ALARMA3);                                                  
                                    }
                                }
                            }   
                            }  
                            }  
                            }  
                            }  
                        
                        }   
                    }
                }
            }
        }
        /**
         * Runs once per instrument sweep on its own thread. It timestamps the row, writes it to
         * the data file, adds it to the instrument table, refreshes combined tables after the last
         * instrument and appends graph points.
         */
        class Archivador implements Runnable{
            private String datos;
            private int _index;
            
            public Archivador(String d,int i){
                datos=d;
                _index=i;
            }
            public synchronized void run() {
                if(_index<fileOfConfig.getListConfs().size()){
                    // One timestamp serves the file, the table and the graph, so all three agree
                    // for a row.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss"); 
                    final Calendar calendar = new GregorianCalendar();
                    String fecha = sdf.format(calendar.getTime());
                    
                    // Example: "25.3;30.0;45.5" gives three values, and resultado becomes [date,
                    // "25.3", "30.0", "45.5"].
                    String[] vals = datos.split("\\;");
                    ConfigInstrument conf=fileOfConfig.getListConfs().get(_index);
                    String[] resultado=new String [vals.length+1];
                    resultado[0]=fecha;
                    int cantAlmacenar=conf.getArrayTipoValoresAlmacenar().length;
                    // The file line is written only when the value count matches the stored types.
                    // A row missing a field, after an error or a skipped alarm, is not written to
                    // the file.
                    if(vals.length==cantAlmacenar){
                        fileOfConfig.getListConfs().get(_index).addDataToFile(fecha.concat(";"+datos));
                    }
                    synchronized(this){
                        int i;
                        
                        for(i=0;i<vals.length;i++){
                            resultado[i+1]=vals[i];
                            // Ensures one point list per column, created on first use. Example: a
                            // 3-value row on an empty buffer creates lists 0, 1 and 2.
                            if(datoAGraficar2.get(_index).size()<(i+1)){
                                datoAGraficar2.get(_index).add(new ArrayList<Data<Date,Number> >());   
                            }
                        } 
                        // A table row is added only when the row has a date plus exactly one value
                        // per stored type, the same rule as for the file.
                        if(listaTablas.get(_index)!=null)
                            if(conf!=null)
                                if(cantAlmacenar+1==resultado.length)
                                    listaTablas.get(_index).setDatoTabla(new DataInstrument(resultado,cantAlmacenar+1));

                        // The combined tables are refreshed once per full sweep, when the last
                        // instrument's row arrives, using each instrument table's most recent row.
                        if(_index==listaTablas.size()-1){
                            ArrayList<DataInstrument> data = new ArrayList<DataInstrument>();
                            for(i=0;i<listaTablas.size();i++){
                                data.add(listaTablas.get(i).getLastDatoAdd());
                            }
                            for(i=0;i<listaTablasCombinadas.size();i++){
                                listaTablasCombinadas.get(i).addNewValues(data);
                            }
                        }               
                        
                        // Error values add no graph point. Non-numeric text other than OF and UF
                        // is dropped by the caught NumberFormatException.
                        for(i=0;i<vals.length;i++){
                            if(vals[i].equals("ERROR")){
                                
                            }else
                            try { 
                                //los valores fuera de rango se grafican en los extremos
                                if(vals[i].equals("OF")||vals[i].equals(" OF "))
                                    datoAGraficar2.get(_index).get(i).add(new Data<Date,Number>(calendar.getTime(),3000));
                                else
                                if(vals[i].equals("UF")||vals[i].equals(" UF "))
                                    datoAGraficar2.get(_index).get(i).add(new Data<Date,Number>(calendar.getTime(),-273));
                                else
                                    datoAGraficar2.get(_index).get(i).add(new Data<Date,Number>(calendar.getTime(),Double.parseDouble(vals[i])));
                            } catch(NumberFormatException e) {

                            }
                        }            
                    }
                }
            }
        }
        
        public DatoListoListener(){
            
        }
        
        /**
         * Called once per received value. It identifies the instrument and address from the
         * reader, formats the value, records it for the display and appends it to the row. At the
         * instrument's last address it hands both on to worker threads.
         */
        public synchronized void onEvento(Event ev){
            // The value, instrument index and address index are taken from the shared port and
            // reader state at the time of the event.
            DatoActual=comunicador.getUltimoDato();
            index=lector.getCurrentIntrument();
            int iAdress=lector.getCurrentAdress();
            // A negative address index means the reader has no current address, and the value is
            // ignored.
            if(iAdress<0){
                return;
            }
            // adressName still holds the previous address here, since it is updated only below. An
            // error skips the display map and the row, so this field is missing from this sweep's
            // row.
            if(DatoActual.equals("ERROR")){
                if(adressName.contains("Estatus")){
                    status=0;
                }
                return;
            }
            // A PROGRAMA type is named directly; every other address gets its name from
            // Direcciones by its configured address.
            if( fileOfConfig.getListConfs().get(index).getArrayTipoValores()[iAdress].equals(DataType.PROGRAMA) ){
                adressName="Programa";
            }else{
                String adress=fileOfConfig.getListConfs().get(index).getAdress().get(iAdress);
                adressName=manejadorAdress.getNameAdress(adress);
            }
            DataInstrumentTypes dt=new DataInstrumentTypes();
            final ConfigInstrument conf=fileOfConfig.getListConfs().get(index);
            if(!DatoActual.equals("ERROR")){
                if(adressName.contains("Estatus")){
                    // The status read here applies to the Valor Medido that follows in the same
                    // sweep. A non-numeric status makes parseInt throw.
                    status=Integer.parseInt(DatoActual);
                }
                if( adressName.contains("Valor Medido") ){
                    if(status==1){
                        DatoActual=" OF ";
                    }
                    if(status==2){
                        DatoActual=" UF ";
                    }
                }
                // A Decimales value is accepted only if it is all digits and at most 4; otherwise
                // the previous count is kept.
                if( adressName.contains("Decimales") && DatoActual.matches("\\d*"))
                    if(Integer.parseInt(DatoActual)<=4)
                    decimalesLeidos=Integer.parseInt(DatoActual);
                // Inserts the decimal point into a measured value with normal status, or into a
                // setpoint. Examples with 1 decimal: "253" becomes "25.3" and "-1234" becomes
                // "-123.4".
                if(((adressName.contains("Valor Medido")&&status==0)||adressName.contains("SetPoint"))&&decimalesLeidos>0){
                    int isNegativo=0;
                    if(DatoActual.startsWith("-")){
                        isNegativo=1;
                        DatoActual=DatoActual.substring(1);
                    }
                    // When there are no more digits than decimals, zeros are padded after "0.".
                    // Example with 3 decimals: "5" becomes "0.005", and "-12" becomes "-0.012".
                    if(decimalesLeidos>=DatoActual.length()){
                        String tmp;
                        if(isNegativo==1){
                            tmp="-0.";
                        }else{
                            tmp="0.";
                        }
                        for(int i=0;i<decimalesLeidos-DatoActual.length();i++){
                            tmp=tmp.concat("0");
                        }
                        DatoActual=tmp.concat(DatoActual);
                    }else{
                        String signo="-";
                        DatoActual=DatoActual.substring(0,DatoActual.length()-decimalesLeidos).concat(".").concat(DatoActual.substring(DatoActual.length()-decimalesLeidos,DatoActual.length()));
                        if(isNegativo==1){
                            DatoActual=signo.concat(DatoActual);
                        }
                    }
                }
            }
            // Keyed by address name, so two addresses with the same name in one sweep keep only
            // the later value.
            dataToShow.put(adressName,DatoActual);

                // Last address of this instrument closes the row, so its value is appended without
                // a trailing ';' and the row is handed over. An alarm goes in only when it is the
                // next stored one, as in the branch below.
                if( lector.getCurrentAdress()==lector.getCantidad()-1 ){
                    // Stored non-alarm values always go in here. An alarm goes in only while alarm
                    // slots remain and isAlarmaCorrecta accepts it. alarmas is not incremented,
                    // since the row is closed at this point anyway.
                    if( conf.getTipoValoresAlmacenar().contains(dt.getDataType(adressName)) && alarmas<=conf.getCantAlarmas()
                            && (dt.getDataType(adressName) != DataType.POTENCIA_ALARMA || alarmas<conf.getCantAlarmas() && conf.isAlarmaCorrecta(adressName, alarmas)) ){
                            if( adressName.contains("Potencia")&&(!DatoActual.equals("ERROR")) ){
                                // Power values are read in tenths and written divided by 10 in
                                // Double.toString form. Example: "455" becomes "45.5", and "1000"
                                // becomes "100.0".
                                double tn=Double.parseDouble(DatoActual)/10.0;
                                String ts=Double.toString(tn);
                                dataToAddFile=dataToAddFile.concat(ts);
                            }else{
                                dataToAddFile=dataToAddFile.concat(DatoActual);
                            }
                    }
                    // The finished row is captured before the field is reset, so the archiver
                    // thread receives exactly this instrument's row.
                    final String tmp=dataToAddFile;
                    hiloArchivador = new Thread(new Archivador(tmp,index));
                    dataToAddFile="";
                    alarmas=0;//si no pusiera esto el contador de alarmas nunca se reiniciara.
                    hiloArchivador.start();
                    //lectura asincronica
                    hiloPresentador = new Thread(new PresentadorAsincronico(index,dataToShow));
                    // Clearing starts the next instrument's map empty; the presenter already holds
                    // its own copy.
                    dataToShow.clear();
                    hiloPresentador.start();

                }else{
                    // For addresses other than the last, only stored types are added. A correct
                    // alarm increments the count first, and a wrong alarm returns without adding
                    // anything.
                    if( conf.getTipoValoresAlmacenar().contains(dt.getDataType(adressName)) && alarmas<=conf.getCantAlarmas() ){
                        if( dt.getDataType(adressName) == DataType.POTENCIA_ALARMA && conf.isAlarmaCorrecta(adressName, alarmas) ){
                            alarmas++;
                        }else
                            if( dt.getDataType(adressName) == DataType.POTENCIA_ALARMA && conf.isAlarmaCorrecta(adressName, alarmas) == false){
                            return;
                        }
                        // If this is the last stored type and every alarm is in, the value ends
                        // the row without ';'. Example: stored [VALOR, SP, POTENCIA_CONTROL] with
                        // no alarms gives "25.3;30.0;45.5". Later, unstored addresses add nothing.
                        if( conf.getTipoValoresAlmacenar().get(conf.getTipoValoresAlmacenar().size()-1) == dt.getDataType(adressName) && alarmas==conf.getCantAlarmas()){
                            if( adressName.contains("Potencia")&&(!DatoActual.equals("ERROR")) ){
                                double tn=Double.parseDouble(DatoActual)/10.0;
                                String ts=Double.toString(tn);
                                dataToAddFile=dataToAddFile.concat(ts);
                            }else{
                                dataToAddFile=dataToAddFile.concat(DatoActual);
                            }
                        }else
                            if( adressName.contains("Potencia")&&(!DatoActual.equals("ERROR")) ){
                                double tn=Double.parseDouble(DatoActual)/10.0;
                                String ts=Double.toString(tn);
                                dataToAddFile=dataToAddFile.concat( ts+";" );
                            }else{
                                dataToAddFile=dataToAddFile.concat( DatoActual+";" );
                            }
                    }
                }               
        }
        /**
         * Hands the last value to the reader through its exchanger, so the reader can continue
         * with the next address; an interrupt is only printed.
         */
        @Override
        public void onFinish(Event ev){
            try {
                lector.getIntercambiador().exchange(DatoActual);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    }
        
    /**
     * Order matters here. Folders and the program list come first, then the port, listener and
     * reader, then the buttons and layout. Last, the last used configuration is loaded, its
     * displays are added on a worker thread while a progress bar shows, and aplicarConfig runs
     * after the join.
     */
    public PanelPrincipal(Stage _primaryStage){        	 

    	primaryStage=_primaryStage;
        barraEstado= new BarraProgreso2("Iniciando...",1000);
    	dataToShow=new HashMap<String,String >();
    	
        // The data folder is relative to the working directory, and rutaConfigFile always ends
        // with "/".
        File dir = new File("DHSOFT4.0");
        dir.mkdirs();
        rutaConfigFile=(dir.getAbsolutePath()+"/");
        
        CsvFile fileProg=new CsvFile(";");
        try {
            // When the program list cannot be opened, a new one is written with rows 0 to 30, each
            // named by its number in column 1; row 0's name is then replaced by "Terminar".
            if(!fileProg.open(rutaConfigFile+"Programas",false)){
                for(int i=0;i<=30;i++){
                    fileProg.write(Integer.toString(i));
                    fileProg.write(Integer.toString(i),i,1);                
                }
                fileProg.write("Terminar",0,1);
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        
        lastFileOfConfUse= new CsvFile(rutaConfigFile+nameLastFileConf, ";", "lini",false);
        
        // The reception event is passed to the port, and dll is registered on it, so every value
        // read ends up in onEvento.
        eventoDatoRecibido = new EventosControl<PanelPrincipal>(this,"Recepcion");
        
        dll = new DatoListoListener();	
        
        comunicador = new ConectorSerial();
        // The first port found is the default. With no ports, puertoSelec stays null and the
        // connect button only reports that there are none.
        if(comunicador.getPuertos()!=null){
            puertoSelec=comunicador.getPuertos()[0];
        }
        comunicador.setEventoRecepcion(eventoDatoRecibido);
        comunicador.addListenerRecepcion(dll);
        menuLecturaEscritura = new MenuLectorEscritor(comunicador);
        
        listOfInstrument = new ArrayList<InstrumentoDigital>();
        listaTablas = new ArrayList<TablaDatos>();
        listaTablasCombinadas = new ArrayList<PanelTablaCombinada>();
        DatoUltimoProg=new  ArrayList<datosPrograma>();
        datoAGraficar2 = new ArrayList<List<List< Data<Date,Number> >>>();
        // The reader starts with the 50 ms default interval; aplicarConfig replaces it from the
        // configuration file.
        lector=new LectorIntrumentos(tiempoMuestreo,comunicador);

        // The scroll area is capped at the screen size minus room for the toolbar and status bar.
        Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();
        containerInstrument = new GridPane();
        containerInstrument.setHgap(5); 
        containerInstrument.setVgap(5);
        containerInstrument.setPadding(new Insets(8, 8, 8, 8));
        ScrollPane sp =new   ScrollPane();
        sp.setContent(containerInstrument);
        sp.setHbarPolicy(ScrollBarPolicy.ALWAYS);
        sp.setVbarPolicy(ScrollBarPolicy.ALWAYS);
        sp.setMaxHeight(screenBounds.getHeight()-250);
        sp.setMaxWidth(screenBounds .getWidth() - 20);
       
        
        final DropShadow shadow = new DropShadow();
        bconect = new Button("Conectar");
        bconect.setGraphic(new ImageView(new Image("/Iconos/power.png",balto,bancho,false,false)));
        bconect.setContentDisplay(ContentDisplay.TOP);
        bconect.setBackground(new Background(new BackgroundFill(Color.rgb(202, 8, 20), CornerRadii.EMPTY, Insets.EMPTY)));
        bconect.setEffect(shadow);
        bconect.setTooltip(new Tooltip("Comenzar"));
        // Toggles the connection. When disconnected it connects asynchronously and reports through
        // a one-shot listener; when connected it stops email, the sweep and the port.
        bconect.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent e) {
                if(puertoSelec==null){
                    Alert alert = new Alert(Alert.AlertType.INFORMATION);
                    alert.setTitle("Informacion");
                    alert.setHeaderText(null);
                    alert.setContentText("No hay Puertos Disponibles");
                    alert.showAndWait();
                    return;
                }
                // Connecting or disconnecting is refused while the read/write menu is open or
                // another action runs, and when the selected port is empty.
                if(menuLecturaEscritura.getIsActivo()!=true && inivision==false && !puertoSelec.isEmpty()){   
                    if( listOfInstrument.isEmpty() ){
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        alert.setTitle("Informacion");
                        alert.setHeaderText(null);
                        alert.setContentText("Primero debe agregar un instrumento");
                        alert.showAndWait();
                        return;
                    }
                    if(comunicador.getIsConectado()==false){
                        // The button turns green before the outcome is known; the failure branch
                        // turns it red again.
                        bconect.setBackground(new Background(new BackgroundFill(Color.rgb(43, 202, 35), CornerRadii.EMPTY, Insets.EMPTY)));
                        bconect.setTooltip(new Tooltip("Detener"));
                                                
                        final PanelProgreso progreso=new PanelProgreso("Conectando ... espere");
                        // The status bar runs for up to 60 s while the connection is attempted.
                        barraEstado.setTime(60000);
                        barraEstado.setTitulo("Conectando...");
                        barraEstado.start();
                        progreso.show();
                        
                        // onEvento reports the outcome. onFinish empties the port's connection
                        // listeners on the FX thread, so each click registers exactly one fresh
                        // listener.
                        comunicador.addListenerConexion(new ChangeEventListener<ConectorSerial>(){ //agregama lo listener despues de finalizar el evento
                            public void onEvento(comun.Event<ConectorSerial> ev) {
                                Platform.runLater(
                                    new Runnable(){
                                        public void run() {
                                            progreso.Terminar();
                                            barraEstado.terminar();
                                        }
                                    }
                                );

                                // On success the sweep starts, and email sending and receiving
                                // start only when enable is "1".
                                if(comunicador.getIsConectado()){
                                    lector.iniciar();
                                    if( configuracionEmail.enable.equals("1") ){
                                        senderEmail.iniciarEnviadorEmail();
                                        recpEmail.iniciarReceptorEmail();
                                    }
                                }else{
                                    Platform.runLater(
                                        new Runnable(){
                                            public void run() {
                                                bconect.setBackground(new Background(new BackgroundFill(Color.rgb(202, 8, 20), CornerRadii.EMPTY, Insets.EMPTY)));
                                                bconect.setTooltip(new Tooltip("Comenzar"));
                                                comunicador.desconectarse();
                                                Alert alert = new Alert(AlertType.INFORMATION);
                                                alert.setTitle("Informacion");
                                                alert.setHeaderText(null);
                                                alert.setContentText("No es posible conectarse al puerto "+puertoSelec+"\n intentelo nuevamente, si no es posible,"+
                                                                        "\nintente con 'Buscar Instrumento' o cambie el puerto manualmente");
                                                alert.showAndWait();                                                    
                                            }
                                        }
                                    );
                                }
                            }

                            @Override
                            public void onFinish(comun.Event<ConectorSerial> ev) {
                                Platform.runLater(
                                    new Runnable(){
                                        public void run() {
                                            comunicador.vaciarListenesDeConexion();
                                        }
                                    }
                                ); 
                            }
                        });

                        // The connection uses the first configured instrument's id, so at least
                        // one configuration must exist; the empty-list check above covers this.
                        if(puertoSelec!=null)
                            comunicador.conectarse2(puertoSelec, fileOfConfig.getListConfs().get(0).getIdInstrument() );
                    }else{
                           // Email threads are stopped before the sweep and the port, so nothing
                           // is sent while disconnecting.
                           senderEmail.detenerEnviadorEmail();
                           recpEmail.detenerReceptorEmail();

                           bconect.setBackground(new Background(new BackgroundFill(Color.rgb(202, 8, 20), CornerRadii.EMPTY, Insets.EMPTY)));
                           bconect.setTooltip(new Tooltip("Comenzar"));
                           lector.stopBarrido();
                           comunicador.desconectarse();
                    }
                }else{
                    // Reached when busy or the port is empty; only the empty-port case produces a
                    // message.
                    if(puertoSelec.isEmpty()){
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        alert.setTitle("Informacion");
                        alert.setHeaderText(null);
                        alert.setContentText("No hay Puertos Disponibles");
                        alert.showAndWait();                                            
                    }
                }
            }
        });
        
        
        Button bConfig = new Button("Config");
        bConfig.setGraphic(new ImageView(new Image("/Iconos/settings-4.png",balto,bancho,false,false)));
        bConfig.setContentDisplay(ContentDisplay.TOP);
        bConfig.setEffect(shadow);
        bConfig.setTooltip(new Tooltip("Configurar"));
        // Opens the general settings (port, sampling, blinking). A port change while connected
        // closes the link first and reconnects on the new port afterwards.
        bConfig.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(ActionEvent arg0) {
                if(menuLecturaEscritura.getIsActivo()==true ||inivision==true)return;
                boolean isAfterConect=false;
                inivision=true;

                PanelConfigGeneral pcg=null; 
                
                // The panel works in hundreds of milliseconds. Example: 500 ms is shown as 5.
                pcg = new PanelConfigGeneral(comunicador.getPuertos(), (int)(tiempoMuestreo/100), puertoSelec, ledsParpadeoEnable);
                pcg.show();
                // Only a different port forces a disconnect; changing sampling or blinking applies
                // without one.
                if(comunicador.getIsConectado()&& !(pcg.getPuertoSelec().equals(comunicador.getCurrentPort())) ){
                    isAfterConect=true;
                    lector.stopBarrido();
                    if(comunicador.getTerminal().getHiloReceptor()!=null){
                        try {
                            comunicador.getTerminal().getHiloReceptor().join(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if(dll.getHiloAchivador()!=null){
                        try {
                            dll.getHiloAchivador().join(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    dataToAddFile="";
                    alarmas=0;

                    comunicador.desconectarse();

                    bconect.setBackground(new Background(new BackgroundFill(Color.rgb(202, 8, 20), CornerRadii.EMPTY, Insets.EMPTY)));
                    bconect.setTooltip(new Tooltip("Comenzar"));

                }
                // Converts back to milliseconds: 5 becomes 500 ms. The file keeps the panel's
                // unit.
                tiempoMuestreo=pcg.getTiempoMuestreo()*100;
                ledsParpadeoEnable=pcg.getIsParpadeoEnable();
                puertoSelec=pcg.getPuertoSelec();	
                fileOfConfig.setTiempoMuestreo(pcg.getTiempoMuestreo());    
                lector.setNewIntervalo(tiempoMuestreo);

                if(isAfterConect){
                        // Reconnection is queued on the FX thread. On failure the button turns red
                        // again and the port is released.
                        Platform.runLater(
                            new Runnable(){
                                public void run() {
                                    if(comunicador.conectarse(puertoSelec, fileOfConfig.getListConfs().get(0).getIdInstrument())){
                                        bconect.setBackground(new Background(new BackgroundFill(Color.rgb(43, 202, 35), CornerRadii.EMPTY, Insets.EMPTY)));
                                        bconect.setTooltip(new Tooltip("Detener"));
                                        lector.iniciar();
                                    }else{
                                        bconect.setBackground(new Background(new BackgroundFill(Color.rgb(202, 8, 20), CornerRadii.EMPTY, Insets.EMPTY)));
                                        bconect.setTooltip(new Tooltip("Comenzar"));
                                        comunicador.desconectarse();
                                    }
                                }
                            }
                        );
                }
                inivision=false;
            }
        });
        
        Button bConfigEmail = new Button("Config Email");
        bConfigEmail.setGraphic(new ImageView(new Image("/Iconos/GMail_icon.png",balto,bancho,false,false)));
        bConfigEmail.setContentDisplay(ContentDisplay.TOP);
        bConfigEmail.setEffect(shadow);
        bConfigEmail.setTooltip(new Tooltip("Configurar Email"));
        // Edits email settings per instrument. The saved result updates the config file, the
        // sender and the receiver, and then starts or stops them as enabled.
        bConfigEmail.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(ActionEvent arg0) {
                if(menuLecturaEscritura.getIsActivo()==true ||inivision==true)return;
                inivision=true;

                // When instruments were added after the email settings were loaded, the settings
                // are widened to the current count before editing.
                if( canstInstActuando >  configuracionEmail.getCantidad() ){
                    configuracionEmail = new ConfEmail( configuracionEmail, canstInstActuando );
                }
                
                PanelConfigEmail pcg=new PanelConfigEmail(configuracionEmail, canstInstActuando);
                pcg.show();
                if(pcg.getIsOk()){
                    ConfEmail newConf=pcg.getNewConf();
                    fileOfConfig.setConfEmail(newConf.email, newConf.pass, newConf.modo, newConf.condicion, newConf.valor, newConf.tiempo,newConf.enable); //actualizar archivo de configuracion
                    senderEmail.actualizarConfEnviadorEmail(newConf); //actualiza el hilo de envio de email
                    recpEmail.actualizarConfReceptorEmail(newConf); //actualiza el hilo de recepcion de email
                    
                    // The change check runs against the previous settings, before
                    // configuracionEmail is replaced.
                    if( newConf.isConfChange(configuracionEmail)  )
                        senderEmail.isConfOk();
                    
                    configuracionEmail=newConf;
            
                    // Unlike aplicarConfig, this starts email whenever it is enabled, whether or
                    // not the port is connected.
                    if( configuracionEmail.enable.equals("1") ){
                        senderEmail.iniciarEnviadorEmail();
                        recpEmail.iniciarReceptorEmail();
                    }
                    else{
                        senderEmail.detenerEnviadorEmail();
                        recpEmail.detenerReceptorEmail();
                    }    

                }
                
                
                inivision=false;
            }
        });
        
        //tabla con otros
        final Button bTablaCombinada = new Button("Tabla Combinada");
        bTablaCombinada.setGraphic(new ImageView(new Image("/Iconos/statistics.png",balto,bancho,false,false)));
        bTablaCombinada.setContentDisplay(ContentDisplay.TOP);
        bTablaCombinada.setEffect(shadow);
        bTablaCombinada.setTooltip(new Tooltip("Tabla Combinada"));
        // A combined table needs at least two displays. Each window opened is kept in
        // listaTablasCombinadas, and from then on receives rows from Archivador.
        bTablaCombinada.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent arg0) {
                    if(menuLecturaEscritura.getIsActivo()==true ||inivision==true){
                        return;
                    }
                    
                    if( canstInstActuando >1 ){
        			PanelTablaCombinada tc = new PanelTablaCombinada(fileOfConfig.getListConfs(),listaTablas,listaTablasCombinadas);
        			listaTablasCombinadas.add(tc);
                    tc.show();
                    }else{
                        Alert alert = new Alert(Alert.AlertType.INFORMATION);
                        alert.setTitle("Informacion");
                        alert.setHeaderText(null);
                        alert.setContentText("Debe haber mas de un instrumento para combinar");
                        alert.showAndWait();                                            
                    }                    
            	
            }
        	
        });
        
        final Button bTabla = new Button("Parametros");
        bTabla.setGraphic(new ImageView(new Image("/Iconos/vertical.png",balto,bancho,false,false)));
        bTabla.setContentDisplay(ContentDisplay.TOP);
        bTabla.setEffect(shadow);
        bTabla.setTooltip(new Tooltip("Tabla"));
                    
        // Opens the register read/write menu. If not connected it connects just for the menu and
        // disconnects after; if connected it pauses the sweep and resumes after.
        bTabla.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent e) {
                if(menuLecturaEscritura.getIsActivo()==true ||inivision==true){
                    return;
                }    
                boolean isAfterConect;
                if(comunicador.getIsConectado()){
                    lector.stopBarrido();
                    isAfterConect=true;
                }else{
                    isAfterConect=false;
                    comunicador.conectarse(puertoSelec);
                }
                    if(comunicador.getTerminal().getHiloReceptor()!=null){
                        try {
                            comunicador.getTerminal().getHiloReceptor().join(2000);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                    }
                    if(dll.getHiloAchivador()!=null){
                        try {
                            dll.getHiloAchivador().join(2000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                    dataToAddFile="";
                    alarmas=0;            
                // The menu is shown with the sweep paused and the partial row cleared, so its own
                // traffic does not reach the row.
                menuLecturaEscritura.Show();
                if(isAfterConect){
                    lector.iniciar();
                }else{
                    comunicador.desconectarse();
                }
            }
        });
        
        Button bOpen = new Button("Abrir");
        bOpen.setGraphic(new ImageView(new Image("/Iconos/folder-6.png",balto,bancho,false,false)));
        bOpen.setContentDisplay(ContentDisplay.TOP);
        bOpen.setEffect(shadow);
        bOpen.setTooltip(new Tooltip("Abrir Configuracion"));
        // Loads an .ini chosen by the user, replacing every display and the configuration. The
        // sweep is paused only if it was running and resumes afterwards.
        bOpen.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(ActionEvent e) {
                if(menuLecturaEscritura.getIsActivo()==true ||inivision==true){
                    return;
                }    
                inivision=true;
                boolean isAfterConect=false;
                if(comunicador.getIsConectado()){
                    if(!lector.isStop()){
                        lector.stopBarrido();
                        isAfterConect=true;
                    } 
                }
                if(comunicador.getTerminal().getHiloReceptor()!=null){
                    try {
                        comunicador.getTerminal().getHiloReceptor().join(2000);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
                if(dll.getHiloAchivador()!=null){
                    try {
                        dll.getHiloAchivador().join(2000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                dataToAddFile="";
                alarmas=0;                
                FileChooser fileChooser = new FileChooser();
                fileChooser.setTitle("Archivos Configuracion");
                fileChooser.setInitialDirectory(new File(rutaConfigFile));
                fileChooser.getExtensionFilters().addAll(
                        new ExtensionFilter("INI", "*.ini"));
                VBox ventana =new VBox();
                NewWin nw= new NewWin("Abrir",ventana);
                
                File file = fileChooser.showOpenDialog(nw);
                if (file != null) {
                        deleteAllInstrumentoDigital();  
                        // The last four characters (".ini") are cut off, since ConfigFile takes
                        // the base path.
                        fileOfConfig=new ConfigFile(file.getAbsolutePath().substring(0,file.getAbsolutePath().length()-4));	
                        List<ConfigInstrument> listOfConfInts = fileOfConfig.getListConfs();  
                        lector.setListOfInstrumentConf(listOfConfInts);
                        // The reader must get the new list and aplicarConfig must run before
                        // displays are re-added, so sampling, email and the reader all refer to
                        // the new file.
                        aplicarConfig();
                        
                        try {
                            if(lastFileOfConfUse.fileExists()==true){
                                    lastFileOfConfUse.deleteLine(0, false);
                            }
                            lastFileOfConfUse.addNewLine(file.getAbsolutePath());
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        
                        for(int i=0;i<listOfConfInts.size();i++){
                            ConfigInstrument conf=listOfConfInts.get(i);
                            // Displays are numbered from canstInstActuando+1, which is 1 after
                            // deleteAllInstrumentoDigital.
                            addInstrumentoDigital( new InstrumentoDigital("Instrumento "+Integer.toString(canstInstActuando+1),conf.getUnidad(),conf.isProgramador()),conf );
                        }						        		
                }
                
                if(isAfterConect){
                    lector.iniciar();
                }
                inivision=false;
            }
        });
            
        Button bSave = new Button("Guardar");
        bSave.setGraphic(new ImageView(new Image("/Iconos/save.png",balto,bancho,false,false)));
        bSave.setContentDisplay(ContentDisplay.TOP);
        bSave.setEffect(shadow);
        bSave.setTooltip(new Tooltip("Guardar Datos"));
        // Copies the data files under a name the user chooses, with the sweep paused during the
        // copy.
        bSave.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(ActionEvent e) {
                if(menuLecturaEscritura.getIsActivo()==true ||inivision==true){
                    return;
                }    
                inivision=true;
                boolean isAfterConect=false;
                if(comunicador.getIsConectado()){
                    if(!lector.isStop()){
                        lector.stopBarrido();
                        isAfterConect=true;
                    } 
                }
                if(comunicador.getTerminal().getHiloReceptor()!=null){
                    try {
                        comunicador.getTerminal().getHiloReceptor().join(2000);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
                if(dll.getHiloAchivador()!=null){
                    try {
                        dll.getHiloAchivador().join(2000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                dataToAddFile="";
                alarmas=0;                
                FileChooser fileChooser = new FileChooser();
                fileChooser.setTitle("Guardar Datos");
                fileChooser.getExtensionFilters().addAll(
                        new ExtensionFilter("CSV", "*.csv"));
                fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
                VBox ventana =new VBox();
                NewWin nw= new NewWin("Salvar",ventana);
                // The window is modal to the primary stage, so the rest of the application cannot
                // be used while choosing the file.
                nw.initOwner(Aplicacion.getPrimaryStage());
                nw.initModality(Modality.APPLICATION_MODAL);
                nw.requestFocus();
                File file = fileChooser.showSaveDialog(nw);
                if (file != null) {
                    // Copies the data files under the chosen name, without its ".csv" if typed.
                    fileOfConfig.copy(file.getAbsolutePath().replaceFirst("(?i)\\.csv$",""));
                }
                
                if(isAfterConect){
                    lector.iniciar();
                }
                inivision=false;
            }
        });	    

        Button bSaveConf = new Button("Save Config");
        bSaveConf.setGraphic(new ImageView(new Image("/Iconos/diskette.png",balto,bancho,false,false)));
        bSaveConf.setContentDisplay(ContentDisplay.TOP);
        bSaveConf.setEffect(shadow);
        bSaveConf.setTooltip(new Tooltip("Guardar Configuracion"));
        // Saves the configuration under a new name and records it as the last used, with the sweep
        // paused meanwhile.
        bSaveConf.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(ActionEvent e) {
                if(menuLecturaEscritura.getIsActivo()==true ||inivision==true){
                    return;
                }    
                inivision=true;
                boolean isAfterConect=false;
                if(comunicador.getIsConectado()){
                    if(!lector.isStop()){
                        lector.stopBarrido();
                        isAfterConect=true;
                    } 
                }
                if(comunicador.getTerminal().getHiloReceptor()!=null){
                    try {
                        comunicador.getTerminal().getHiloReceptor().join(2000);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
                if(dll.getHiloAchivador()!=null){
                    try {
                        dll.getHiloAchivador().join(2000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                dataToAddFile="";
                alarmas=0;
                FileChooser fileChooser = new FileChooser();
                fileChooser.setTitle("Guardar Configuracion");
                fileChooser.getExtensionFilters().addAll(
                        new ExtensionFilter("INI", "*.ini"));                    
                fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
                VBox ventana =new VBox();
                NewWin nw= new NewWin("Salvar",ventana);
                nw.initOwner(Aplicacion.getPrimaryStage());
                nw.initModality(Modality.APPLICATION_MODAL);
                nw.requestFocus();
                File file = fileChooser.showSaveDialog(nw);
                if (file != null) {
                        // Saves the configuration under the chosen name without ".ini" and records
                        // that path, with ".ini", as the last used one.
                        String rutaIni=file.getAbsolutePath().replaceFirst("\\.ini$","");
                        fileOfConfig.copyConfigFile(rutaIni);
                        
                        try {
                            if(lastFileOfConfUse.fileExists()==true){
                                    lastFileOfConfUse.deleteLine(0, false);
                            }
                            lastFileOfConfUse.addNewLine(rutaIni+".ini");	
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                }
                
                if(isAfterConect){
                    lector.iniciar();
                }
                inivision=false;
            }
        });            
        
        Button bnewFile = new Button("New Config");
        bnewFile.setGraphic(new ImageView(new Image("/Iconos/file-1.png",balto,bancho,false,false)));
        bnewFile.setContentDisplay(ContentDisplay.TOP);
        bnewFile.setEffect(shadow);
        bnewFile.setTooltip(new Tooltip("Archivo de Configuracion Nuevo"));
        // Creates an empty configuration under rutaConfigFile with a typed name and makes it
        // current; the name is used as typed, with no check.
        bnewFile.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(ActionEvent e) {
                if(menuLecturaEscritura.getIsActivo()==true ||inivision==true){
                    return;
                }
                inivision=true;
                boolean isAfterConect=false;

                if(comunicador.getIsConectado()){
                        if(!lector.isStop()){
                                lector.stopBarrido();
                                isAfterConect=true;
                        } 
                }
                if(comunicador.getTerminal().getHiloReceptor()!=null){
                    try {
                        comunicador.getTerminal().getHiloReceptor().join(2000);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
                if(dll.getHiloAchivador()!=null){
                    try {
                        dll.getHiloAchivador().join(2000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                dataToAddFile="";
                alarmas=0;

                    TextInputDialog dialog = new TextInputDialog("");
                    dialog.setTitle("Nuevo");
                    dialog.setHeaderText("Archivo Nuevo");
                    dialog.setContentText("Nombre:");

                    Optional<String> result = dialog.showAndWait();
                    if (result.isPresent()){
                        System.out.println("Archivo: " + result.get() + " creado exitosamente!!");
                        // Displays are cleared only with the new file; Cancel keeps the loaded
                        // configuration on screen.
                        deleteAllInstrumentoDigital();
                        // The new file is at rutaConfigFile, not in the chosen folder of the other
                        // dialogs, and its path plus ".ini" becomes the last used one.
                        fileOfConfig=new ConfigFile(rutaConfigFile + result.get() );
                        lector.setListOfInstrumentConf(fileOfConfig.getListConfs());
                        aplicarConfig();
                        try {
                            if(lastFileOfConfUse.fileExists()==true){
                                    lastFileOfConfUse.deleteLine(0, false);
                            }
                            lastFileOfConfUse.addNewLine(rutaConfigFile + result.get() + ".ini");	
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                
                if(isAfterConect){
                    lector.iniciar();
                }
                inivision=false;
            }
        });
            
        Button bnew = new Button("Nuevo");
        bnew.setGraphic(new ImageView(new Image("/Iconos/add-3.png",balto,bancho,false,false)));
        bnew.setContentDisplay(ContentDisplay.TOP);
        bnew.setEffect(shadow);
        bnew.setTooltip(new Tooltip("Nuevo Instrumrnto"));
        // Adds a controller (1, 2 or 4 channels), a VF or a programmer. Each channel gets a config
        // entry, a display, colours and stored values. The sweep is stopped unconditionally and
        // restarted only if connected.
        bnew.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(ActionEvent e) {
                if(menuLecturaEscritura.getIsActivo()==true ||inivision==true){
                    return;
                }    
                lector.stopBarrido();
                if(comunicador.getTerminal().getHiloReceptor()!=null){
                    try {
                        comunicador.getTerminal().getHiloReceptor().join(2000);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
                if(dll.getHiloAchivador()!=null){
                    try {
                        dll.getHiloAchivador().join(2000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                dataToAddFile="";
                alarmas=0;
                
                String CantCanales="1";
                List<String> choices = new ArrayList<String>();
                choices.add("Controlador");
                choices.add("VF");
                choices.add("Programador");

                ChoiceDialog<String> dialog = new ChoiceDialog<String>("Controlador", choices);
                dialog.setTitle("Seleccione el tipo");
                dialog.setContentText("Tipo:");

                Optional<String> result = dialog.showAndWait();
                if (result.isPresent()){
                    if(result.get().equals("Controlador")){
                            List<String> choices2 = new ArrayList<String>();      
                            choices2.add("1");
                            choices2.add("2");
                            choices2.add("4");
                            ChoiceDialog<String> dialog2 = new ChoiceDialog<String>("1", choices2);
                            dialog2.setTitle("Cantidad de canales");
                            dialog2.setContentText("Canales:");
                            Optional<String> result2 = dialog2.showAndWait();
                            if (result2.isPresent()){
                                CantCanales=result2.get();
                            }else{
                                if(comunicador.getIsConectado()){	
                                    lector.iniciar();
                                }
                                return;
                            }
                    }
                    
                    // The first instrument added with no file loaded creates a configuration named
                    // Default.
                    if( fileOfConfig==null ){
                        fileOfConfig=new ConfigFile("Default");
                    }
                    // Channels share one id, taken from the count before the loop, and get channel
                    // numbers 1 to n. Example: two displays present and four channels chosen give
                    // displays 3 to 6, all with id 3, channels 1 to 4, data names _datos_3 to
                    // _datos_6.
                    int canales=Integer.parseInt(CantCanales);
                    if(canales>1){
                            int id=canstInstActuando+1;
                            for(int i=0;i<canales;i++){
                                fileOfConfig.newConfAdd("_datos_"+Integer.toString(canstInstActuando+1), id, i+1, instParam, instParamSaveInit);
                                    InstrumentoDigital instrument = new InstrumentoDigital( "Instrumento "+Integer.toString(canstInstActuando+1),"°C",false);
                                    addInstrumentoDigital( instrument );
                                    // Colours and stored values are indexed by
                                    // canstInstActuando, the new instrument's 1-based number.
                                    fileOfConfig.setColores(coloresinstParamSaveInit,canstInstActuando);
                            fileOfConfig.setValoresAlmacenar(canstInstActuando);
                            }

                    }else{
                            // A single-channel controller uses the plain read list, with id equal
                            // to its display number and channel 1.
                            if(result.get().equals("Controlador")){
                                    fileOfConfig.newConfAdd("_datos_"+Integer.toString(canstInstActuando+1),canstInstActuando+1,1,instParam,instParamSaveInit);
                                    InstrumentoDigital instrument = new InstrumentoDigital( "Instrumento "+Integer.toString(canstInstActuando+1),"°C",false);
                                    addInstrumentoDigital( instrument );
                                    fileOfConfig.setColores(coloresinstParamSaveInit,canstInstActuando);
                                    fileOfConfig.setValoresAlmacenar(canstInstActuando);
                            }else{
                                    fileOfConfig.newConfAdd("_datos_"+Integer.toString(canstInstActuando+1),canstInstActuando+1,1,instParamProg,instParamSaveInitProg); //VF o Programador de temperatura
                                    // The entry just added is the last in the list. Its programmer
                                    // type is set both in memory and in the file.
                                    ConfigInstrument conf=fileOfConfig.getListConfs().get(fileOfConfig.getListConfs().size()-1);
                                    conf.setProgamador(result.get());
                                    fileOfConfig.setNewProgramador(canstInstActuando+1, result.get());
                                    
                                    InstrumentoDigital instrument = new InstrumentoDigital( "Instrumento "+Integer.toString(canstInstActuando+1),"°C",true );
                                    addInstrumentoDigital( instrument );
                                    fileOfConfig.setColores(coloresinstParamSaveInit,canstInstActuando);
                                    fileOfConfig.setValoresAlmacenar(canstInstActuando);
                            }
                    }
                }else{
                    if(comunicador.getIsConectado()){	
                            lector.iniciar();
                    }
                    return;
                }
                if(comunicador.getIsConectado()){	
                        lector.iniciar();
                }
            }
        });
        
        Button bdelete = new Button("Eliminar");
        // Removes the last instrument. Its display and lists are removed before the question; the
        // answer only chooses whether its data goes too.
        bdelete.setGraphic(new ImageView(new Image("/Iconos/close.png",balto,bancho,false,false)));
        bdelete.setContentDisplay(ContentDisplay.TOP);
        bdelete.setEffect(shadow);
        bdelete.setTooltip(new Tooltip("Eliminar Instrumento"));
        bdelete.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(ActionEvent e) {
                if(menuLecturaEscritura.getIsActivo()==true ||inivision==true){
                    return;
                }    
                lector.stopBarrido();
                if(comunicador.getTerminal().getHiloReceptor()!=null){
                    try {
                        comunicador.getTerminal().getHiloReceptor().join(2000);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
                if(dll.getHiloAchivador()!=null){
                    try {
                        dll.getHiloAchivador().join(2000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                dataToAddFile="";
                alarmas=0;
                deleteInstrumentoDigital();
                Alert alert = new Alert(AlertType.CONFIRMATION);
                alert.setTitle("Eliminar datos");
                alert.setContentText("Desea Eliminar los datos");
                Optional<ButtonType> result = alert.showAndWait();
                // OK passes true to deleteLastOne and any other answer passes false; the
                // configuration entry is removed in both cases.
                if (result.get() == ButtonType.OK){
                    fileOfConfig.deleteLastOne(true);
                } else {
                    fileOfConfig.deleteLastOne(false);
                }
                if(comunicador.getIsConectado()){	
                    lector.iniciar();
                }                    
            }
        });
        
        Button bgrafico = new Button("Graficar");
        bgrafico.setGraphic(new ImageView(new Image("/Iconos/statistics.png",balto,bancho,false,false)));
        bgrafico.setContentDisplay(ContentDisplay.TOP);
        bgrafico.setEffect(shadow);
        bgrafico.setTooltip(new Tooltip("Historicos"));
        // Opens the history graphs for all instruments with the sweep stopped, and restarts it
        // when the window returns.
        bgrafico.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(ActionEvent e) {
                if(menuLecturaEscritura.getIsActivo()==true ||inivision==true){
                    return;
                }
                inivision=true;
                
                lector.stopBarrido();
                if(comunicador.getTerminal().getHiloReceptor()!=null){
                    try {
                        comunicador.getTerminal().getHiloReceptor().join(2000);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
                if(dll.getHiloAchivador()!=null){
                    try {
                        dll.getHiloAchivador().join(2000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                dataToAddFile="";
                alarmas=0;
                
                barraEstado.setTitulo("Graficando...");
                PanelHistoricos ph=new PanelHistoricos(fileOfConfig,barraEstado);
                ph.show();
                if(comunicador.getIsConectado()){	
                    lector.iniciar();	
                }	
                inivision=false;
            }
        });	
        
        Button bscan = new Button("Buscar");
        bscan.setGraphic(new ImageView(new Image("/Iconos/cloud-computing-4.png",balto,bancho,false,false)));
        bscan.setContentDisplay(ContentDisplay.TOP);
        bscan.setEffect(shadow);
        bscan.setTooltip(new Tooltip("Buscar"));
        // Scans the ports for instruments. A live connection is closed first, and the first port
        // where one is found becomes puertoSelec.
        bscan.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(ActionEvent e) {
                if(menuLecturaEscritura.getIsActivo()==true ||inivision==true){
                    return;
                }       	
                inivision=true; 
                if(comunicador.getIsConectado()){
                	bconect.setBackground(new Background(new BackgroundFill(Color.rgb(202, 8, 20), CornerRadii.EMPTY, Insets.EMPTY)));
                	bconect.setTooltip(new Tooltip("Comenzar"));
                    lector.stopBarrido();
                    comunicador.desconectarse();
                    try {
                        // Waits two seconds on the FX thread after disconnecting, before the scan
                        // opens the ports.
                        Thread.sleep(2000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                final PanelProgreso progreso=new PanelProgreso("Buscando ... espere");
                // The status bar allows 60 s per available port.
                barraEstado.setTime(comunicador.getPuertos().length*60000);
                barraEstado.setTitulo("Buscando...");
                barraEstado.start();
                // The listener is registered before buscar() starts, so the end of the scan cannot
                // be missed.
                comunicador.addListenerFinalBusqueda(new ChangeEventListener<ChekDhacelConect>(){

                    @Override
                    public void onEvento(Event<ChekDhacelConect> ev) {
                        Platform.runLater(
                            new Runnable(){
                                public void run() {
                                    progreso.Terminar();
                                    barraEstado.terminar();
                                    // The end event comes before the search has handed on its results.
                                    comunicador.waitBusquedaFinish();
                                    String[] s =comunicador.getPuertosConEquipos();

                                    if( s != null ){
                                            puertoSelec=s[0];
                                            String tmp="";
                                            for(int i=0;i<s.length;i++){
                                                tmp=tmp.concat(s[i]+" ");
                                            }
                                            Alert alert = new Alert(AlertType.INFORMATION);
                                            alert.setTitle("Informacion");
                                            alert.setHeaderText(null);
                                            alert.setContentText("Se encontro equipos en "+tmp);
                                            alert.showAndWait();
                                    }else{
                                        Alert alert = new Alert(AlertType.INFORMATION);
                                        alert.setTitle("Informacion");
                                        alert.setHeaderText(null);
                                        alert.setContentText("No se encontraron equipos!\nrevizar el cableado y la configuracion de los instrumentos");
                                        alert.showAndWait(); 
                                    }

                                }
                            }
                        );
                    }
                    @Override
                    public void onFinish(Event<ChekDhacelConect> ev) {

                    }
                });
                comunicador.buscar();
                progreso.show();
                // inivision is cleared straight away; the scan goes on in the background while
                // other buttons work again.
                inivision=false; 
            }
        });
        
        Button cProg = new Button("Cargar Prg");
        cProg.setGraphic(new ImageView(new Image("/Iconos/presentation.png",balto,bancho,false,false)));
        cProg.setContentDisplay(ContentDisplay.TOP);
        cProg.setEffect(shadow);
        cProg.setTooltip(new Tooltip("Cargar Programa"));
        // Opens the program editor for one instrument; a connection is required. Receiver and
        // archiver joins wait up to 4 s here, rather than 2 s.
        cProg.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(ActionEvent e) { 
            if(menuLecturaEscritura.getIsActivo()==true ||inivision==true){
                return;
            }
            if( !comunicador.getIsConectado() ){
                Alert alert = new Alert(AlertType.INFORMATION);
                alert.setTitle("Informacion");
                alert.setHeaderText(null);
                alert.setContentText("Primero debe conectarse con el/los instrumentos");
                alert.showAndWait();
                return;
            }            	    
            inivision=true;
            lector.stopBarrido();
            if(comunicador.getTerminal().getHiloReceptor()!=null){
                try {
                    comunicador.getTerminal().getHiloReceptor().join(4000);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
            if(dll.getHiloAchivador()!=null){
                try {
                    dll.getHiloAchivador().join(4000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            dataToAddFile="";
            alarmas=0;                                      
            
            String inst="";
            List<String> choices2 = new ArrayList<String>();
            for(int i=0; i<listOfInstrument.size(); i++){
                choices2.add(listOfInstrument.get(i).getTitulo());
            }

            ChoiceDialog<String> dialog2 = new ChoiceDialog<String>( listOfInstrument.get(0).getTitulo(), choices2);
            dialog2.setTitle("Instrumento a Cargar");
            dialog2.setContentText("Instrumento:");

            Optional<String> result2 = dialog2.showAndWait();
            if (result2.isPresent()){
                inst=result2.get();
                // Instruments are chosen by display title; identical titles resolve to the first.
                int index=choices2.indexOf(inst);
                if(index >= 0){
                    ConfigInstrument conf=fileOfConfig.getListConfs().get(index);
                    MenuNewPrograma menuCargador = new MenuNewPrograma(comunicador, conf);
                    menuCargador.show();
                }
            	if(comunicador.getIsConectado()){	
                    lector.iniciar();
            	}
            	inivision=false;                
            }else{
		if(comunicador.getIsConectado()){	
                    lector.iniciar();
		}
		inivision=false;                    
            }
            }
        });	
       
        executeProg= new Button("Ejecutar Prg");
        executeProg.setGraphic(new ImageView(new Image("/Iconos/right-arrow.png",balto,bancho,false,false)));
        executeProg.setContentDisplay(ContentDisplay.TOP);
        executeProg.setEffect(shadow);
        executeProg.setTooltip(new Tooltip("Ejecutar Programa"));
        // Starts a stored program on a VF or programmer instrument by writing its row number to
        // the Programa address. If the write fails, 0 is written instead.
        executeProg.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(ActionEvent e) { 
		if(menuLecturaEscritura.getIsActivo()==true ||inivision==true){
                    return;
		}
		if( !comunicador.getIsConectado() ){
                    Alert alert = new Alert(AlertType.INFORMATION);
                    alert.setTitle("Informacion");
                    alert.setHeaderText(null);
                    alert.setContentText("Primero debe conectarse con el/los instrumentos");
                    alert.showAndWait(); 
                    return;
		}    	    
		inivision=true;
		lector.stopBarrido();
		if(comunicador.getTerminal().getHiloReceptor()!=null){
                    try {
                        comunicador.getTerminal().getHiloReceptor().join(4000);
                    } catch (InterruptedException e2) {
                            e2.printStackTrace();
                    }
                }
		if(dll.getHiloAchivador()!=null){
                    try {
                        dll.getHiloAchivador().join(4000);
                    } catch (InterruptedException e1) {
                            e1.printStackTrace();
                    }
                }
		dataToAddFile="";
		alarmas=0;                                      
                
                int largo=0;
                String inst="";
                List<String> choices2 = new ArrayList<String>();
                for(int i=0; i<listOfInstrument.size(); i++){
                    choices2.add(listOfInstrument.get(i).getTitulo());
                }
                ChoiceDialog<String> dialog2 = new ChoiceDialog<String>( listOfInstrument.get(0).getTitulo(), choices2);
                dialog2.setTitle("Instrumento a Cargar");
                dialog2.setHeaderText(null);
                dialog2.setContentText("Instrumento:");

                Optional<String> result2 = dialog2.showAndWait();
                if (result2.isPresent()){
                    inst=result2.get();
                    int index=choices2.indexOf(inst);
                    if(index >= 0){
                        ConfigInstrument conf=fileOfConfig.getListConfs().get(index);
                        // Plain controllers ("no") cannot run programs. The error returns after
                        // restarting the sweep and clearing inivision.
                        if( conf.getProgamador().equals("no") ){
                            Alert alert = new Alert(AlertType.ERROR);
                            alert.setTitle("Error");
                            alert.setHeaderText(null);
                            alert.setContentText("Error, debe seleccionar un Instrumento VF o programador");
                            alert.show();
                            if(comunicador.getIsConectado()){	
                                lector.iniciar();
                            }
                            inivision=false;
                            return;                        
                        }
                        
                        Direcciones manejadorAdress = new Direcciones();	
                        List<String> adress = new ArrayList<String>();
                        List<String> value = new ArrayList<String>();   
                        adress.add(manejadorAdress.getAdress("Programa"));

                        List<String> choicesp = new ArrayList<String>();
                        String ruta = rutaConfigFile;
                        CsvFile file=new CsvFile(";");
                        try {
                            if(file.open(ruta+"Programas")){
                                // VF offers the first 31 program rows and other programmers the
                                // first 11, never more than the file holds.
                                if(conf.getProgamador().equals("VF")){
                                    largo=31;
                                }else{
                                    largo=11;
                                }
                                for(int i=0; i<largo && i<file.getCantLine(); i++){
                                    choicesp.add(file.read( i,1) );
                                }
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        // Row 1 is preselected, so the default is not row 0, which is "Terminar"
                        // when the constructor created the file.
                        ChoiceDialog<String> dialogp = new ChoiceDialog<String>( choicesp.get(1), choicesp);
                        dialogp.setTitle("Seleccione el programa");
                        dialogp.setHeaderText(null);
                        dialogp.setContentText("Programa:");

                        Optional<String> resultp = dialogp.showAndWait();
                                if(resultp.isPresent()){
                                    // The value sent is the chosen row's position. Example: the
                                    // third row sends "2". Identical names resolve to the first.
                                    value.add( Integer.toString( choicesp.indexOf(resultp.get()) ) );
                                }else{
                                    if(comunicador.getIsConectado()){
                                        lector.iniciar();
                                    }
                                    inivision=false;
                                    return;					
                                }

                            CargadorInstrumentos ci=new CargadorInstrumentos(comunicador, conf, adress, value);
                            // On success the table and graph are cleared, so they show only the
                            // new program's run.
                            if(ci.getIsCargaOk()){
                                listaTablas.get(index).vaciar();
                                datoAGraficar2.get(index).clear();
                                conf.setPrgRun(true);
                                Alert alert = new Alert(AlertType.INFORMATION);
                                alert.setTitle("Informacion");
                                alert.setHeaderText(null);					
                                alert.setContentText("Operacion exitosa!");
                                alert.show();
                            }else{
                                // On failure, 0 is written to the Programa address and an error is
                                // shown.
                                value.clear();
                                value.add("0");
                                new CargadorInstrumentos(comunicador, conf, adress, value);
                                Alert alert = new Alert(AlertType.ERROR);
                                alert.setTitle("Error");
                                alert.setHeaderText(null);					
                                alert.setContentText("Error al cargar al instrumento\nIntentelo nuevamente");
                                alert.show();                     
                            }	

                    }
                    if(comunicador.getIsConectado()){	
                        lector.iniciar();
                    }
                    inivision=false;

                }else{
                    if(comunicador.getIsConectado()){	
                        lector.iniciar();
                    }
                    inivision=false;	
                }

            }
        });	
        
        terminarProg= new Button("Terminar Prg");
        terminarProg.setGraphic(new ImageView(new Image("/Iconos/undo.png",balto,bancho,false,false)));
        terminarProg.setContentDisplay(ContentDisplay.TOP);
        terminarProg.setEffect(shadow);
        terminarProg.setTooltip(new Tooltip("Terminar Programa"));
        // Ends a running program. The table is first saved to a dated file in the configuration's
        // program folder, then 0 is written to the Programa address, and on success the table and
        // graph are cleared.
        terminarProg.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(ActionEvent e) { 
		if(menuLecturaEscritura.getIsActivo()==true ||inivision==true){
                    return;
		}
		if( !comunicador.getIsConectado() ){
                    Alert alert = new Alert(AlertType.INFORMATION);
                    alert.setTitle("Informacion");
                    alert.setHeaderText(null);
                    alert.setContentText("Primero debe conectarse con el/los instrumentos");
                    alert.showAndWait(); 
                    return;
		}    	    
		inivision=true;
		lector.stopBarrido();
		if(comunicador.getTerminal().getHiloReceptor()!=null){
                    try {
                        comunicador.getTerminal().getHiloReceptor().join(4000);
                    } catch (InterruptedException e2) {
                            e2.printStackTrace();
                    }
                }
		if(dll.getHiloAchivador()!=null){
                    try {
                        dll.getHiloAchivador().join(4000);
                    } catch (InterruptedException e1) {
                            e1.printStackTrace();
                    }
                }
		dataToAddFile="";
		alarmas=0;                                      
                
                String inst="";
                List<String> choices2 = new ArrayList<String>();
                for(int i=0; i<listOfInstrument.size(); i++){
                    choices2.add(listOfInstrument.get(i).getTitulo());
                }
                ChoiceDialog<String> dialog2 = new ChoiceDialog<String>( listOfInstrument.get(0).getTitulo(), choices2);
                dialog2.setTitle("Instrumento a Cargar");
                dialog2.setHeaderText(null);
                dialog2.setContentText("Instrumento:");

                Optional<String> result2 = dialog2.showAndWait();
                if (result2.isPresent()){
                    inst=result2.get();
                    int index=choices2.indexOf(inst);
                    if(index >= 0){
                        ConfigInstrument conf=fileOfConfig.getListConfs().get(index);
                        if( conf.getProgamador().equals("no") ){
                            Alert alert = new Alert(AlertType.ERROR);
                            alert.setTitle("Error");
                            alert.setHeaderText(null);
                            alert.setContentText("Error, debe seleccionar un Instrumento VF o programador");
                            alert.show();
                            if(comunicador.getIsConectado()){	
                                lector.iniciar();
                            }
                            inivision=false;
                            return;                        
                        }
                        // Names follow "Prog-<dd-MM-yy>_N" with the first free N from 1. Example:
                        // if "_1" exists, the table is saved as "_2".
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy"); 
                        final Calendar calendar = new GregorianCalendar();
                        String fecha = sdf.format(calendar.getTime());
                        String rutafp=conf.getRutaFileProgExecute();
                        CsvFile fileTabla=new CsvFile( ";");
                        String name=rutafp.concat("Prog-"+fecha+"_");
                        int ind=0;
                        do{
                            ind++;
                        }while(fileTabla.fileExists(name.concat(Integer.toString(ind))));
                        fileTabla.setName(name.concat(Integer.toString(ind)));
                        try {
                            fileTabla.open(name.concat(Integer.toString(ind)));
                        } catch (IOException e2) {
                            e2.printStackTrace();
                            // If the file cannot be opened, the handler returns with the sweep
                            // stopped and inivision still set.
                            return;
                        }
                        String Encabezado="";
                        TablaDatos tabla=listaTablas.get(index);

                        // The header is the table's column names joined with ';', with no trailing
                        // separator; each row is built the same way below.
                        for (int i=0;i < tabla.getNameColum().length ; i++) {
                            if(i==tabla.getNameColum().length-1){
                                Encabezado = Encabezado.concat( tabla.getNameColum()[i] );
                            }else{
                                Encabezado = Encabezado.concat( tabla.getNameColum()[i]+";" );
                            }
                        }
                        try {
                            fileTabla.addNewLine(Encabezado);
                        }catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        for (int i=0; i<tabla.getSize() ;i++ ) {
                            String text="";
                            for (int j=0;j < tabla.getNameColum().length ; j++) {
                                if(j==tabla.getNameColum().length-1){
                                    text = text.concat(tabla.getDatoTabla(i).getString(j));
                                }else{
                                    text= text.concat( tabla.getDatoTabla(i).getString(j)+";" );
                                }																
                            }
                            try {
                                fileTabla.addNewLine(text);
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        fileTabla.colseFile();

                        Direcciones manejadorAdress = new Direcciones();
                        List<String> adress = new ArrayList<String>();
                        List<String> value = new ArrayList<String>();   
                        adress.add(manejadorAdress.getAdress("Programa"));
                        value.add("0");

                        CargadorInstrumentos ci=new CargadorInstrumentos(comunicador, conf, adress, value);
                        if(ci.getIsCargaOk()){
                            listaTablas.get(index).vaciar();
                            datoAGraficar2.get(index).clear();
                            conf.setPrgRun(false);
                            Alert alert = new Alert(AlertType.INFORMATION);
                            alert.setTitle("Informacion");
                            alert.setHeaderText(null);					
                            alert.setContentText("Operacion exitosa!");
                            alert.show();
                        }else{
                                Alert alert = new Alert(AlertType.ERROR);
                                alert.setTitle("Error");
                                alert.setHeaderText(null);					
                                alert.setContentText("Error al cargar al instrumento\nIntentelo nuevamente");
                                alert.show();	
                        }	

                    }
                    if(comunicador.getIsConectado()){	
                        lector.iniciar();
                    }
                    inivision=false;

                }else{
                    if(comunicador.getIsConectado()){	
                        lector.iniciar();
                    }
                    inivision=false;	
                }

            }
        });	     
        
        Button bOpenTableValues = new Button("Abrir Tabla");
        bOpenTableValues.setGraphic(new ImageView(new Image("/Iconos/folder-6.png",balto,bancho,false,false)));
        bOpenTableValues.setContentDisplay(ContentDisplay.TOP);
        bOpenTableValues.setEffect(shadow);
        bOpenTableValues.setTooltip(new Tooltip("Abrir Configuracion"));
        // Loads an external CSV into a table on a background thread. When loading finishes, a
        // window with the table and a Graficar button opens on the FX thread.
        bOpenTableValues.setOnAction(new EventHandler<ActionEvent>(){
            public void handle(ActionEvent e) {
                if(menuLecturaEscritura.getIsActivo()==true ||inivision==true){
                    return;
                }    
                inivision=true;
                boolean isAfterConect=false;

                FileChooser fileChooser = new FileChooser();
                fileChooser.setTitle("Archivos de Datos");
                fileChooser.getExtensionFilters().addAll(
                        new ExtensionFilter("CSV", "*.csv"));
                VBox ventana =new VBox();
                NewWin nw= new NewWin("Abrir",ventana);
                
                File file = fileChooser.showOpenDialog(nw);
                if (file != null) {
                    GraficadorTablaDatos gtd=new GraficadorTablaDatos(file);
                    gtd.addListener( new ChangeEventListener<GraficadorTablaDatos>(){
                        public void onEvento(Event<GraficadorTablaDatos> ev) {

                            Platform.runLater(
                            new Runnable(){
                                public void run() {
                                    final GraficadorTablaDatos tmp=ev.getSource();
                                    VBox ventana =new VBox();
                                    // The window is at least 130 px per column.
                                    ventana.setMinWidth(tmp.getTabla().getCantColumns()*130);
                                    ventana.setPadding(new Insets(2,2,2,2));

                                    final DropShadow shadow = new DropShadow();
                                    Button bGrafic = new Button("Graficar");
                                    bGrafic.setEffect(shadow);
                                    bGrafic.setMinHeight(balto);
                                    bGrafic.setOnAction(new EventHandler<ActionEvent>(){
                                        public void handle(ActionEvent arg0) {
                                            Platform.runLater(
                                                    new Runnable(){
                                                        public void run() {
                                                            // The graph is opened with no instrument
                                                            // configuration and number "0", for data that
                                                            // belongs to no configured instrument.
                                                            PanelGraficoInstrument pg=new PanelGraficoInstrument(fileOfConfig, null , "0" , tmp.getGrafico() ,tmp.getTabla(),true);
                                                            pg.show();
                                                        }
                                                    }
                                            );	
                                        }
                                    });

                                    HBox BotonesBox=new HBox();
                                    BotonesBox.setPadding(new Insets(15, 2, 2, 2));
                                    BotonesBox.setSpacing(5);
                                    BotonesBox.setAlignment(Pos.CENTER);
                                    BotonesBox.getChildren().addAll(bGrafic);

                                    ventana.getChildren().addAll(tmp.getTabla(),BotonesBox);
                                    NewWin nw= new NewWin("Tabla De Datos Externos ",ventana);
                                    nw.setResizable(false);
                                    nw.showAndWait();

                                }
                            });


                        } 
                        public void onFinish(Event<GraficadorTablaDatos> ev) {

                        }
                    });

                    Thread hilo = new Thread(gtd);
                    hilo.start();	
                }                    
                

                
                // inivision is cleared while the file may still be loading, so the table window
                // can appear after other actions have started.
                inivision=false;
            }
        });
        
        HBox boxBotones=new HBox();
        boxBotones.setPadding(new Insets(8, 8, 8, 8));
        boxBotones.setSpacing(5);        
        boxBotones.setAlignment(Pos.CENTER);

        Label label1 = new Label("Instrumentos");
        label1.setFont(Font.font("Arial", 15));
        label1.setAlignment(Pos.CENTER);
        HBox boxLabel1=new HBox();
        boxLabel1.setAlignment(Pos.CENTER);
        boxLabel1.setStyle("-fx-background-color: #c9c9c9;-fx-border-color: #000000;-fx-border-width: 1px;");
        boxLabel1.getChildren().add(label1);


        Label label2 = new Label("Configuraciones");
        label2.setFont(Font.font("Arial", 15));
        label2.setAlignment(Pos.CENTER);
        HBox boxLabel2=new HBox();
        boxLabel2.setAlignment(Pos.CENTER);
        boxLabel2.setStyle("-fx-background-color: #c9c9c9;-fx-border-color: #000000;-fx-border-width: 1px;");
        boxLabel2.getChildren().add(label2);

        VBox instrbox=new VBox();
        instrbox.setSpacing(5);        
        HBox boxBotInt=new HBox();
        boxBotInt.setSpacing(5);
        // Instrument actions form the right group and configuration and connection actions the
        // left, with a vertical separator between the groups.
        boxBotInt.getChildren().addAll(bTablaCombinada,bgrafico,bTabla,executeProg,terminarProg,cProg,bnew,bdelete,bOpenTableValues);
        instrbox.getChildren().addAll(boxLabel1,boxBotInt);

        VBox confbox=new VBox();
        confbox.setSpacing(5);        
        HBox boxBotconf=new HBox();
        boxBotconf.setSpacing(5);
        boxBotconf.getChildren().addAll(bconect,bscan,bConfig,bConfigEmail,bOpen,bSave,bSaveConf,bnewFile);
        confbox.getChildren().addAll(boxLabel2,boxBotconf);

        Separator separatorVer=new Separator();
        separatorVer.setOrientation(Orientation.VERTICAL);
        


        boxBotones.getChildren().addAll(confbox,separatorVer,instrbox);
        
        contenedor=new VBox();
        contenedor.setPadding(new Insets(0,0,0,8));
        contenedor.getChildren().addAll(boxBotones,sp);
        setTop(contenedor);

        HBox bde=new HBox();
        bde.getChildren().add(barraEstado);
        bde.setSpacing(5);
        bde.setPadding(new Insets(5));
        bde.setAlignment(Pos.BOTTOM_RIGHT);
        bde.setStyle("-fx-background-color: #cccccc;-fx-border-color: #000000;-fx-border-width: 1px;");
        setBottom(bde);        
        String lastFileConfUse=null;
        try { //en el caso de que no exista el archivo lastFileConfUse queda en null
            if(lastFileOfConfUse.fileExists())
                lastFileConfUse = lastFileOfConfUse.read(0);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        File ft=null; 
        boolean existe=false;
        if( lastFileConfUse!=null&&!lastFileConfUse.equals("") ){
            ft=new File(lastFileConfUse);
            existe=ft.exists();
        }
        
        if( ft==null || existe==false){    
            fileOfConfig=new ConfigFile(rutaConfigFile+"Default");	            
        }else{
            lastFileConfUse=lastFileConfUse.substring(0,lastFileConfUse.length()-4);// le quito la extencion ".ini" del final
            fileOfConfig=new ConfigFile(lastFileConfUse);
        }	   
        
        List<ConfigInstrument> listOfConfInts = fileOfConfig.getListConfs();        
        // Both progress bars allow 1000 ms per instrument to be added.
        final BarraProgresoIndepemt bpi=new BarraProgresoIndepemt("Iniciando...",listOfConfInts.size()*1000);
        barraEstado.setTime(listOfConfInts.size()*1000);
        barraEstado.start();
        lector.setListOfInstrumentConf(listOfConfInts);
            // Adds a display for each configured instrument on a worker thread. The constructor
            // joins it, so every display exists before aplicarConfig runs.
            class inicio implements Runnable{
                private List<ConfigInstrument> listOfConfInts;
                
                public inicio(List<ConfigInstrument> list){
                        listOfConfInts=list;
                }
                public synchronized void run() {
                    for(int i=0;i<listOfConfInts.size();i++){
                        ConfigInstrument conf=listOfConfInts.get(i);
                        addInstrumentoDigital( new InstrumentoDigital("Instrumento "+Integer.toString(canstInstActuando+1),conf.getUnidad(),conf.isProgramador()),conf );
                    }
                }
            }
        inicio tadd=new inicio(listOfConfInts); 
        Thread hadd=new Thread(tadd);
        hadd.start();
        bpi.showBarraProgress();
        try {
            hadd.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Runs last, since EnviadorEmail receives listOfInstrument and listaTablas, which must
        // already be filled.
        aplicarConfig();
    }

    /**
     * Hands fileOfConfig's email settings, instrument list and sampling time on to new email
     * sender and receiver objects and to the reader. Runs at start-up and whenever Abrir or New
     * Config replaces the file; the previous sender and receiver are stopped first, and the new
     * ones start when connected with email enabled, as on connecting.
     */
    private void aplicarConfig(){
        // On the first call there are no previous email objects to stop.
        if(senderEmail!=null){
            senderEmail.detenerEnviadorEmail();
            recpEmail.detenerReceptorEmail();
        }
        configuracionEmail = fileOfConfig.getConfEmail(); //se obtiene la configuracion del email del archivo
        senderEmail = new EnviadorEmail(configuracionEmail,listOfInstrument,listaTablas);
        recpEmail = new ReceptorEmail( configuracionEmail , senderEmail , comunicador , fileOfConfig.getListConfs() );
        if( comunicador.getIsConectado() && configuracionEmail.enable.equals("1") ){
            senderEmail.iniciarEnviadorEmail();
            recpEmail.iniciarReceptorEmail();
        }
        // The file holds the interval in hundreds of milliseconds. Example: 5 gives a 500 ms
        // sweep.
        tiempoMuestreo=fileOfConfig.getTiempoMuestreo()*100;
        lector.setNewIntervalo(tiempoMuestreo);
    }
    
    /**
     * Static, called from the reader's timer thread when the link is lost. On the FX thread it
     * turns the connect button red and shows the ReconectAlert notice, which retries the
     * connection every minute.
     */
    public static void changeToDesconect(){
        Platform.runLater(
            new Runnable(){
                public void run() {
                    bconect.setBackground(new Background(new BackgroundFill(Color.rgb(202, 8, 20), CornerRadii.EMPTY, Insets.EMPTY)));
                    bconect.setTooltip(new Tooltip("Comenzar"));
                    new ReconectAlert().run();
                }
            }
        );        
    }    
    
	/**
	 * Redraws the "Programa" series from the stored snapshot rather than from the instrument. The
	 * start is set at the snapshot time minus the elapsed seconds, so the profile lines up with
	 * measured points. Without a snapshot it returns and draws nothing.
	 */
	private void addProgrmaToGrafico(GraficoXY2 grafico,int instr ){
            if(DatoUltimoProg==null) return;
            if(DatoUltimoProg.get(instr)==null) return;
            
            ConfigInstrument conf=fileOfConfig.getListConfs().get(instr);
            final Calendar calendar = new GregorianCalendar();           
            grafico.clearSerie("Programa");

            // VF profile: it starts at 0, then each stage ramps from the previous temperature (0
            // for the first) at its speed and holds for its time. Example, 1 decimal: "1000" at
            // speed "50" ramps 100.0/5.0 = 20 minutes, then holds its minutes.
            if( conf.getProgamador().equals("VF") ){
                double tmpTemp=0.0;
                double pendiente=0.0;

                int dec = DatoUltimoProg.get(instr).decimales;
                Date dateActual= new Date();
                dateActual.setTime( DatoUltimoProg.get(instr).dateInicio );
                long tiempoTranscurrido = DatoUltimoProg.get(instr).tiempoTranscurrido;
                Etapa[] progEjec=(Etapa[])DatoUltimoProg.get(instr).progEjec;
                // tiempoTranscurrido is in seconds, so it is multiplied by 1000 to move back to
                // the program's start.
                dateActual.setTime(dateActual.getTime()-tiempoTranscurrido*1000);
                calendar.setTime(dateActual);
                long time=dateActual.getTime();

                grafico.addValue("Programa",calendar.getTime(),tmpTemp,true,true);

                for(int i=0; i<progEjec.length; i++){
                    calendar.setTime(dateActual);
                    String tmp=progEjec[i].getTemperatura();
                    if(dec>0){
                        // The decimal point is inserted into the text. Example with dec=1: "1000"
                        // becomes "100.0".
                        tmp = tmp.substring(0, tmp.length()-dec).concat(".").concat(tmp.substring( tmp.length()-dec,tmp.length()));
                    }
                    tmpTemp = Double.parseDouble(tmp);

                    if( i>0 ){
                        tmp=progEjec[i-1].getTemperatura();
                        if(dec>0){
                            tmp = tmp.substring(0, tmp.length()-dec).concat(".").concat(tmp.substring( tmp.length()-dec,tmp.length()));
                        }                    
                    }else{
                        tmp="0";
                    }        
                    pendiente = tmpTemp - Double.parseDouble(tmp);

                    String tmp2 = progEjec[i].getVelocidad();
                    // Speed always has one implied decimal: "25" becomes 2.5 per minute.
                    tmp2 = tmp2.substring(0, tmp2.length()-1).concat(".").concat(tmp2.substring( tmp2.length()-1,tmp2.length()));
                    double vel=Double.parseDouble(tmp2);					
                    double tiempRamp = Math.abs(pendiente)/vel;
                    dateActual.setTime(time+(long)(tiempRamp*60000));
                    time=dateActual.getTime();
                    calendar.setTime(dateActual);
                    grafico.addValue("Programa",calendar.getTime(),tmpTemp,true,true);

                    double tiempo =Double.parseDouble(progEjec[i].getTiempo());
                    // The hold time is cut to whole minutes before scaling. Example: "1.5" adds
                    // 60000 ms.
                    dateActual.setTime(time+(long)(tiempo)*60000);
                    time=dateActual.getTime();
                    calendar.setTime(dateActual);
                    grafico.addValue("Programa",calendar.getTime(),tmpTemp,true,true);

                }     
                // If the profile ends before the current time, the program is taken as no longer
                // matching, and the series is cleared.
                if(grafico.getMaxDate().getTime() < ( new GregorianCalendar() ).getTime().getTime() ){
                    grafico.clearSerie("Programa");
                    // This runs on the per-instrument Graficar worker thread, so the alert is
                    // shown on the FX thread.
                    Platform.runLater(new Runnable() {
                        public void run() {
                            Alert alert2 = new Alert(AlertType.INFORMATION);
                            alert2.setTitle("Informacion");
                            alert2.setHeaderText(null);
                            alert2.setContentText("no se pudo sincronizar el programa");
                            alert2.showAndWait();
                        }
                    });
                }
            }else{
                // Segment profile: each point is placed at the start of its segment with that
                // segment's final temperature, and time then advances by the segment's minutes. A
                // null segment ends the drawing.
                double tmpTemp=0.0; 
                int dec = DatoUltimoProg.get(instr).decimales;
                long tiempoTranscurrido = DatoUltimoProg.get(instr).tiempoTranscurrido;
                Date dateActual= new Date();
                dateActual.setTime( DatoUltimoProg.get(instr).dateInicio );
                Segmento[] progEjec = (Segmento[])DatoUltimoProg.get(instr).progEjec;    
                dateActual.setTime(dateActual.getTime()-tiempoTranscurrido*1000);
                calendar.setTime(dateActual);
                long time=dateActual.getTime();
                int Ntmp=0;
                for(int i=0; i<progEjec.length; i++){
                    if(progEjec[i]==null){
                        return;
                    }
                    Ntmp=progEjec[i].getTempFinal();
                    String tmp=Integer.toString(Ntmp);
                    if(dec>0){
                        tmp = tmp.substring(0, tmp.length()-dec).concat(".").concat(tmp.substring( tmp.length()-dec,tmp.length()));
                        tmpTemp=Double.parseDouble(tmp);
                    }else{
                        tmpTemp=Ntmp;
                    }
                    grafico.addValue("Programa",calendar.getTime(),tmpTemp,true,true);
                    time = time + progEjec[i].getTiempo()*60000L;
                    dateActual.setTime(time);
                    calendar.setTime(dateActual);
                }   
            }
            
    }
    
    /**
     * Stops the sweep, reads the running program through LectorProgramador and returns a snapshot
     * of it. With a graph it also draws the profile straight away, without storing it. It returns
     * null for plain controllers, when disconnected, or when the read fails.
     */
    private datosPrograma getDatosProgrma(GraficoXY2 grafico,int instr){
    	datosPrograma resul=null;
        if(comunicador.getIsConectado()){
            lector.stopBarrido();
        }
        if(comunicador.getTerminal().getHiloReceptor()!=null){
            try {
                comunicador.getTerminal().getHiloReceptor().join(2000);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }
        if(dll.getHiloAchivador()!=null){
            try {
                dll.getHiloAchivador().join(2000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        if(grafico!=null)
            grafico.getLinearChart().setAnimated(false);
        ConfigInstrument conf=fileOfConfig.getListConfs().get(instr);

        // Only VF and programmer types are read, and only with a live connection; otherwise the
        // result stays null.
        if(!conf.getProgamador().equals("no")&&comunicador.getIsConectado()){
            LectorProgramador lp=new LectorProgramador(comunicador, conf,true);
            if( conf.getProgamador().equals("VF") ){
                Etapa[] progEjec = lp.getDatosEtapas();
                // On a failed VF read the display's program number is reset to 0, so a later
                // program value is seen as new again.
                if(lp.getLectutraIsOk()==false){
                    listOfInstrument.get(instr).setProgEjecute(0);
                    if(comunicador.getIsConectado()){	
                        lector.iniciar();
                    }
                    return null;
                }
                long tiempoTranscurrido = lp.getTiempoTranscurrido();

                if(progEjec!=null){
                    final Calendar calendar = new GregorianCalendar();
                    resul=new datosPrograma();
                    resul.progEjec=progEjec;
                    resul.tiempoTranscurrido=tiempoTranscurrido;
                    resul.decimales=Integer.parseInt(lp.getDecimales());
                    // The snapshot time is the moment of the read; addProgrmaToGrafico subtracts
                    // the elapsed seconds from it.
                    resul.dateInicio=calendar.getTime().getTime();

                    // A null graph means only the snapshot is wanted, as when a new program number
                    // is detected during a sweep.
                    if(grafico==null){
                        if(comunicador.getIsConectado()){	
                            lector.iniciar();
                        }
                        return resul;
                    }
                    
                    grafico.clearSerie("Programa");

                    double tmpTemp=0.0;
                    double pendiente=0.0;

                    int dec = Integer.parseInt(lp.getDecimales());
                    Date dateActual= calendar.getTime();
                    dateActual.setTime(dateActual.getTime()-tiempoTranscurrido*1000);
                    calendar.setTime(dateActual);
                    long time=dateActual.getTime();

                    grafico.addValue("Programa",calendar.getTime(),tmpTemp,true,true);

                    for(int i=0; i<progEjec.length; i++){
                        calendar.setTime(dateActual);
                        String tmp=progEjec[i].getTemperatura();
                        if(dec>0){
                            tmp = tmp.substring(0, tmp.length()-dec).concat(".").concat(tmp.substring( tmp.length()-dec,tmp.length()));
                        }
                        tmpTemp = Double.parseDouble(tmp);

                        if( i>0 ){
                            tmp=progEjec[i-1].getTemperatura();
                            if(dec>0){
                                tmp = tmp.substring(0, tmp.length()-dec).concat(".").concat(tmp.substring( tmp.length()-dec,tmp.length()));
                            }                    
                        }else{
                            tmp="0";
                        }        
                        pendiente = tmpTemp - Double.parseDouble(tmp);

                        String tmp2 = progEjec[i].getVelocidad();
                        tmp2 = tmp2.substring(0, tmp2.length()-1).concat(".").concat(tmp2.substring( tmp2.length()-1,tmp2.length()));
                        double vel=Double.parseDouble(tmp2);					
                        double tiempRamp = Math.abs(pendiente)/vel;
                        dateActual.setTime(time+(long)(tiempRamp*60000));
                        time=dateActual.getTime();
                        calendar.setTime(dateActual);
                        grafico.addValue("Programa",calendar.getTime(),tmpTemp,true,true);

                        double tiempo =Double.parseDouble(progEjec[i].getTiempo());
                        dateActual.setTime(time+(long)(tiempo)*60000);
                        time=dateActual.getTime();
                        calendar.setTime(dateActual);
                        grafico.addValue("Programa",calendar.getTime(),tmpTemp,true,true);
                    }     
                    if(grafico.getMaxDate().getTime() < ( new GregorianCalendar() ).getTime().getTime() ){
                        grafico.clearSerie("Programa");
                        Alert alert2 = new Alert(AlertType.INFORMATION);
                        alert2.setTitle("Informacion");
                        alert2.setHeaderText(null);
                        alert2.setContentText("no se pudo sincronizar el programa");
                        alert2.showAndWait();                                          
                    }
                }
            }else{
                Segmento[] progEjec = lp.getDatosSegmentos();
                if(progEjec!=null){
                    final Calendar calendar = new GregorianCalendar();
                    resul=new datosPrograma();
                    resul.progEjec=progEjec;
                    resul.tiempoTranscurrido=lp.getTiempoTranscurrido();
                    resul.decimales=Integer.parseInt(lp.getDecimales());
                    resul.dateInicio=calendar.getTime().getTime(); 

                    if(grafico==null){
                        if(comunicador.getIsConectado()){	
                            lector.iniciar();
                        }
                        return resul;
                    }
                    
                    grafico.clearSerie("Programa");

                    double tmpTemp=0.0; 
                    int dec = Integer.parseInt(lp.getDecimales());
                    long tiempoTranscurrido = lp.getTiempoTranscurrido();
                    Date dateActual = calendar.getTime();
                    dateActual.setTime(dateActual.getTime()-tiempoTranscurrido*1000);
                    calendar.setTime(dateActual);
                    long time = dateActual.getTime();
                    int Ntmp=0;
                    for( int i=0; i<progEjec.length; i++ ){
                        if(progEjec[i]==null){
                            return null;
                        }
                        Ntmp=progEjec[i].getTempFinal();
                        String tmp=Integer.toString(Ntmp);
                        if( dec>0 ){
                            tmp = tmp.substring(0, tmp.length()-dec).concat(".").concat( tmp.substring( tmp.length()-dec,tmp.length() ) );
                            tmpTemp=Double.parseDouble(tmp);
                        }else{
                            tmpTemp=Ntmp;
                        }
                        grafico.addValue("Programa",calendar.getTime(),tmpTemp,true,true);
                        time = time + progEjec[i].getTiempo()*60000L;
                        dateActual.setTime(time);
                        calendar.setTime(dateActual);
                    }   
                }
            }
        }            	
        if(comunicador.getIsConectado()){	
            lector.iniciar();
        }
    	return resul;
    }
    /**
     * Base for per-instrument buttons. It keeps the number it was built with and an in-action flag
     * that blocks reopening while its window is open.
     */
    abstract class BotonesInstrumentosListener implements EventHandler<ActionEvent>{
        private int numeroInstr;
        private boolean inAction;

        public BotonesInstrumentosListener(int n){
            numeroInstr=n;
            inAction=false;
        }
        public int getNumeroInstr(){
            return numeroInstr;
        }
        public boolean getIsInAction(){
            return inAction;
        }
        public void setInAction(){
            inAction=true;
        }
        public void finish(){
            inAction=false;
        }
    }

    /**
     * Takes the last configuration in the file, so it must be called right after newConfAdd has
     * added that instrument's entry.
     */
    void addInstrumentoDigital( InstrumentoDigital instrument ){
        ConfigInstrument conf=fileOfConfig.getListConfs().get( fileOfConfig.getListConfs().size() -1 );
        addInstrumentoDigital(instrument,conf);
    }

    /**
     * Registers a display and its per-instrument state in a fixed order: click handlers, count,
     * grid cell, display list, table, graph buffer, program slot and buttons. Each list gets
     * exactly one entry, keeping all of them aligned with the configuration list.
     */
    void addInstrumentoDigital( InstrumentoDigital instrument,ConfigInstrument conf ){
        instrument.getDisInf().setOnMouseClickedEvento(new   mousepress(conf,instrument,"SETPOINT",2) ); //le da un evento al marcador bajo para modificar el setpoint           
        instrument.getPanelPrg().setOnMouseClicked( new mousepress(conf,instrument,"PROGRAMA",1) );//le da un evento al panel programa

        canstInstActuando++;                
        containerInstrument.add(instrument,columna,fila);
        columna++;						        
        // Wraps to the next row after column 7. Example: the ninth display goes to row 1, column
        // 0.
        if(columna>maxColumna){
            fila++;
            columna=0;
        }

        listOfInstrument.add(instrument);	

        // Column titles: an alarm is titled by its configured number when one is set, otherwise by
        // its position among alarms. Example: numbers ["3", null] title the two alarms 3 and 2.
        int i,indiceAlarma=0;
        DataType tiposAAlmacenar[] = conf.getArrayTipoValoresAlmacenar();
        String[] sTabla=new String[ tiposAAlmacenar.length+1 ]; 
        sTabla[0]="Fecha";
        DataInstrumentTypes dt=new DataInstrumentTypes();
        for( i=0;i<tiposAAlmacenar.length ;i++ ) {
            if( dt.getDataType(tiposAAlmacenar,i)==DataType.POTENCIA_ALARMA ){
                String na = conf.getNroAlarmas()[indiceAlarma];
                if(na!=null)
                    sTabla[ i+1 ] = dt.getTitulo(dt.getDataType(tiposAAlmacenar,i), Integer.parseInt(na) );
                else
                    sTabla[ i+1 ] = dt.getTitulo(dt.getDataType(tiposAAlmacenar,i), indiceAlarma+1 );
                indiceAlarma++;
            }else{
                sTabla[ i+1 ] = dt.getTitulo(dt.getDataType(tiposAAlmacenar,i), conf.getCanalInstrument() );
            }
        }

        TablaDatos tabla=new TablaDatos(sTabla);							
        listaTablas.add(tabla);
        tabla.Editable(false);
        // Each column is at least 150 px, and the table width follows the column count.
        tabla.setMinWidth(tabla.getCantColumns()*150);
        for(i=0;i<tabla.getCantColumns();i++){
            tabla.setMinWidhtColumns(i, 150);
        }		

        List<List< Data<Date,Number> >> datoGrfico2 = new ArrayList<List< Data<Date,Number> >>();
        datoAGraficar2.add(datoGrfico2);
        DatoUltimoProg.add(null);
        
        // Built with the count just incremented, so getNumeroInstr() is the 1-based display number
        // and getNumeroInstr()-1 is the list index.
        instrument.setActionBottonConfig( new BotonesInstrumentosListener(canstInstActuando){
            public void handle(ActionEvent e) {
                boolean isAfterConect=false;
                if(comunicador.getIsConectado()){
                        lector.stopBarrido();
                        isAfterConect=true;
                }
                if(comunicador.getTerminal().getHiloReceptor()!=null){
                    try {
                        comunicador.getTerminal().getHiloReceptor().join(2000);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
                if(dll.getHiloAchivador()!=null){
                    try {
                        dll.getHiloAchivador().join(2000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                dataToAddFile="";
                alarmas=0;

                PanelConfiguracion pc=new PanelConfiguracion(Integer.toString(getNumeroInstr()),conf.getIdInstrument(),conf.getCanalInstrument(),conf.getUnidad(),conf.getProgamador(),conf,fileOfConfig);
                pc.show();

                // On OK the stored values, id, channel, unit and programmer type are applied to
                // the configuration and saved to the file.
                if(pc.isResultOK()){
                        int trueCant=0;                         
                        DataType[] almacenadosOriginal=conf.getArrayTipoValoresAlmacenar();
                        boolean dtoAl[] = pc.getValsToAlmacenar();   
                        // The array of checked boxes has one entry per read value; the checked
                        // count sizes the new stored list.
                        for(int i=0;i<dtoAl.length;i++){
                            if(dtoAl[i]==true){
                                trueCant++;
                            }
                        }

                        DataType ParamAlmacenar[] = new DataType[trueCant];
                        String newId = pc.getResultados(0);
                        String newCanal= pc.getResultados(1);
                        int inewCanal=Integer.parseInt(newCanal);
                        int nroAlarma=1, j=0;
                        for(int i=0;i<dtoAl.length;i++){
                            if(dtoAl[i]==true){
                                // The stored types are taken from the read types at the checked
                                // positions.
                                ParamAlmacenar[j] = conf.getArrayTipoValores()[i]; 
                                // A change of programmer type stores SetPoint Calc in place of
                                // SetPoint, or back, as the values read change below.
                                if( !pc.isProgramador().equals(conf.getProgamador()) && (ParamAlmacenar[j]==DataType.SP || ParamAlmacenar[j]==DataType.SPRAM) )
                                    ParamAlmacenar[j] = pc.isProgramador().equals("no") ? DataType.SP : DataType.SPRAM;
                                // The alarm number is the last character of the value's name.
                                // Example: a name ending in "2" records alarm 2 in the next slot.
                                if( ParamAlmacenar[j] == DataType.POTENCIA_ALARMA ){
                                    String na = conf.getNameValores(i, inewCanal);
                                    conf.setNroAlarmas( nroAlarma , na.substring( na.length()-1, na.length() ) );
                                    nroAlarma++;
                                }
                                j++;    
                            }
                        }
                        conf.setTipoValoresAlmacenar(ParamAlmacenar);


                        // The table and graph are rebuilt when the stored values, the id or the
                        // channel change.
                        if( !java.util.Arrays.equals(ParamAlmacenar, almacenadosOriginal) || Integer.parseInt(newId)!=conf.getIdInstrument() || inewCanal!=conf.getCanalInstrument() ){ //si cambian los parametros a almacenar, el id o el canal se debe reiniciar el arreglo de la tabla 
                            //creo el buffer a almacenar
                            String[][] datosAnteriores=new String [conf.getArrayTipoValoresAlmacenar().length+1][];

                            // Old rows are kept only when id and channel are unchanged, and then
                            // only their dates; every other column becomes " ". Example: ten rows
                            // and four stored values give [date, " ", " ", " ", " "].
                            if( Integer.parseInt(newId)==conf.getIdInstrument() && inewCanal==conf.getCanalInstrument() ){
                                datosAnteriores[0] = new String [tabla.getSize()];
                                for(int i=0;i<tabla.getSize();i++){
                                        datosAnteriores[0][i]=tabla.getDatoTabla(i).getString(0);
                                }
                            }
						
                            if(Integer.parseInt(newId)!=conf.getIdInstrument()){
                                conf.setIdInstrument(Integer.parseInt(newId));
                                fileOfConfig.setNewId(getNumeroInstr(), Integer.parseInt(newId));
                            }
                            if(inewCanal!=conf.getCanalInstrument()){
                                // A channel above 4 is clamped to 4, with a warning, before it is
                                // saved.
                                if(inewCanal>maxCantidadCanales){
                                    inewCanal=maxCantidadCanales;
                                    Alert alert = new Alert(AlertType.WARNING);
                                    alert.setTitle("Canal");
                                    alert.setContentText("Como maximo se puede tener "+maxCantidadCanales+" canales");
                                    alert.showAndWait();                            
                                }
                                conf.setCanalInstrument(inewCanal);
                                fileOfConfig.setNewCanal(getNumeroInstr(), inewCanal);						
                            }

                            // The graph buffer is emptied, since its columns no longer match the
                            // stored values.
                            datoAGraficar2.get(getNumeroInstr()-1).clear();
                            tabla.vaciar();
                            tabla.eliminarColumnas();

                            String[] sTabla=new String[ conf.getArrayTipoValoresAlmacenar().length+1 ]; 
                            sTabla[0]="Fecha";
                            for(int i=0;i<conf.getArrayTipoValoresAlmacenar().length;i++){
                                sTabla[i+1]=conf.getNameValToAlmacenar(i, inewCanal);
                            }

                            tabla.addNewColumn(sTabla);
                            for(int i=0;i<tabla.getCantColumns();i++){
                                tabla.setMinWidhtColumns(i, 150);
                            }

                            if( datosAnteriores[0]!=null ){
                                String[] datos = new String[conf.getArrayTipoValoresAlmacenar().length+1];
                                for(int i=0;i<datosAnteriores[0].length;i++){
                                    for(int j1=0;j1<conf.getArrayTipoValoresAlmacenar().length+1;j1++){
                                        if(datosAnteriores[j1]!=null){
                                            datos[j1]=datosAnteriores[j1][i];
                                        }else{
                                            datos[j1]=" ";
                                        }     
                                    }
                                    tabla.setDatoTabla(new DataInstrument(datos, datos.length));
                                }
                            }
						
                        }
                        

                        String newUnidad = pc.getResultados(2);
                        if(!newUnidad.equals(conf.getUnidad())){
                            conf.setUnidad(newUnidad);
                            fileOfConfig.setNewUnidad(getNumeroInstr(), newUnidad);
                            instrument.setNewUnidad(newUnidad);
                        }

                        String prog = pc.isProgramador(); 
                        // A programmer type change swaps the read list: instParamProg for VF or
                        // programmer, instParam for a plain controller.
                        if(!prog.equals(conf.getProgamador())){

                            conf.setProgamador(prog);
                            fileOfConfig.setNewProgramador(getNumeroInstr(), prog);

                            if( !prog.equals("no") ){
                                conf.setNewValores(instParamProg);
                            }else{
                                conf.setNewValores(instParam);
                            }

                        }

                        // The read and stored value lists are written to the file after every
                        // confirmed change, even when nothing differs.
                        fileOfConfig.setValores(getNumeroInstr());	
                        fileOfConfig.setValoresAlmacenar(getNumeroInstr());
                }
                if(isAfterConect){
                    lector.iniciar();
                }
            }});

        // Opens this instrument's history with the sweep stopped; the in-action check refuses
        // overlapping clicks.
        instrument.setActionBottonHistorico( new BotonesInstrumentosListener(canstInstActuando){
            public void handle(ActionEvent arg0) {
            if(this.getIsInAction()) return;
            if(comunicador.getIsConectado()){
                lector.stopBarrido();
            }
            if(comunicador.getTerminal().getHiloReceptor()!=null){
                try {
                    comunicador.getTerminal().getHiloReceptor().join(2000);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
            if(dll.getHiloAchivador()!=null){
                try {
                    dll.getHiloAchivador().join(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            dataToAddFile="";
            alarmas=0;

            barraEstado.setTitulo("Graficando...");
            PanelHistoricoInstrument phi=new PanelHistoricoInstrument(fileOfConfig,getNumeroInstr(),barraEstado);
            phi.show();

            if(comunicador.getIsConectado()){	
                lector.iniciar();
            }

            }});

        // Opens this instrument's table window with a menu and a Graficar button. The in-action
        // flag keeps a second window from opening while it is shown.
        instrument.setActionBottonGrafic(new BotonesInstrumentosListener(canstInstActuando){
            public void handle(ActionEvent e) {
                if(this.getIsInAction()) return;
                VBox ventana2= new VBox();
                ventana2.setPadding(new Insets(2,2,2,2));           	

                final MenuBar menuBar=new MenuBar();
                Menu  menuArc=new Menu("Archivo");                	
                Menu  menuconf=new Menu("Config");

                MenuItem iGuardar=new MenuItem("Guardar");
                // Saves the table as ';'-separated CSV, header first. A typed ".csv" is removed,
                // in any letter case, before the name is used.
                iGuardar.setOnAction(new EventHandler<ActionEvent>(){
                    public void handle(ActionEvent arg0) {
                        if(comunicador.getIsConectado()){
                            lector.stopBarrido();
                        }
                        if(comunicador.getTerminal().getHiloReceptor()!=null){
                            try {
                                comunicador.getTerminal().getHiloReceptor().join(2000);
                            } catch (InterruptedException e2) {
                                e2.printStackTrace();
                            }
                        }
                        if(dll.getHiloAchivador()!=null){
                            try {
                                dll.getHiloAchivador().join(2000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                        dataToAddFile="";
                        alarmas=0;

                        FileChooser fileChooser = new FileChooser();
                        fileChooser.setTitle("Archivos Tabla");
                        fileChooser.getExtensionFilters().addAll(
                                new ExtensionFilter("CSV", "*.csv"));
                        VBox ventana =new VBox();
                        NewWin nw= new NewWin("Salvar",ventana);

                        File file = fileChooser.showSaveDialog(nw);
                        if (file != null) {
                            CsvFile fileTabla=new CsvFile(file.getAbsolutePath().replaceFirst("(?i)\\.csv$",""),";",true);

                            String Encabezado="";
                            for (int i=0;i < tabla.getNameColum().length ; i++) {
                                if(i==tabla.getNameColum().length-1){
                                    Encabezado = Encabezado.concat( tabla.getNameColum()[i] );
                                }else{
                                    Encabezado = Encabezado.concat( tabla.getNameColum()[i]+";" );
                                }
                            }

                            try {
                                fileTabla.addNewLine(Encabezado);
                            }catch (IOException e1) {
                                e1.printStackTrace();
                            }

                            for (int i=0; i<tabla.getSize() ;i++ ) {
                                String text="";
                                for (int j=0;j < tabla.getNameColum().length ; j++) {
                                    if(j==tabla.getNameColum().length-1){
                                        text = text.concat(tabla.getDatoTabla(i).getString(j));
                                    }else{
                                        text= text.concat( tabla.getDatoTabla(i).getString(j)+";" );
                                    }																
                                }
                                try {
                                    fileTabla.addNewLine(text);
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            fileTabla.colseFile();
                        }

                        if(comunicador.getIsConectado()){	
                            lector.iniciar();
                        }
                    }
                });
                menuArc.getItems().add(iGuardar);


                MenuItem iStartStop=new MenuItem("Detener/Iniciar");
                // Toggles the sweep; it does nothing while disconnected.
                iStartStop.setOnAction(new EventHandler<ActionEvent>(){
                    public void handle(ActionEvent arg0) {
                        if(comunicador.getIsConectado()){
                            if(lector.isStop()){
                                lector.iniciar();
                            }else{
                                lector.stopBarrido();
                            }
                        }
                    }
                });                     
                menuconf.getItems().add(iStartStop);

                menuBar.getMenus().addAll(menuArc, menuconf);

                menuBar.setBackground(new Background( new BackgroundFill(Color.OLDLACE, CornerRadii.EMPTY, Insets.EMPTY)));


                final DropShadow shadow = new DropShadow();
                Button bGrafic = new Button("Graficar");
                bGrafic.setEffect(shadow);
                bGrafic.setMinHeight(balto);
                // Built with getNumeroInstr()-1, so inside it getNumeroInstr() is the 0-based
                // index, and +1 gives the display number used in titles and colours.
                bGrafic.setOnAction(new BotonesInstrumentosListener(getNumeroInstr()-1){
                public synchronized void handle(ActionEvent e) {
                    if(this.getIsInAction()) return;
                    String[] ejesY;
                    DataType tiposAAlmacenar[] = conf.getArrayTipoValoresAlmacenar();
                    // VF and programmer types get an extra "Programa" series after the stored
                    // values.
                    if( conf.getProgamador().equals("no") ){
                        ejesY = new String[tiposAAlmacenar.length];
                    }else{
                        ejesY = new String[tiposAAlmacenar.length+1];
                    }
                    for( int i=0;i<tiposAAlmacenar.length ;i++ ) {
                        ejesY[i] = conf.getNameValToAlmacenar(i,conf.getCanalInstrument());
                    }
                    if( !conf.getProgamador().equals("no") ){ //agregar columna programa
                        ejesY[tiposAAlmacenar.length] = "Programa";
                    }

                    final GraficoXY2 grafico= new GraficoXY2("Grafico Instrumento "+Integer.toString(getNumeroInstr()+1),
                                                                "Valores ["+conf.getUnidad()+"]",
                                                                "Tiempo", ejesY,
                                                                fileOfConfig.getColores(getNumeroInstr()+1),
                                                                true , true);		

                    final PanelProgreso ppgafic=new PanelProgreso("Graficando ...");
                    // The drawing thread fires this event when done. The listener then opens the
                    // graph on the FX thread, with the in-action flag set while it is shown.
                    final EventosControl<BotonesInstrumentosListener> egrafic= new EventosControl<BotonesInstrumentosListener>(this,"grafico");
                    egrafic.addEventListener( new ChangeEventListener<BotonesInstrumentosListener>(){
                        public synchronized void onEvento(Event<BotonesInstrumentosListener> ev) {
                            Platform.runLater(
                            new Runnable(){
                                public void run() {
                                    ppgafic.Terminar();
                                    final PanelGraficoInstrument pg=new PanelGraficoInstrument(fileOfConfig,conf,Integer.toString(getNumeroInstr()+1),grafico,tabla,false);
                                    ev.getSource().setInAction();
                                    pg.show();
                                    ev.getSource().finish();
                                }
                            });

                        }
                        public void onFinish(Event<BotonesInstrumentosListener>ev) {
                        }
                    }); 

                    // Draws on a worker thread. It stops the sweep and joins the threads, adds the
                    // program profile from the snapshot, then adds each stored column's points,
                    // restarts the sweep and fires egrafic.
                    class graficador implements Runnable{

                    public synchronized void run() {

                        if(comunicador.getIsConectado()){
                            lector.stopBarrido();
                        }
                        if(comunicador.getTerminal().getHiloReceptor()!=null){
                            try {
                                comunicador.getTerminal().getHiloReceptor().join(2000);
                            } catch (InterruptedException e2) {
                                e2.printStackTrace();
                            }
                        }
                        if(dll.getHiloAchivador()!=null){
                            try {
                                dll.getHiloAchivador().join(2000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }  
                        dataToAddFile="";
                        alarmas=0;                                                  
                        
                        if( !conf.getProgamador().equals("no") ){ //si es Programador de temperatura
                            addProgrmaToGrafico(grafico,getNumeroInstr());
                        }    

                        // Here getNumeroInstr() is already the 0-based index, so it selects this
                        // instrument's buffer.
                        List<List< Data<Date,Number> >> datos = datoAGraficar2.get( getNumeroInstr() );

                        int k=0;
                        for (k=0; k<datos.size();k++) {	
                            grafico.addValue(conf.getNameValToAlmacenar(k,conf.getCanalInstrument()),datos.get(k));
                        }
                        if(comunicador.getIsConectado()){	
                            lector.iniciar();
                        }
                        egrafic.setEvento();

                    }
                    }

                    Thread hiloGraficador = new Thread(new graficador());
                    ppgafic.Mostrar();
                    hiloGraficador.start();
                }});

                HBox BotonesBox=new HBox();
                BotonesBox.setPadding(new Insets(15, 2, 2, 2));
                BotonesBox.setSpacing(5);
                BotonesBox.setAlignment(Pos.CENTER);
                BotonesBox.getChildren().addAll(bGrafic);

                // The table is taken from the list by position, as the same TablaDatos that
                // Archivador fills.
                ventana2.getChildren().addAll(menuBar,listaTablas.get(getNumeroInstr()-1),BotonesBox);
                NewWin nw= new NewWin("Tabla Instrumento "+Integer.toString(getNumeroInstr()),ventana2);
                nw.setResizable(false);
                // The flag is set before the modal wait and cleared after the window closes, so
                // clicks meanwhile return at once.
                this.setInAction();
                nw.showAndWait();
                this.finish();

                // When the window closes, the sweep starts again if connected, whether or not a
                // menu action had stopped it.
                if(comunicador.getIsConectado()){	
                    lector.iniciar();
                }
            }});	
    }

    /**
     * Removes the last instrument from the grid and from every parallel list, keeping them
     * aligned. With none left it does nothing. Example: columna 0, fila 1 becomes fila 0, columna
     * 7.
     */
    void deleteInstrumentoDigital(){
        if(canstInstActuando>0){
            canstInstActuando--;
            columna--;                            
            if(columna<0&&fila>0){
                fila--;
                columna=maxColumna;
            }
            // Removes the grid's last child, relying on the grid holding only displays, added in
            // order.
            containerInstrument.getChildren().remove(containerInstrument.getChildren().size()-1);
            listOfInstrument.remove(listOfInstrument.size()-1);
            listaTablas.remove(listaTablas.size()-1);
            datoAGraficar2.remove(datoAGraficar2.size()-1);
            DatoUltimoProg.remove(DatoUltimoProg.size()-1);            
        }
    }

    /**
     * Repeats single removals until the grid is empty; each call removes one child.
     */
    void deleteAllInstrumentoDigital(){
        while(containerInstrument.getChildren().size()>0){
            deleteInstrumentoDigital();
        }
    }
    
    /**
     * On closing, a live connection is stopped cleanly: sweep stopped, threads joined, partial row
     * cleared and port closed.
     */
    public void close(){        
        if(comunicador.getIsConectado()){
            lector.stopBarrido();
            if(comunicador.getTerminal().getHiloReceptor()!=null){
                try {
                    comunicador.getTerminal().getHiloReceptor().join(2000);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
            if(dll.getHiloAchivador()!=null){
                try {
                    dll.getHiloAchivador().join(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            dataToAddFile="";
            alarmas=0;
            comunicador.desconectarse();
        }         
    }    
    
        /**
         * Static form of the stop sequence, for use from other classes: stop the sweep, join the
         * receiver and archiver threads, clear the partial row and the alarm count.
         */
        public static void DetenerLector(){
            if(comunicador.getIsConectado()){
                lector.stopBarrido();
            }
            if(comunicador.getTerminal().getHiloReceptor()!=null){
                try {
                    comunicador.getTerminal().getHiloReceptor().join(2000);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
            if(dll.getHiloAchivador()!=null){
                try {
                    dll.getHiloAchivador().join(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            dataToAddFile="";
            alarmas=0;
        }    
        /**
         * Counterpart of DetenerLector; it restarts the sweep only while connected.
         */
        public static void IniciarLector(){
            if(comunicador.getIsConectado()){
                lector.iniciar();
            }
        }
}
