/*
 * Builds a modal dialog for editing the email alert settings of cantInst instruments, pre-filled
 * from confIni. Each instrument gets a mode combo, a condition combo and a numeric value field;
 * the value and condition rows are enabled only for the "Mayor Valor" and "Menor Valor" modes.
 * Combo choices are stored in ConfEmail as index strings into the static arrays below, and are
 * parsed back the same way when the dialog opens. The caller runs show, which blocks until Aceptar
 * or Cancelar closes the window, then reads getIsOk and getNewConf.
 */
package aplicacion;

import beldaLor.NewWin;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class PanelConfigEmail {
	class ListenerChangeTextInput implements ChangeListener<String> {
		private TextField txtInput;
		private double max, min;
		private boolean sig;

		public ListenerChangeTextInput(TextField t, double maximo, double minimo, boolean signo) {
			txtInput = t;
			max = maximo;
			min = minimo;
			sig = signo;
		}

		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
			String tmp = newValue;
			// Text made only of digits skips all filtering. Anything else is either rolled back to
			// oldValue or stripped of the characters that are not allowed.
			if ( !tmp.matches("\\d*")){
				if(tmp.contains(".") || tmp.contains("-")){
					byte[] chars = newValue.getBytes();
					int j,k;
					j=k=0;
					// The text is rolled back on a second '.', a second '-', or a '-' after the
					// first position. For example, "1.2.3" reverts when j reaches 2, and "5-"
					// reverts at i=1.
					for(int i=0; i<chars.length; i++){
						if(chars[i] == ".".getBytes()[0]) j++;             
						if(chars[i] == "-".getBytes()[0]) k++; 
						if(j>1 || k>1 || (i>0 && chars[i] == "-".getBytes()[0])) {
							txtInput.setText(oldValue);
							return;
						}
					}
				}
				if(sig)
					txtInput.setText(tmp.replaceAll("[^.\\-\\d]", ""));
				else
					txtInput.setText(tmp.replaceAll("[^.\\d]", ""));
			}
			// The range check parses tmp, which still holds newValue as received. A value above
			// max or below min is replaced by that limit.
			if(tmp.matches("-?\\d+(\\.\\d+)?")) {
				if(Double.parseDouble(tmp) > max) txtInput.setText(Double.toString(max));
				if(Double.parseDouble(tmp) < min) txtInput.setText(Double.toString(min));
			}
		}
	}

	class ListenerModo implements ChangeListener<String>{
		private HBox valor;
		private HBox condicion;
		private ScrollPane vsp, csp;
		private double cant, index;

		public ListenerModo(HBox hv, HBox hc, ScrollPane v, ScrollPane c, double cantidad, double pos){
			valor = hv;
			condicion = hc;
			vsp = v;
			csp = c;
			cant = cantidad;
			index = pos;
		}

		public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue){
			if( newValue.equals("Mayor Valor") || newValue.equals("Menor Valor")){
				valor.setDisable(false);
				condicion.setDisable(false);
				// Both panes are scrolled to the same fraction so the enabled row comes into view.
				// For example, with cant=4 and index=1 the value is (1+1)/4 = 0.5.
				vsp.setVvalue((index+1)/cant);
				csp.setVvalue((index+1)/cant);
			}
			else{
				condicion.setDisable(true);
				valor.setDisable(true);
			}
		}
	}
	private NewWin win;
	private boolean isOk = false;
	/**
	 * The position of each entry is what gets saved, so reordering these arrays changes the
	 * meaning of stored configurations.
	 */
	public static final String[] modos = {"Continuo", "Pedido", "Alarma1", "Alarma2", "Alarma3", "Mayor Valor", "Menor Valor"};
	public static final String[] condicionales = {"setPoint", "Alarma", "Indicacion", "Potencia"};
	public static final String[] tiempos = {"1min","2min", "5min", "10min", "20min", "30min", "50min"};
	/**
	 * Holds the minute counts in the same order as tiempos, so tiemposVal[i] is the number behind
	 * tiempos[i].
	 */
	public static final int[] tiemposVal = {1,2,5,10,20,30,50};
	
	private TextField cuenta;
	private TextField []valor;
	private ComboBox<String>condiciones[];
	private ComboBox<String>modo[];
	private ComboBox<String>tiempo;
	private ConfEmail newconf;
	private List<String>listaModos, listaCondiciones, listaTiempos;

	public PanelConfigEmail(final ConfEmail confIni, final int cantInst) {
		// A fresh ConfEmail is returned by getNewConf whether or not the dialog was accepted. Its
		// fields are filled only by Aceptar.
		newconf = new ConfEmail(cantInst);	
		final VBox ventana = new VBox();
		ventana.setPadding(new Insets(2, 2, 2, 2));
		final GridPane boxInfo = new GridPane();
		Separator sep = new Separator();
		Separator sep2 = new Separator();
		final Label lcuenta = new Label("Email: ");
		Label lejemE = new Label("ej.: xxxxx@gmail.com");
		Label lmod = new Label("Modo: ");
		Label lCondicion = new Label("Condicion: ");
		Label lvalor = new Label("Valor: ");
		Label lTiempo = new Label("Periodo[min]: ");
		Label lenable = new Label("Habilitar ");
		valor = new TextField[cantInst];
		modo = new ComboBox[cantInst];
		condiciones = new ComboBox[cantInst];
		HBox[] hvalor = new HBox[cantInst];
		HBox[] hmodo = new HBox[cantInst];
		HBox[] hcondiciones = new HBox[cantInst];
		final CheckBox enable = new CheckBox();
		// Only the exact string "0" counts as disabled; any other value shows the box as selected.
		if(confIni.enable.equals("0")){
			enable.setSelected(false);
			enable.setText("Deshabilitado!!");
		}
		else{
			enable.setSelected(true);
			enable.setText("En Funcionamiento!!");
		}
		enable.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				if (enable.isSelected()) {
					enable.setText("En Funcionamiento!!");;
				}else{
					enable.setText("Deshabilitado!!");
				}
			}
		});
		cuenta = new TextField(confIni.email);
		
		for(int i =0; i<cantInst;i++){
			// The confIni arrays must have at least cantInst entries. An empty entry leaves the
			// field blank.
			if(!confIni.valor[i].isEmpty()){
				valor[i] = new TextField(confIni.valor[i]);
			}
			else{
				valor[i] = new TextField();
			}
			valor[i].setMaxWidth(70);
			// Values are limited to -1999 through 9999, and a leading minus sign is allowed.
			valor[i].textProperty().addListener(new ListenerChangeTextInput(valor[i], 9999, -1999, true));
			hvalor[i] = new HBox();
			hvalor[i].getChildren().addAll(new Label(Integer.toString(i+1) + " : "), valor[i]);
			// The value row starts disabled and is enabled further down only for the two
			// comparison modes.
			hvalor[i].setDisable(true);
		}

		final VBox vcuenta = new VBox(); 
		vcuenta.setAlignment(Pos.CENTER_LEFT);
		vcuenta.getChildren().addAll(cuenta, lejemE);
		
		ScrollPane scvv = new ScrollPane();
		VBox vvalor = new VBox();
		vvalor.setAlignment(Pos.CENTER_LEFT);
		vvalor.getChildren().addAll(hvalor);
		vvalor.setPadding(new Insets(10,10,10,10));
		scvv.setContent(vvalor);
		scvv.setMinHeight(100);
		
		//Creo la lista al ComboBox Modo.
		listaModos = new ArrayList<String>();
		for(int i=0; i<modos.length; i++){
			listaModos.add(modos[i]);
		}
		// The ObservableList is backed by listaModos, and every combo shares it. The same list maps the
		// chosen text back to its index on Aceptar.
		final ObservableList<String> modes  = FXCollections.observableList(listaModos);
		for(int i =0;i<cantInst;i++){
			modo[i] = new ComboBox<String>(modes);
			modo[i].setPromptText("Modo");
			if(!confIni.modo[i].isEmpty()){
				// The stored mode is parsed as an index into modos. A non-numeric or out-of-range
				// entry throws here. For example, "5" selects "Mayor Valor".
				modo[i].setValue(modos[Integer.parseInt(confIni.modo[i])]);
			}
			else{
				modo[i].setValue(modos[0]);
			}
			hmodo[i] = new HBox();
			hmodo[i].getChildren().addAll(new Label(Integer.toString(i+1) + " : "), modo[i]);
		}

		ScrollPane scvm = new ScrollPane();
		VBox vmodo = new VBox();
		vmodo.setAlignment(Pos.CENTER_LEFT);
		vmodo.getChildren().addAll(hmodo);
		vmodo.setPadding(new Insets(10,10,10,10));
		scvm.setContent(vmodo);
		scvm.setMinHeight(100);

		//Creo la lista al ComboBox Condicion
		listaCondiciones = new ArrayList<String>();
		for(int i=0; i<condicionales.length; i++){
			listaCondiciones.add(condicionales[i]);
		}
		final ObservableList<String> condi  = FXCollections.observableList(listaCondiciones);
		for(int i =0; i<cantInst;i++){
			condiciones[i] = new ComboBox<String>(condi);
			condiciones[i].setPromptText("Condicion");
			if(!confIni.condicion[i].isEmpty()){
				condiciones[i].setValue(condicionales[Integer.parseInt(confIni.condicion[i])]);
			}
			else{
				condiciones[i].setValue(condicionales[0]);
			}
			hcondiciones[i] = new HBox();
			hcondiciones[i].getChildren().addAll(new Label(Integer.toString(i+1) + " : "), condiciones[i]);
			hcondiciones[i].setDisable(true);
		}

		ScrollPane scvc = new ScrollPane();
		VBox vcondiciones = new VBox();
		vcondiciones.setAlignment(Pos.CENTER_LEFT);
		vcondiciones.getChildren().addAll(hcondiciones);
		vcondiciones.setPadding(new Insets(10,10,10,10));
		scvc.setContent(vcondiciones);
		scvc.setMinHeight(100);

		for(int i =0;i<cantInst;i++){
			// The listener is attached after the initial setValue, so it does not fire for the
			// loaded value. The check below enables the rows for that case instead.
			modo[i].valueProperty().addListener(new ListenerModo(hvalor[i], hcondiciones[i], scvv, scvc, cantInst, i ));
			// Indexes above 4 are 5 and 6, "Mayor Valor" and "Menor Valor", the same two modes
			// ListenerModo enables rows for.
			if(!confIni.modo[i].isEmpty() && Integer.parseInt(confIni.modo[i]) > 4){
				hvalor[i].setDisable(false);
				hcondiciones[i].setDisable(false);
			}
		}

		//Creo la lista al ComboBox Periodo.
		listaTiempos = new ArrayList<String>();
		for(int i=0; i<tiempos.length; i++){
			listaTiempos.add(tiempos[i]);
		}
		final ObservableList<String> times  = FXCollections.observableList(listaTiempos);
		tiempo = new ComboBox<String>(times);
		// Unlike the per-instrument fields, tiempo has no empty-string fallback and must parse to
		// an index from 0 to 6. For example, "2" selects "5min".
		tiempo.setValue(tiempos[Integer.parseInt(confIni.tiempo)]);

		boxInfo.setHgap(10);    //Horizontal gap in pixels
		boxInfo.setVgap(10);    //Vertical gap in pixels-
		boxInfo.setPadding(new Insets(10, 10, 10, 10));
		// Each label in column 0 lines up with the control at the same position in column 1.
		boxInfo.addColumn(0, lenable, lcuenta, lmod, lCondicion, lvalor, lTiempo);
		boxInfo.addColumn(1, enable, vcuenta, scvm, scvc, scvv, tiempo);

		final DropShadow shadow = new DropShadow();
		final Button bAceptar = new Button("Aceptar");
		bAceptar.setEffect(shadow);
		bAceptar.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent event){
				// The settings are copied inside runLater on the FX thread. Closing win there is
				// what lets show return to the caller.
				Platform.runLater(new Runnable() {
					public void run() {
						isOk = true;
						newconf.email = cuenta.getText();
						for(int i=0; i<cantInst;i++){
							// Choices are saved as their index in the backing lists, the same form
							// the constructor parses. A value not found in its list would be saved
							// as "-1".
							newconf.modo[i] = Integer.toString(listaModos.indexOf(modo[i].getValue()));
							newconf.condicion[i] = Integer.toString(listaCondiciones.indexOf(condiciones[i].getValue()));
							newconf.valor[i] = valor[i].getText();
						}
						newconf.tiempo = Integer.toString(listaTiempos.indexOf(tiempo.getValue()));
						// Saved as "1" or "0", matching the constructor's test against "0".
						if(enable.isSelected())
							newconf.enable = "1";
						else
							newconf.enable = "0";
						win.close();
					}
				});
			}
		});

		final Button bCancelar = new Button("Cancelar");
		bCancelar.setEffect(shadow);
		bCancelar.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent event){
				Platform.runLater(new Runnable() {
					public void run() {
						// Cancelar leaves newconf with its initial contents, so the caller must
						// check getIsOk before using it.
						isOk = false;
						win.close();
					}
				});
			}
		});
		
		HBox BotonesOut = new HBox();
		BotonesOut.setPadding(new Insets(25, 0, 0,0));
		BotonesOut.setSpacing(5);
		BotonesOut.setAlignment(Pos.CENTER);
		BotonesOut.getChildren().addAll(bAceptar, bCancelar);

		ventana.getChildren().addAll(boxInfo, BotonesOut);
		ventana.setPrefSize(250, 200);
		win = new NewWin("Configuracion Email",ventana);
		win.setResizable(false);
	}

	public ConfEmail getNewConf(){
		return newconf;
	}

	public boolean getIsOk(){
		return isOk;
	}

	/**
	 * Blocks until one of the buttons closes the window, after which getIsOk tells which button it
	 * was.
	 */
	public void show(){
		win.showAndWait();
	}
}
