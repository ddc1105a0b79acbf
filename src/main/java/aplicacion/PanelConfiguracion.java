/*
 * Builds an instrument configuration dialog on top of PopMenu. It holds ID and CANAL inputs
 * limited to 1..255, a unit field, one checkbox per stored data value laid out four per grid
 * column, alarm add and remove buttons, and a programmer combo box. The alarm buttons change the
 * ConfigInstrument and rewrite the config file immediately, and they grow or shrink the cbs and
 * csResult arrays in step. show() blocks on the menu; only a confirmed answer fills resultados and
 * csResult, which the getters then return.
 */
package aplicacion;

import beldaLor.PopMenu;
import beldaLor.RespuestasMenuUp;

import instrumento.ConfigInstrument;
import instrumento.DataInstrumentTypes;
import instrumento.Direcciones;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;

public class PanelConfiguracion{
	
	private PopMenu menu;
	private List<String> inputNames;
	/**
	 * Stays null until show() gets an answer; isResultOK and getResultados rely on that.
	 */
	private String[] resultados= null;
	private TextField tunidad;
	private ConfigInstrument conf;
	private ConfigFile confFile;	
	private CheckBox[] cbs;
	/**
	 * Parallel to cbs, with one flag per data value. Entries stay false until a confirmed show
	 * copies the checkbox states in, so before that the array does not reflect the initial
	 * selection.
	 */
	private boolean[] csResult;
	private GridPane hcheck;
	private final ComboBox<String> opcionesP;
	
	public PanelConfiguracion( String nroInst, int id, int canal, String unidad, String programador, ConfigInstrument c, ConfigFile cf){
		Direcciones manejadorAdress= new Direcciones();
		conf= c;
		confFile= cf;
		Map<String, Boolean> checkbox = new HashMap<>();
		
		inputNames= new ArrayList<String>(); 
		inputNames.add("ID");
		inputNames.add("CANAL");
		
		menu= new PopMenu( "Config Instrumento " + nroInst, "Seleccione: ", checkbox, inputNames, true, false);
		menu.setMaxVal(255);
		menu.setMinVal(1);
		menu.setStringInOutBox( Integer.toString(id), 0);
		menu.setStringInOutBox( Integer.toString(canal), 1);
		
		Separator separator0= new Separator();
		Separator separator1= new Separator();
		Separator separator2= new Separator();
		Separator separator3= new Separator();
		
		tunidad= new TextField();
        tunidad.setMaxWidth(80);
        tunidad.setText(unidad);
        Label luni= new Label();
        luni.setText("UNIDAD");
        
        HBox hBT= new HBox();
        hBT.setPadding(new Insets( 10,10,10,10));
        hBT.setSpacing(5);
        hBT.setAlignment(Pos.CENTER_LEFT); 
        hBT.getChildren().addAll( luni, tunidad);
        
        HBox boxBotones= new HBox();
        boxBotones.setPadding(new Insets( 8,8,8,8) );
		boxBotones.setAlignment(Pos.CENTER);
		boxBotones.setSpacing(10);
       
        Button newAlarma = new Button("New Alarm");
			newAlarma.setContentDisplay(ContentDisplay.CENTER);
			newAlarma.setOnAction(new EventHandler<ActionEvent>() {
	    			@Override
	    			public void handle(ActionEvent event) {
	    				// An alarm is added only while the total is below the maximum and
	    				// checkIdsCanales returns false for this instrument's id. The file is
	    				// written right away, whether or not the dialog is later confirmed.
	    				if( conf.getCantAlarmasTotales() < conf.MAX_CANT_ALARMAS  && !confFile.checkIdsCanales(conf.getIdInstrument()) ){
	    					conf.addTipoValores(DataInstrumentTypes.DataType.POTENCIA_ALARMA, conf.MAX_CANT_ALARMAS);
	    					confFile.actualizarValoresInfile(Integer.parseInt(nroInst), conf.getArrayTipoValores());
	    					
	    					// copyOf pads with false, so the new alarm also starts unselected in
	    					// the results.
	    					csResult= Arrays.copyOf(csResult, csResult.length + 1);
			    	
	    					cbs= Arrays.copyOf(cbs, cbs.length + 1);
			    		
	    					List<String> adress= conf.getAdress();
	    					// The label comes from the last address in the list, which assumes the
	    					// alarm just added is listed last.
	    					cbs[cbs.length-1]= new CheckBox( manejadorAdress.getNameAdress( adress.get(adress.size()-1) ));
				    		cbs[cbs.length-1].setSelected(false);
	    					
				    		// Uses the same placement as the initial loop: index cant goes to
				    		// column cant/4+1, row cant%4, and both branches compute exactly that.
				    		// E.g. with six checkboxes cant is 5, giving column 2, row 1.
				    		int cant= cbs.length-1;
				    		int i, j;
				    		if(cant%4 == 0){
				    			i= cant/4 + 1;
				    			j= 0;
				    		}else{
				    			int resto= cant%4;
				    			i= cant/4 + 1;
				    			j= resto;
				    		}
				    		hcheck.add(cbs[ cbs.length-1 ], i, j);	    				
	    				}
	    			}
	    		});
        
        Button deleteAlarma = new Button("Remove Alarm");
			deleteAlarma.setContentDisplay(ContentDisplay.CENTER);
			deleteAlarma.setOnAction(new EventHandler<ActionEvent>() {
	    			@Override
	    			public void handle(ActionEvent event) {  
	    				// At least one alarm is always kept. The last checkbox is taken off the
	    				// grid, and both arrays lose their last entry.
	    				if( conf.getCantAlarmasTotales() > 1){
	    					conf.removeTipoValores(DataInstrumentTypes.DataType.POTENCIA_ALARMA);
	    					confFile.actualizarValoresInfile(Integer.parseInt(nroInst), conf.getArrayTipoValores());
	    					hcheck.getChildren().remove(cbs[cbs.length-1]);
	    					
	    					csResult= Arrays.copyOf(csResult, csResult.length - 1);
					    				
			    			cbs= Arrays.copyOf(cbs, cbs.length - 1);
	    				}
	    			}
	    		});
	    	
		boxBotones.getChildren().addAll( newAlarma, deleteAlarma);
		
		Label Selecc= new Label("Datos a Almacenar:");
			Selecc.setFont(new Font(14));
			Selecc.setPadding(new Insets( 10,10,10,10));
		
		hcheck= new GridPane();
			hcheck.setPadding(new Insets( 10,10,10,10));
			hcheck.setAlignment(Pos.CENTER_LEFT);
			hcheck.setHgap(5);
	     
	     // Both arrays are sized from the current value types, so csInit must have at least as
	     // many entries.
	     cbs= new CheckBox[ conf.getArrayTipoValores().length ];
	     csResult= new boolean[ conf.getArrayTipoValores().length ];
	     boolean[] csInit= conf.getIsValorToAlmacenar();
	     
	     List<String> adress= conf.getAdress();
	     // Four checkboxes per grid column
	     for( int i=0, j=0, k=0; i<conf.getArrayTipoValores().length; i++ , k++){
	    	 	// PROGRAMA gets a fixed label. Every other entry is named from the address at the
	    	 	// same index, so the address list must line up with the value types.
	    	 	if( conf.getArrayTipoValores()[i].equals(DataInstrumentTypes.DataType.PROGRAMA) ){
	    	 		cbs[i]= new CheckBox("Programa");
	    	 	}else{
	    	 		cbs[i]= new CheckBox( manejadorAdress.getNameAdress(adress.get(i)) );
	    	 	}
	        cbs[i].setSelected(csInit[i]);
	        // j starts at 0 and increases at every multiple of four, so column 0 stays empty.
	        // Indices 0..3 land in column 1, rows 0..3, and index 4 starts column 2 at row 0.
	        if(i%4 == 0){
	        		j++;
	        		k= 0;
	        }
	        hcheck.add(cbs[i], j, k);
	     }
	     
	     Label SeleccProgramador= new Label("Programdor:");
			SeleccProgramador.setFont(new Font(14));
			SeleccProgramador.setPadding(new Insets( 10,10,10,10));
		
		List<String> tlist= new ArrayList<String>();
			tlist.add("no");
			tlist.add("Programador");
			tlist.add("VF");
		ObservableList<String> tl = FXCollections.observableList(tlist); 
		opcionesP= new ComboBox<String>(tl);		
			// The current value is shown even if it is not one of "no", "Programador" or "VF".
			opcionesP.setPromptText(programador);
			opcionesP.setValue(programador);
		    
		HBox hBTp= new HBox();
	        hBTp.setPadding(new Insets( 10,10,10,10));
	        hBTp.setSpacing(5);
	        hBTp.setAlignment(Pos.CENTER_LEFT); 
	        hBTp.getChildren().addAll( SeleccProgramador, opcionesP);
		
		menu.getPanelContenedor().getChildren().addAll( separator0, boxBotones, separator1, hBT, separator2, Selecc, hcheck, separator3, hBTp);
	}
	
	public void show(){
		// An empty result leaves resultados and csResult unchanged.
		Optional<RespuestasMenuUp> r= menu.showAndWait();
		
		if (r.isPresent()){			
		    String[] tmp= r.get().getRespuestasInputs();
		    // One extra slot holds the unit text, placed at index tmp.length after all the input
		    // answers.
		    resultados= new String[ tmp.length + 1 ];
		    
		    for( int i=0; i<tmp.length; i++ ){
		    		resultados[i]= tmp[i];
		    }		    
		    resultados[ tmp.length ]= tunidad.getText();
		    
		    for( int i=0; i< cbs.length; i++ ){
		    		csResult[ i ]= cbs[i].isSelected();
		    }
		}
	}
	
	public boolean isResultOK(){
		if( resultados == null){
			return false;
		}
		return true;
	}
	
	public String getResultados( int index ){
		// Returns null before a confirmed show; an index past the answers plus the unit throws.
		if( resultados == null){
			return null;
		}
		return resultados[index];
	}
	
	public boolean[] getValsToAlmacenar( ){
		return csResult;
	}
	
	public String isProgramador(){
		// Returns the combo value whether or not the dialog was confirmed. It can be a value
		// outside the list, since the constructor sets it directly.
		return opcionesP.getValue();
	}
}
