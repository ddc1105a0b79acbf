/*
 * Builds a window for reading and writing a list of addresses on a device reached through a
 * ConectorSerial, with a four-column table of name, address, value to write and value read. The
 * Leer and Escribir buttons swap the link's receive listener for a DatoRecividoListener, start
 * Lector or Escritor on a worker thread, and wait up to ten seconds for it before reporting the
 * outcome in an alert. Each worker sends one request per table row, then waits on a shared
 * Exchanger until the listener's onFinish hands it the reply, and puts back the saved listener
 * when done. Menus load and save name and address pairs from .tini files, pick or search serial
 * ports, and copy read values into the write column, while the ID field supplies the device number
 * of every request.
 */
package aplicacion;

import comun.ChangeEventListener;
import comun.CsvFile;
import comun.Event;

import beldaLor.BarraProgreso2;
import beldaLor.NewWin;
import beldaLor.PanelProgreso;
import beldaLor.PopMenu;
import beldaLor.RespuestasMenuUp;
import beldaLor.TablaDatos;

import instrumento.DataInstrument;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Exchanger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;

public class MenuLectorEscritor {
    /**
     * Rows hold four strings: 0 name, 1 address, 2 value to write, 3 value read; the workers, the
     * listener and the menus all reach columns by these numbers.
     */
    private TablaDatos tabla;
    private VBox MBox;
    private ConectorSerial comunicador;
    /**
     * Worker threads of the last read and write; each button joins a live one for up to 2 s before
     * starting another.
     */
    private Thread hiloLector=null,hiloEscritor=null;
    /**
     * Receive listener that was on the link before a read or write replaced it; the workers put it
     * back when they end.
     */
    private ChangeEventListener listenerOld=null;
    private CsvFile fileTabla;
    private TextField inputId;
    /**
     * True only while the modal window opened by Show is on screen.
     */
    private boolean isActivo=false;
    private Menu Puerto;
    /**
     * Carries each reply from DatoRecividoListener.onFinish to the waiting worker; each side
     * blocks until the other arrives, so one exchange happens per request.
     */
    private Exchanger <String> myDataExchanger = new Exchanger<String>();
    private Escritor escritor;
    private Lector lector;
    private BarraProgreso2 barraEstado;
    
    /**
     * Reads every row's address in order; resultLec gets one entry per row, the reply or ERROR, so
     * entry i belongs to direcciones[i].
     */
    class Lector implements Runnable{
    	/**
    	 * Number of requests sent so far in the current run; the listener writes each reply into
    	 * row index-1.
    	 */
    	private int index;
    	private String dato;
    	private List<String> resultLec = new ArrayList<String>();
    	private String[] direcciones;
    	
    	public Lector() {
    		
    	}
    	public List<String> getListResult(){
    		return resultLec;
    	}
    	public int getIndex() {
    		return index;
    	}
    	public String[] getDirecciones() {
    		return direcciones;
    	}
    	public void run() {
    		// A read that cannot start (no link, no ID or no rows) leaves no earlier results to be
    		// reported, and puts back the listener the button swapped out.
    		resultLec.clear();
    		if(!comunicador.getIsConectado() || inputId.getText().isEmpty() || tabla.getSize()==0) {
    			comunicador.deleteListenerRecepcion();
    			comunicador.addListenerRecepcion(listenerOld);
    			return;
    		}
    		int cantidad=tabla.getSize();
    		direcciones=new String[cantidad];
    		index=0;
    		for(int i=0;i<cantidad;i++) {
    			// A row with an empty address is read at address 1, e.g. rows with addresses "10"
    			// and "" are read at 10 and 1.
    			if(!tabla.getDatoTabla(i).getString(1).isEmpty()) {
    				direcciones[i]=tabla.getDatoTabla(i).getString(1);
    			}else {
    				direcciones[i]="1";
    			}
    		}
    		// Runs once per row: --cantidad>0 stops after cantidad passes, e.g. 3 rows send
    		// requests while cantidad is 3, 2 and 1.
    		do {
    			// inputId holds only digits from 1 to 255, because of its text listener; an empty
    			// one returned above.
    			comunicador.leer(direcciones[index], Integer.parseInt(inputId.getText()));
    			// index is raised right after the request, so DatoRecividoListener.onEvento, using
    			// index-1, writes the reply into the row just requested.
    			index++;
    			try {
    				// Blocks until onFinish offers the reply; the empty string handed over in
    				// return is not used by onFinish.
    				dato=myDataExchanger.exchange("");
					resultLec.add(dato);
				} catch (InterruptedException e1) {
					resultLec.add("ERROR");
				}
    			
    		}while(--cantidad>0);
    		// Handing receive events back to the listener saved by the button ends the read's use
    		// of the link.
    		comunicador.deleteListenerRecepcion();
			comunicador.addListenerRecepcion(listenerOld);
    	}
    }
    /**
     * Writes each row's value to its address and checks the device's reply against what was sent;
     * the reply is recorded when it equals the value and ERROR otherwise, and an interrupted
     * exchange adds no entry.
     */
    class Escritor implements Runnable{
    	private String dato;
    	private List<String> resultEsc = new ArrayList<String>();
    	private String[] direcciones;
    	public Escritor() {
    		
    	}
    	public List<String> getListResult(){
    		return resultEsc;
    	}
    	public String[] getDirecciones() {
    		return direcciones;
    	}
    	public void run() {
    		resultEsc.clear();
    		// Same start checks as Lector, putting the saved listener back when nothing can be
    		// written.
    		if(!comunicador.getIsConectado() || inputId.getText().isEmpty() || tabla.getSize()==0) {
    			comunicador.deleteListenerRecepcion();
    			comunicador.addListenerRecepcion(listenerOld);
    			return;
    		}
    		int cantidad=tabla.getSize();
    		direcciones=new String[cantidad];
    		String[] valores=new String[cantidad];
    		int index=0;
    		for(int i=0;i<cantidad;i++) {
    			if(!tabla.getDatoTabla(i).getString(1).isEmpty()) {
    				direcciones[i]=tabla.getDatoTabla(i).getString(1);
    			}else {
    				direcciones[i]="1";
    			}
    			// Empty cells fall back to address 1 and value 0, e.g. a row with both cells empty
    			// writes 0 to address 1.
    			if(!tabla.getDatoTabla(i).getString(2).isEmpty()) {
    				valores[i]=tabla.getDatoTabla(i).getString(2);
    			}else {
    				valores[i]="0";
    			}
    		}
    		do {
    			// The value is kept before index moves on, for comparing with the reply: sending
    			// "25" and getting "25" records 25, getting "24" records ERROR.
    			String tmp=valores[index];
    			comunicador.escribir(direcciones[index], valores[index], Integer.parseInt(inputId.getText()));
    			index++;
    			try {
    				dato=myDataExchanger.exchange("");
    				if(!tmp.equals(dato)) {
    					resultEsc.add("ERROR");
    				}else {
    					resultEsc.add(dato);
    				}
    			} catch (InterruptedException e) {
					
				}
    			
    		}while(--cantidad>0);
    		comunicador.deleteListenerRecepcion();
			comunicador.addListenerRecepcion(listenerOld);
    	}
    }
    /**
     * Receive listener installed for one read or write: onEvento keeps the link's latest datum
     * and, for reads, shows it in the Leidos column; onFinish passes that datum to the worker
     * waiting on the exchanger.
     */
    class DatoRecividoListener implements ChangeEventListener {
		private String DatoActual;
		private boolean esLector;
		public DatoRecividoListener(boolean esLec) {
			esLector=esLec;
		}
		@Override
		public void onEvento(final Event ev) {
			DatoActual=comunicador.getUltimoDato();
			if(esLector) {
				// The reader's index was already advanced past the requested row, hence index-1.
				tabla.getDatoTabla(lector.getIndex()-1).setString(DatoActual, 3);
			}
			
		}
		@Override
		public void onFinish(final Event ev) {
			try {
				// Blocks the calling thread until the worker reaches its own exchange, so the
				// reply is handed over only once that worker is waiting.
				myDataExchanger.exchange(DatoActual);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
    /**
     * Builds the table, buttons, menus and ID field; only Show places them in a window.
     */
    public MenuLectorEscritor(ConectorSerial com) {
    	
    	comunicador=com;
    	barraEstado=new BarraProgreso2("Iniciando...",1000);
    	
    	String ColNames[]= new String[] {"Nombres","Direcciones","Escribir","Leidos"};
    	tabla=new TablaDatos(ColNames);
    	
    	// Four columns at 250 each give a minimum table width of 1000.
    	tabla.setMinWidth(tabla.getCantColumns()*250);
    	
    	for(int i=0;i<tabla.getCantColumns();i++) {
    		tabla.setMinWidhtColumns(i, 250);
    	}
    	
    	lector =new Lector();
    	escritor=new Escritor();
    	
    	DropShadow shadow = new DropShadow();
    	Button newVal =new  Button("Nuevo");
    	newVal.setEffect(shadow);
    	
    	List <String> inputNames= new ArrayList<String>();
    	inputNames.add("Nombre");
    	inputNames.add("Direccion");
    	inputNames.add("Escribir");
    	PopMenu menuNew=new PopMenu("Nuevo","ingrese",null,inputNames); 
    	// Adds one row, either picked from the configured address list or typed into the PopMenu;
    	// a new row always starts with 0 in Leidos.
    	newVal.setOnAction(new EventHandler<ActionEvent>() {
    		
			@Override
			public void handle(ActionEvent e) {
				   Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		            alert.setTitle("Seleccionar");
		            alert.setHeaderText("Desea seleccionar de la lista o crear uno nuevo");
		            alert.setContentText("Seleccionar de la lista?");

		            alert.getDialogPane().getButtonTypes().clear();
		            alert.getDialogPane().getButtonTypes().addAll(ButtonType.YES,ButtonType.NO);

		            Optional<ButtonType> result = alert.showAndWait();
		            if (result.get() == ButtonType.YES){
		               // Column 0 of the list file holds names and column 1 addresses; the chosen
		               // name's position in column 0 picks the row whose address is read, and the
		               // value to write starts at 0.
		               CsvFile fileLista = new CsvFile(PanelPrincipal.rutaConfigFile+"direccionesControlador", ";", "tini", false);
		               try {
		            	   List<String> lista = fileLista.readCol(0);
		            	   ChoiceDialog<String> dialog = new ChoiceDialog<String>(lista.get(0), lista);
		            	   dialog.setTitle("Seleccionar");
		            	   dialog.setContentText("Elejir un parametro:");
		            	   Optional<String> result2 = dialog.showAndWait();
		            	   if (result2.isPresent()){
		            		   int i=lista.indexOf(result2.get());
		            		   String adress=fileLista.read(i, 1);
		            		   final String resultado[]= {result2.get(),adress,"0","0"};
				               tabla.setDatoTabla(new DataInstrument(resultado,4));
		            	   }
		               } catch (FileNotFoundException ex1) {
		            	   ex1.printStackTrace();
		            } 
			        }else {
			        	// The typed name, address and value fill columns 0 to 2.
			        	Optional<RespuestasMenuUp> r=menuNew.showAndWait();
			            if(r.isPresent()) {
			            	final String[] resul=r.get().getRespuestasInputs();
			        		final String resultado[]= {resul[0],resul[1],resul[2],"0"};
			        		tabla.setDatoTabla(new DataInstrument(resultado,4));
			            }
			        }
			}
		});
    	Button deleteVal = new Button("Eliminar");
    	deleteVal.setEffect(shadow);
    	deleteVal.setOnAction(new EventHandler<ActionEvent>() {
    		
			@Override
			public void handle(ActionEvent e) {
				// Removes only the table's last row.
				tabla.removeLastOne();
			}
		});
    	Button leer = new Button("Leer");
    	leer.setEffect(shadow);
    	// Runs on the JavaFX thread and holds it: up to 2 s for each live worker, then up to 10 s
    	// for the new read, before the alert is shown.
    	leer.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
                //leer
				if(hiloEscritor!=null && hiloEscritor.isAlive()) {
                	try {
						hiloEscritor.join(2000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
                }
                if(hiloLector!=null && hiloLector.isAlive()) {//si se presiona repetidas veces el lector ya se leyo n veces
                	try {
						hiloLector.join(2000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
                    
                }
                // The current listener is saved only when one is set; otherwise listenerOld keeps
                // whatever it held before, and that is what the worker restores.
                if(comunicador.isListenerAdd()){
					listenerOld=comunicador.getListenerAdd();
					comunicador.deleteListenerRecepcion();
					comunicador.addListenerRecepcion(new DatoRecividoListener(true));
				}else {
					comunicador.addListenerRecepcion(new DatoRecividoListener(true));
				}
				// A new Thread wraps the same Lector each time, so its results and index from the
				// last run are replaced once the run starts.
				hiloLector=new Thread(lector);
				hiloLector.start();
				try {
					hiloLector.join(10000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				Alert alert = new Alert(Alert.AlertType.INFORMATION);
				alert.setTitle("Informacion");
				alert.setHeaderText(null);
				
				// Entry i of the results belongs to address i, so the message lists the addresses
				// whose entry is ERROR, e.g. results 5 and ERROR for addresses 10 and 11 give "11
				// ".
				if(lector.getListResult().contains("ERROR")){
					String msj="";
					for(int i=0;i<lector.getListResult().size();i++) {
						if(lector.getListResult().get(i).equals("ERROR")) {
							msj=msj.concat(lector.getDirecciones()[i]+" ");
						}
					}
					alert.setContentText("No fue posible leer en las direcciones "+msj);
				}
				else if(lector.getListResult().isEmpty()) {
					alert.setContentText("No es posible leer!!");
				}
				else {
					alert.setContentText("Lectura exitosa!!");
				}
				alert.showAndWait();
			}
		});
    	Button escribir = new Button("Escribir");
    	escribir.setEffect(shadow);
    	escribir.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				if(hiloEscritor!=null && hiloEscritor.isAlive()) {
					try {
						hiloEscritor.join(2000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
    			}
    			if(hiloLector!=null && hiloLector.isAlive()) {
    				try {
						hiloLector.join(2000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
    			}
    			if(comunicador.isListenerAdd()){
					listenerOld=comunicador.getListenerAdd();
					comunicador.deleteListenerRecepcion();
					comunicador.addListenerRecepcion(new DatoRecividoListener(false));
				}else {
					comunicador.addListenerRecepcion(new DatoRecividoListener(false));
				}
				// Same sequence as Leer, but the alert waits a further second after the join.
				hiloEscritor=new Thread(escritor);
				hiloEscritor.start();
				
				try {
					hiloEscritor.join(10000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				Alert alert = new Alert(Alert.AlertType.INFORMATION);
				alert.setTitle("Informacion");
				alert.setHeaderText(null);
				// A reply that differs from the value sent shows as ERROR, and its address is
				// listed.
				if(escritor.getListResult().contains("ERROR")){
					String msj="";
					for(int i=0;i<escritor.getListResult().size();i++) {
						if(escritor.getListResult().get(i).equals("ERROR")) {
							msj=msj.concat(escritor.getDirecciones()[i]+" ");
						}
					}
					alert.setContentText("No fue posible escribir en las direcciones "+msj);
				}
				else if(escritor.getListResult().isEmpty()) {
					alert.setContentText("No es posible escribir!!");
				}
				else {
					alert.setContentText("Escritura exitosa!!");
				}
				alert.showAndWait();
			}
		});
    	
    	MBox=new VBox();
    	MBox.setSpacing(5);
    	MenuBar menuBar = new MenuBar();
    	Menu menuArc = new Menu("Archivo");
    	MenuItem iAbrir =new MenuItem ("Abrir");
    	
    	iAbrir.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent arg0) {
				// Replaces the table with the name and address pairs of a chosen .tini file.
				FileChooser fileChooser = new FileChooser();
                 
                //Set extension filter for tini files
            	fileChooser.setTitle("Archivos Tabla");
            	fileChooser.setInitialDirectory(new File("DHSOFT4.0"));
                FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("TINI", "*.tini");
                fileChooser.getExtensionFilters().addAll(extFilter);
                 
                //Show open file dialog
                VBox ventana=new VBox();
                File file = fileChooser.showOpenDialog(new NewWin("Abrir",ventana));
                
                // The table is emptied only when a table file was chosen; cancelling keeps it.
                if(file != null && file.getAbsolutePath().endsWith(".tini")) {
                	tabla.vaciar();
                	// Cutting the 5 characters of ".tini" gives the base path, since CsvFile is
                	// given the extension separately as tini.
                	fileTabla=new CsvFile(file.getAbsolutePath().substring(0, file.getAbsolutePath().length()-5), ";", "tini", false);
                	
                	// If the line count cannot be read, maxLine stays 0 and the emptied table gets
                	// no rows.
                	long maxLine=0;
                	try {
						maxLine=fileTabla.getCantLine();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
                	for(int i=0;i<maxLine;i++) {
                		try {
                			final String line=fileTabla.read(i);
                			// Limit -1 keeps trailing empty fields, so a line "Temp;" still yields
                			// an empty address field.
                			final String[] lineaLeidaContent=line.split("\\;", -1);
                			// Only name and address come from the file; the write and read columns
                			// start at 0.
                			final String resultado[]= {lineaLeidaContent[0],lineaLeidaContent[1],"0","0"};
                			tabla.setDatoTabla(new DataInstrument(resultado,4));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
                	}
                }
			}
		});
    	menuArc.getItems().add(iAbrir);
    	MenuItem iGuardar =new MenuItem ("Guardar");
    	iGuardar.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent arg0) {
				// Saves each row as name;address, the same two fields Abrir loads; write and read
				// values are left out.
				FileChooser fileChooser = new FileChooser();
                 
                //Set extension filter for tini files
            	fileChooser.setTitle("Archivos Tabla");
                FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("TINI", "*.tini");
                fileChooser.getExtensionFilters().addAll(extFilter);
                 
                //Show save file dialog
                VBox ventana=new VBox();
                File file = fileChooser.showSaveDialog(new NewWin("Salvar",ventana));
                if(file != null) {
                	// Drops the ".tini" extension, if typed.
                	fileTabla=new CsvFile(file.getAbsolutePath().replaceFirst("\\.tini$",""), ";", "tini", true);
                	for(int i=0;i<tabla.getSize();i++) {
                		String n=tabla.getDatoTabla(i).getString(0);
                		String d=tabla.getDatoTabla(i).getString(1);
                		try {
                			fileTabla.addNewLine(n+";"+d);
						} catch (IOException e) {
							e.printStackTrace();
						}
                	}
                }
			}
		});
    	menuArc.getItems().add(iGuardar);
    	Menu menuConf = new Menu("Config");
    	Puerto=new Menu("Puerto");
    	
    	// Ports are listed once, when the window is built; a null list leaves the Puerto menu
    	// empty.
    	if(comunicador.getPuertos()!=null) {
    		for(int i=0;i<comunicador.getPuertos().length;i++){
        		Puerto.getItems().add(new MenuItem(comunicador.getPuertos()[i]));
        		// Each item keeps its own port name, so choosing it closes any open link and tries
        		// that port, closing the link again when the connection fails.
        		class ItemPuerto implements EventHandler <ActionEvent> {
        			private String port;
        			public ItemPuerto(String p) {
        				port=p;
        			}
					@Override
					public void handle(ActionEvent arg0) {
						//tratar de conectase por el puerto seleccionado
						if(comunicador.getIsConectado()) {
							comunicador.desconectarse();
						}
						if(!comunicador.conectarse(port)) {
							comunicador.desconectarse();
						}
					}
        		}
        		Puerto.getItems().get(i).setOnAction(new ItemPuerto(comunicador.getPuertos()[i]));	
        	}
    	}
    	
    	
    	MenuItem icopyTo = new MenuItem("Copiar Leido");
    	icopyTo.setOnAction(new EventHandler<ActionEvent> () {
			@Override
			public void handle(ActionEvent arg0) {
				// Copies every row's read value into its write value, so the next Escribir sends
				// back what was last read.
				for(int i=0;i<tabla.getSize();i++) {
                	String v=tabla.getDatoTabla(i).getString(3);
                	tabla.getDatoTabla(i).setString(v, 2);
				}
			}
		});
    	MenuItem buscar = new MenuItem("Buscar Equipos");
    	buscar.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent arg0) {
				PanelProgreso p=new PanelProgreso("Buscando ...");
				// 60000 per port, e.g. 3 ports give 180000; no port list gives 0.
				barraEstado.setTime(comunicador.getPuertos()==null?0:comunicador.getPuertos().length*60000);
				barraEstado.setTitulo("Buscando...");
				barraEstado.start();
				// An open link is closed for the search, which would otherwise reuse it for every
				// port it probes, and opened again afterwards.
				String conectado=comunicador.getIsConectado()?comunicador.getCurrentPort():null;
				comunicador.desconectarse();
				comunicador.buscar();
				p.show();
				// Holds the JavaFX thread until the search ends, then the earlier port is
				// reconnected.
				comunicador.waitBusquedaFinish();
				if(conectado!=null)
					comunicador.conectarse(conectado);
				p.Terminar();
				barraEstado.terminar();
				//aqui colocar icono en el puerto con equipo	
				for(int i=0;i<Puerto.getItems().size();i++) {
					// A port's item gets the icon when it is among the ports where a device answered.
					if(comunicador.getPuertosConEquipos()!=null) {
						if(List.of(comunicador.getPuertosConEquipos()).contains(Puerto.getItems().get(i).getText())) {
							ImageView image=new ImageView("/Iconos/success.png");
							image.setFitHeight(20);
							image.setFitWidth(20);
							Puerto.getItems().get(i).setGraphic(image);
						}
					}
				}
			}
		});
    	
		menuConf.getItems().add(Puerto);
		menuConf.getItems().add(buscar);
		menuConf.getItems().add(icopyTo);
		menuBar.getMenus().addAll(menuArc,menuConf);
		menuBar.setBackground(new Background(new BackgroundFill(Color.OLDLACE, CornerRadii.EMPTY, Insets.EMPTY)));
		
		MBox.getChildren().add(menuBar);
		
		HBox BotonesBox=new HBox();
		BotonesBox.setPadding(new Insets(2,2,2,2));
		BotonesBox.setSpacing(5);
		BotonesBox.setAlignment(Pos.CENTER);
		Label idLabel= new Label("ID: ");
		// Device ID sent with every read and write, starting at 1.
		inputId  =new TextField("1");
		inputId.setMaxWidth(70);
		inputId.textProperty().addListener(new ChangeListener<String>() {
			//solo se aceptan numeros y entre 1 a 255
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            	// Non-digits are stripped, and that setText fires this listener again with the
            	// stripped text, which then gets the range check: "2a5" becomes "25", while "300"
            	// or "0" becomes empty.
            	if (!newValue.matches("\\d*")) {
					
            		inputId.setText(newValue.replaceAll("[^\\d]", ""));
                
            	}else {
            		if(!newValue.isEmpty() && (Integer.parseInt(inputId.getText())<1 || Integer.parseInt(inputId.getText())>255)) {
            			inputId.setText("");
            		}
            	}
            }
        });
		
		BotonesBox.getChildren().addAll(idLabel,inputId,newVal,deleteVal,leer,escribir);
		MBox.getChildren().add(BotonesBox);
    }
    /**
     * Puts the menu box, table and progress bar in a fixed-size window and blocks until it closes,
     * with isActivo true only during that wait.
     */
    public void Show () {
    	VBox ventana =new VBox();
    	ventana.setSpacing(5);
    	ventana.setPadding(new Insets(2,2,2,2));
    	
    	HBox bde= new HBox();
    	bde.getChildren().add(barraEstado);
    	bde.setSpacing(5);
    	bde.setPadding(new Insets(5));
    	bde.setAlignment(Pos.BOTTOM_RIGHT);
    	bde.setBackground(new Background(new BackgroundFill(Color.OLDLACE, CornerRadii.EMPTY, Insets.EMPTY)));
    	
    	ventana.getChildren().addAll(MBox,tabla,bde);
    	NewWin nw=new NewWin("Entrada-Salida",ventana);
    	nw.setResizable(false);
    	barraEstado.start();
    	
    	// Port items are marked from the link's latest search results each time the window opens,
    	// not only after Buscar Equipos.
    	for(int i=0;i<Puerto.getItems().size();i++) {
			if(comunicador.getPuertosConEquipos()!=null) {
				if(List.of(comunicador.getPuertosConEquipos()).contains(Puerto.getItems().get(i).getText())) {
					ImageView image=new ImageView("/Iconos/success.png");
					image.setFitHeight(20);
					image.setFitWidth(20);
					Puerto.getItems().get(i).setGraphic(image);//icono de sucess
				}
			}
		}
    	isActivo=true;
    	nw.showAndWait();
    	isActivo=false;
    }
    /**
     * Tells callers whether the window from Show is open.
     */
    public boolean getIsActivo() {
    	return isActivo;
    }
}
