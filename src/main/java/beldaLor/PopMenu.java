/*
 * Builds modal JavaFX dialogs that collect a grid of labeled inputs and return them as a
 * RespuestasMenuUp when closed. Four constructors share one layout idea: each column holds up to
 * three or four rows of label plus field, and labels and fields alternate across grid columns.
 * Variants add extra buttons, checkboxes or combo boxes; each sets the shared fields that
 * getStringInOutBox and setStringInOutBox read. Each constructor makes one RespuestasMenuUp and
 * hands it to a result converter that fills it from the fields when the dialog closes on an
 * accepting button. Any other button yields null.
 */
package beldaLor;

import comun.ChangeEventListener;
import comun.EventosControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.util.Callback;

public class PopMenu extends Dialog<RespuestasMenuUp>{
	 /**
	  * Text fields for the inputs that are typed, in display order. In the combo-box constructor
	  * this excludes positions that show a combo box.
	  */
	 private TextField[] inoutBox;
	 /**
	  * Set only by the combo-box constructor, one combo per optional position. It stays null
	  * otherwise, which selects the plain path in the getters and setters.
	  */
	 private ComboBox[] optionInput;
	 /**
	  * Bounds used only by the checkbox constructor's listener, which reads them on every edit, so
	  * the setters take effect immediately there.
	  */
	 private long maxVal=9999,minVal=-1999;
	 /**
	  * Number of decimal places the OK converter pads or trims to; zero means the texts are
	  * returned unchanged.
	  */
	 private int decimales=0;
	 /**
	  * Parallel by index with eventosButtons and with the map's key order; only the constructor
	  * taking ChangeEventListener fills them.
	  */
	 private ButtonType[] buttonsTypes=null;
	 private EventosControl[] eventosButtons=null;
	 
	 /**
	  * Returned by getPanelContenedor: the content VBox in three constructors, the bare grid in
	  * the one with event buttons.
	  */
	 private Pane Container;
	 /**
	  * One flag per entry of opcionesInput, true where that display position holds a combo box. It
	  * is indexed by display position in the getters and setters.
	  */
	 private boolean[] isopcional;
	 
	 public void setDecimales(int dec){
		 // Values of 4 or more are ignored and the previous setting stays. Listeners already
		 // attached received the value at construction time, but the result converter reads it
		 // when the dialog closes.
		 if(dec<4)
			 decimales=dec;
	 }
	/**
	 * 
	 * @param titulo
	 * @param subtitulo
	 * @param inputNames lista de nombre de los input para los que sea ejecutado el dialog
	 * @param onlyNumbers true ejecuta el evento de verificador de Integer para cada input editado
	 */
	public PopMenu(String titulo,String subtitulo,Map<String,EventHandler<ActionEvent>> mapbotons,List<String> inputNames,final boolean onlyNumbers){
		    setTitle(titulo);
		    setHeaderText(subtitulo);
	        // One answer object is captured by the converter, so each OK overwrites its inputs and
	        // returns the same instance.
	        final RespuestasMenuUp result=new RespuestasMenuUp();
	        
			VBox contenedor=new VBox();
			Container=contenedor;
			GridPane grid = new GridPane();
	        grid.setHgap(10);
	        grid.setVgap(10);
	        grid.setPadding(new Insets(10, 10, 10, 10));
			HBox buttonBox =new HBox();
			buttonBox.setPadding(new Insets(15,15,15,15));
			buttonBox.setSpacing(10);
			buttonBox.setAlignment(Pos.CENTER);
	        // Extra buttons are plain nodes in an HBox under the grid, not dialog button types, so
	        // their handlers run without producing a dialog result.
	        if(mapbotons!=null){
				Button[] buttons= new Button[mapbotons.size()];
				// Keys are copied into a list so that index i gives both a name and its handler;
				// the order is the map's iteration order.
				List<String> keys=new ArrayList<>();
				for(String key:mapbotons.keySet()){
					keys.add(key);
				}
				for (int i = 0; i < mapbotons.size(); i++) {
					buttons[i]=new Button();
					buttons[i].setText(keys.get(i));
					buttons[i].setOnAction(mapbotons.get(keys.get(i)));
					buttonBox.getChildren().add(buttons[i]);
				}
	        }
	        
	        // Only OK is offered, so closing the window another way makes the converter return
	        // null.
	        getDialogPane().getButtonTypes().add(ButtonType.OK);

	        
	        inoutBox =new TextField[inputNames.size()];
			Label[] titulos=new Label[inputNames.size()];
			for (int i = 0; i < inputNames.size(); i++) {
				inoutBox[i]= new TextField();
				inoutBox[i].setMaxWidth(80);
				inoutBox[i].setText("0");
				titulos[i]=new Label();
				titulos[i].setText(inputNames.get(i));
				if(onlyNumbers){
					// The listener gets the literal bounds 9999 and -1999, not maxVal and minVal,
					// and the value decimales has at this point.
					inoutBox[i].textProperty().addListener(new ListenerChangeTextInput(inoutBox[i],9999,-1999,false,decimales));	
				
					
				}
				
			}
			
			// Three rows per column. For example, 7 names give 7/3+1 = 3 groups; the last group
			// places index 6 in grid columns 4 and 5, row 0, then the break stops before index 7,
			// which would be out of range.
			int addOne=inputNames.size()%3==0?0:1;
			int i=0;
			
			for(int k=0;k<inputNames.size()/3+addOne;k++){
				for(int j=0;j<3;j++){
					grid.add(titulos[j+k*3], i,j);				
					grid.add(inoutBox[j+k*3], i+1,j);
					if(j+1+k*3==inputNames.size())break;
				}
				i=i+2;
			}
			
	        
			contenedor.getChildren().addAll(grid,buttonBox);
	        getDialogPane().setContent(contenedor);
	        Stage stage = (Stage) getDialogPane().getScene().getWindow();
	        // The icon is loaded by resource name from the classpath when the dialog is built, so
	        // a missing resource fails here.
	        stage.getIcons().add(new Image("Logo Dhacel 1.jpg"));
	        // On OK the texts go through the decimal-formatting overload when decimales is above
	        // zero, for example "2,5" with 2 places becomes "2.50".
	        setResultConverter(new Callback<ButtonType, RespuestasMenuUp>() {
	            @Override 
	            public RespuestasMenuUp call(ButtonType button) {
	                if (button == ButtonType.OK) {	                	
	                	if(decimales>0){
	                		 result.setRespuestas(getStringInOutBox(),decimales);
	                	 }
	                	 else{
	                		 result.setRespuestas(getStringInOutBox());
	                	 }
	                	return result;
	                }
	                return null;
	            }
	        });
	}
	
	
	/**
	 * 
	 * @param titulo
	 * @param subtitulo
	 * @param inputNames lista de nombre de los input para los que sea ejecutado el dialog
	 */
	public PopMenu(String titulo,String subtitulo,Map<String,ChangeEventListener> mapbotons,List<String> inputNames){
		    setTitle(titulo);
		    setHeaderText(subtitulo);
	        final RespuestasMenuUp result=new RespuestasMenuUp();
	        
			GridPane grid = new GridPane();
	        grid.setHgap(10);
	        grid.setVgap(10);
	        grid.setPadding(new Insets(10, 10, 10, 10));
			// The grid itself is the content here, with no button row beneath it.
			Container=grid;
	        if(mapbotons!=null){
	        	
				buttonsTypes= new ButtonType[mapbotons.size()];
			 
				eventosButtons=new EventosControl[mapbotons.size()];
				final Node[] buttons=new Node[mapbotons.size()];
				List<String> keys=new ArrayList<>();
				for(String key:mapbotons.keySet()){
					keys.add(key);
				}
				for (int i = 0; i < mapbotons.size(); i++) {
					
					
					// OK_DONE data makes each custom button close the dialog and pass its own
					// ButtonType to the converter.
					buttonsTypes[i]=new ButtonType(keys.get(i),ButtonBar.ButtonData.OK_DONE);
					
					buttons[i]=getDialogPane().lookupButton(buttonsTypes[i]);

					getDialogPane().getButtonTypes().add(buttonsTypes[i]);
					
					// Each key gets an EventosControl built from this dialog and the key, holding
					// the map's listener; the converter finds it by the same index.
					eventosButtons[i]= new EventosControl<Object>(this, keys.get(i));
					
					eventosButtons[i].addEventListener(mapbotons.get(keys.get(i)));
					
				}
	        }
	        getDialogPane().getButtonTypes().add(ButtonType.OK);
	        getDialogPane().getButtonTypes().add(ButtonType.CANCEL);
	        
	        inoutBox =new TextField[inputNames.size()];
			Label[] titulos=new Label[inputNames.size()];
			// Fields here start empty rather than "0" and have no numeric listener.
			for (int i = 0; i < inputNames.size(); i++) {
				inoutBox[i]= new TextField();
				inoutBox[i].setMaxWidth(80);
				titulos[i]=new Label();
				titulos[i].setText(inputNames.get(i));	
			}
			
			// Four rows per column, using the same grouping and break as the first constructor.
			int addOne=inputNames.size()%4==0?0:1;
			int i=0;
			
			for(int k=0;k<inputNames.size()/4+addOne;k++){
				for(int j=0;j<4;j++){
					grid.add(titulos[j+k*4], i,j);				
					grid.add(inoutBox[j+k*4], i+1,j);
					if(j+1+k*4==inputNames.size())break;
				}
				i=i+2;
			}
			
				
	        
	        getDialogPane().setContent(grid);
	        Stage stage = (Stage) getDialogPane().getScene().getWindow();
	        stage.getIcons().add(new Image("Logo Dhacel 1.jpg"));
	        
	        setResultConverter(button -> {

                // Custom types are compared by identity first; a match calls setEvento on its
                // EventosControl and still returns the field texts.
                if (mapbotons!=null)for(int n=0;n<mapbotons.size();n++){
                	if (button == buttonsTypes[n]) {	                	
	                	eventosButtons[n].setEvento();

	                	
	                	result.setRespuestas(getStringInOutBox());
	                	return result;
	                }
                }
                
        		// OK returns the texts without firing any event; Cancel and any other close give
        		// null.
        		if (button == ButtonType.OK) {	                	

        			result.setRespuestas(getStringInOutBox());
	                	
	                	return result;
	            }
	            
	                return null;

	           
        		
        	});
	        
	        
	}
	
	
	
	 public PopMenu(String titulo,String subtitulo,final Map<String,Boolean> checkbox,List<String> inputNames,final boolean onlyNumbers,final boolean vertical){
		    setTitle(titulo);
		    setHeaderText(subtitulo);
	        final RespuestasMenuUp result=new RespuestasMenuUp();
	        
			VBox contenedor=new VBox();
			Container=contenedor;
			GridPane grid = new GridPane();
	        grid.setHgap(10);
	        grid.setVgap(10);
	        grid.setPadding(new Insets(10, 10, 10, 10));
			HBox checkBox =new HBox();
			
			// Padding and spacing are applied only when there are checkboxes, so an empty map
			// leaves no visible gap above the grid.
			if(!checkbox.isEmpty()){
			checkBox.setPadding(new Insets(20,20,20,20));
			checkBox.setSpacing(10);
			}
			CheckBox[] cbs=new CheckBox[checkbox.size()];
			// Local listener class so each checkbox remembers its own position and writes its new
			// state into the shared result at that index.
			class CheckBoxListener implements ChangeListener<Boolean>{
				private int index;
				public CheckBoxListener(final int i){
					index=i;
				}
				@Override
				public void changed(ObservableValue<? extends Boolean> ov, Boolean old_val,Boolean new_val) {
					result.setRespuestas(new_val, index);
				}
				
			}
			CheckBoxListener[] ckListener=new CheckBoxListener[checkbox.size()];
			Boolean[] csInit= new Boolean[checkbox.size()];
			List<String> keys=new ArrayList<>();
			int index=0;
			// Initial states and key names are gathered in one pass, so index i in csInit, keys
			// and cbs all refer to the same entry.
			for(String key:checkbox.keySet()){
				keys.add(key);
				csInit[index]=checkbox.get(key);
				index++;
				}
			// Seeds the check list once with the initial states; the listeners below only replace
			// entries, so the list size never changes.
			result.setRespuestas(csInit);
			for(int i=0;i<checkbox.size();i++){
				ckListener[i]= new CheckBoxListener(i);
				cbs[i]=new CheckBox(keys.get(i));
				// The initial state is set before the listener is attached, so setting it does not
				// call the listener.
				cbs[i].setSelected(checkbox.get(keys.get(i)));
				cbs[i].selectedProperty().addListener(ckListener[i]);
				checkBox.getChildren().add(cbs[i]);
			}

	        getDialogPane().getButtonTypes().add(ButtonType.OK);
	        getDialogPane().getButtonTypes().add(ButtonType.CANCEL);
	        
	        inoutBox =new TextField[inputNames.size()];
			Label[] titulos=new Label[inputNames.size()];
			for (int i = 0; i < inputNames.size(); i++) {

				
				inoutBox[i]= new TextField();
				inoutBox[i].setMaxWidth(80);
				inoutBox[i].setText("0");
				titulos[i]=new Label();
				titulos[i].setText(inputNames.get(i));
				if(onlyNumbers){
					// Local copy of the field so the anonymous listener can refer to it.
					TextField Box=inoutBox[i];
					inoutBox[i].textProperty().addListener(new ChangeListener<String>() {

						Alert alert = new Alert(Alert.AlertType.ERROR);

					    @Override
					    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
					        // Text that is not all digits and does not start with "-" loses its
					        // non-digits, e.g. "12a" becomes "12". That setText fires this
					        // listener again, so the checks below read the field's current text
					        // rather than newValue.
					        if (!newValue.matches("\\d*") && !newValue.regionMatches(0, "-", 0, 1)) {
					        	Box.setText(newValue.replaceAll("[^\\d]", ""));
							}
					        // Out-of-range values are replaced by the bound and an error alert is
					        // shown. The alert is created once per field and reused. Text that is no
					        // number yet, such as "" or "-", is not checked.
					        if(Box.getText().matches("-?\\d+") && Long.parseLong(Box.getText())>maxVal){
					        	// Example with maxVal 9999: typing "12345" sets the text to "9999"
					        	// before the alert is shown.
					        	Box.setText(Long.toString(maxVal));
					        	alert.setTitle("Error");
					        	alert.setHeaderText("Rango excedido!!");
					        	alert.setContentText("El maximo es: "+String.valueOf(maxVal));
					        	alert.showAndWait();
					        }
					        if(Box.getText().matches("-?\\d+") && Long.parseLong(Box.getText())<minVal){
					        	Box.setText(Long.toString(minVal));
					        	alert.setTitle("Error");
					        	alert.setHeaderText("Rango excedido!!");
					        	alert.setContentText("El minimo es: "+String.valueOf(minVal));
					        	alert.showAndWait();
					        }
					    }
					});
				}

				
			}
			
			// With vertical set, each group of four runs along a row: labels in row i, fields in
			// row i+1, with j as the column. Otherwise the first layout is used, four rows per
			// column.
			int addOne=inputNames.size()%4==0?0:1;
			int i=0;
			for(int k=0;k<inputNames.size()/4+addOne;k++){
				for(int j=0;j<4;j++){
					
					if(vertical){
					grid.add(titulos[j+k*4], j,i);				
					grid.add(inoutBox[j+k*4], j,i+1);
					}
					else{
					grid.add(titulos[j+k*4], i,j);				
					grid.add(inoutBox[j+k*4], i+1,j);
					}
					if(j+1+k*4==inputNames.size())break;
				}
				i=i+2;
			}
			
	        
			// Checkboxes sit above the grid.
			contenedor.getChildren().addAll(checkBox,grid);
			
	        getDialogPane().setContent(contenedor);
	        Stage stage = (Stage) getDialogPane().getScene().getWindow();
	        stage.getIcons().add(new Image("Logo Dhacel 1.jpg"));
	        // Checkbox states are already held in result by the listeners, so OK returns them
	        // together with the raw texts. Cancel returns null and hides any checkbox changes from
	        // the caller.
	        setResultConverter(new Callback<ButtonType, RespuestasMenuUp>() {
	            
	        	@Override
	            public RespuestasMenuUp call(ButtonType button) {
	                if (button == ButtonType.OK) {	                	
	                    result.setRespuestas(getStringInOutBox());
	                	return result;
	                }
	                return null;
	            }

				
	        });
	}
	 
	 
	 
	 public PopMenu(String titulo,String subtitulo,List<List<String>> opcionesInput,List<String> inputNames,boolean onlyNumbers,int orden){
		    setTitle(titulo);
		    setHeaderText(subtitulo);
	        final RespuestasMenuUp result=new RespuestasMenuUp();
			VBox contenedor=new VBox();
			Container=contenedor;
			GridPane grid = new GridPane();
	        grid.setHgap(10);
	        grid.setVgap(10);
	        grid.setPadding(new Insets(10, 10, 10, 10));

			HBox buttonBox =new HBox();
			buttonBox.setPadding(new Insets(15,15,15,15));
			buttonBox.setSpacing(10);
			buttonBox.setAlignment(Pos.CENTER);
			
	        
	        // Only OK is offered here too; any other close returns null.
	        getDialogPane().getButtonTypes().add(ButtonType.OK);

	        int cantidadOpcionales=0;
	        // A position counts as optional when its option list is non-null and non-empty.
	        // Positions are assumed to line up with inputNames.
	        isopcional=new boolean[opcionesInput.size()];
	        for(int i=0;i<opcionesInput.size();i++){
	        	isopcional[i]=false;
	        	if(opcionesInput.get(i)!=null && !opcionesInput.get(i).isEmpty()){
		        	cantidadOpcionales++;
		        	isopcional[i]=true;
		        	}
	        }
			// Combos are created in order of the optional positions, each preselected to its first
			// option.
			optionInput =new ComboBox[cantidadOpcionales];
			int j=0;
			for (int i = 0; i < opcionesInput.size(); i++) {
				if(isopcional[i]){
					ObservableList<String> tl=FXCollections.observableList(opcionesInput.get(i));
			        optionInput[j]=new ComboBox<>(tl);
			        optionInput[j].setValue(opcionesInput.get(i).get(0));
			        j++;
			        
			        }
				
				}
	        
	        // Text fields only for positions without options; for example, 5 names with 2 option
	        // lists give 3 fields.
	        inoutBox =new TextField[inputNames.size()-cantidadOpcionales];
			Label[] titulos=new Label[inputNames.size()];
			for (int i = 0; i < inputNames.size(); i++) {
				titulos[i]=new Label();
				titulos[i].setText(inputNames.get(i));
			}
			for (int i = 0; i < inoutBox.length; i++) {					
					inoutBox[i]= new TextField();
					inoutBox[i].setMaxWidth(80);
					inoutBox[i].setText("0");
					if(onlyNumbers){

						inoutBox[i].textProperty().addListener(new ListenerChangeTextInput(inoutBox[i],9999,-1999,false,decimales));	
						}
			}
			
			// orden sets the rows per column. opcioload and inload walk the combo and field arrays
			// separately, so each display position takes the next element of its kind.
			int addOne=inputNames.size()%orden==0?0:1;
			int opcioload=0;
			int inload=0;
			int i=0;
			for(int k=0;k<inputNames.size()/orden+addOne;k++){
				for(j=0;j<orden;j++){
					grid.add(titulos[j+k*orden], i,j);	
					if(isopcional[j+k*orden]){
						grid.add(optionInput[opcioload], i+1,j);
						opcioload++;
					}
					else{
						grid.add(inoutBox[inload], i+1,j);
						inload++;
					}
					if(j+1+k*orden==inputNames.size())break;
				}
				i=i+2;
			}
			
				
			ScrollPane scvm= new ScrollPane();
			HBox vmodo=new HBox();
			vmodo.setAlignment(Pos.BOTTOM_CENTER);
			vmodo.getChildren().addAll(grid);
			vmodo.setPadding(new Insets(10,10,10,10));
		    scvm.setContent(vmodo);
			Rectangle2D visualBounds = Screen.getPrimary().getVisualBounds();//obtener resolucion de pantalla en tiempo real
		    // The scroll pane is capped at the screen's usable width minus 300 pixels, so a wide
		    // grid scrolls horizontally instead of growing the dialog.
		    scvm.setMaxWidth(visualBounds.getWidth()-300);
			
			
			contenedor.getChildren().addAll(scvm,buttonBox);
	        getDialogPane().setContent(contenedor);
	        Stage stage = (Stage) getDialogPane().getScene().getWindow();
	        stage.getIcons().add(new Image("Logo Dhacel 1.jpg"));
	        // Same OK handling as the first constructor; here getStringInOutBox also reports each
	        // combo's selected index.
	        setResultConverter(new Callback<ButtonType, RespuestasMenuUp>() {
	            @Override 
	            public RespuestasMenuUp call(ButtonType button) {
	                if (button == ButtonType.OK) {	                	
	                	
	                	if(decimales>0){
	                		 result.setRespuestas(getStringInOutBox(),decimales);	              
	                	 }
	                	 else{
	                		 result.setRespuestas(getStringInOutBox());	                		 	                
	                	 }

	                	return result;
	                }
	                return null;
	            }
	        });
	        

	}

	
	 /**
	  * Merges both kinds of input by display position. For example, with flags {false, true,
	  * false} the result is {field 0 text, selected index of combo 0 as a string, field 1 text}.
	  */
	 public String[] getStringInOutBox(){
		if(inoutBox==null)return null;
	        String[] result;
			if(optionInput==null){
				result=new String[inoutBox.length];
				for(int i=0;i<inoutBox.length;i++){
					result[i]=inoutBox[i].getText();				
				}
				return result;
				}
			result=new String[optionInput.length+inoutBox.length];
			int x=0;int y=0;
			for(int i=0;i<result.length;i++){
				if(isopcional[i]){
					// The index of the selected value in the combo's items is what gets reported,
					// not the option text itself.
					int r=optionInput[x].getItems().indexOf(optionInput[x].getValue());
					result[i]=Integer.toString(r);
					x++;
					}
				else{
					result[i]=inoutBox[y].getText();
					y++;
				}				
			}
			return result;
	 }
	 

	 /**
	  * Inverse of getStringInOutBox: optional positions take an option index as a string, and
	  * other positions take text.
	  */
	 public void setStringInOutBox(String[] text){
		if(inoutBox==null)return;
			if(optionInput!=null){
				int x=0;int y=0;
				for(int i=0;i<text.length;i++){
					if(text[i]!=null){
						if(isopcional[i]){
							// An index past the end of the options falls back to the first option;
							// for example, with options {a, b, c}, "5" selects a. Non-numeric text
							// makes parseInt throw.
							if(Integer.parseInt(text[i])<optionInput[x].getItems().size()){
								String tmp=(String) optionInput[x].getItems().get(Integer.parseInt(text[i]));
								optionInput[x].setValue(tmp);
							}
							else{
								String tmp=(String) optionInput[x].getItems().get(0);
								optionInput[x].setValue(tmp);
							}
							x++;
							}
						else{
							inoutBox[y].setText(text[i]);
							y++;
						}
					}
				}
				return;
				
				}
			// Without combos, texts are applied only when there are no more of them than fields; a
			// longer array changes nothing.
			if(text.length<=inoutBox.length){
				for(int i=0;i<text.length;i++){
					inoutBox[i].setText(text[i]);
				}				
				return;
			}
			
	 }
	 
	 /**
	  * The index counts text fields only, not display positions, and an index past the last field
	  * is ignored.
	  */
	 public void setStringInOutBox(String text,int index){
		if(inoutBox==null) return;
			if(index<inoutBox.length){
					inoutBox[index].setText(text);
			}
	 }
	 
	 
	   public void setMaxVal(long v){
		   maxVal=v;
	   }
	   public void setMinVal(long v){
		   minVal=v;
	   }
	   public long getMaxVal(){
		   return maxVal;
	   }
	   public long getMinVal(){
	   	   return minVal;
	   }
	  /**
	   * Lets callers add their own nodes to the dialog's content.
	   */
	  public Pane getPanelContenedor(){
		   return Container;
	   }
	 

}
