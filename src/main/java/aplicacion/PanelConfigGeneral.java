/*
 * Shows a fixed-size settings window where the user picks a port from a menu, enters a sampling
 * time and toggles LED blinking, then returns the chosen values through getters. The constructor
 * builds the whole window and records the starting values. show() blocks until the window closes
 * and only then validates the time text, so read the getters after show() returns. Handlers write
 * into shared fields: menu items set puertoSelec, the checkbox sets parpadeo, and the buttons set
 * isOk, which show() checks.
 */
package aplicacion;

import beldaLor.NewWin;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

public class PanelConfigGeneral {
	private NewWin win;
	
	/**
	 * Each menu item gets its own listener that holds the item's position. On click, the listener
	 * reads that item's text back from the menu, so the stored value is the text shown. The check
	 * icon stays on the starting port and does not move.
	 */
	class ItemListener implements EventHandler<ActionEvent>{
		private int nroItem;
		
		public ItemListener( int i) {
			nroItem= i;
		}

		public void handle(ActionEvent event) {
			puertoSelec= menuPuertos.getItems().get(nroItem).getText();
		}
	}
	
	private boolean isRunWin= false;
	/**
	 * Starts false, so if the window is closed without either button, show() handles it like
	 * Cancel.
	 */
	private boolean isOk= false;
		
	private MenuButton menuPuertos;
	private TextField tadq;
	/**
	 * Bounds that show() applies to the sampling time, which the field label gives in tenths of a
	 * second.
	 */
	private final int maxVal= 36000;
	private final int minVal= 5;
	private String puertoSelec;
	private String puertoIni;
	private int tiempo;
	private boolean parpadeo;
	
	public PanelConfigGeneral( String[] puertos, int iniT, String inip, boolean p){
		puertoSelec= inip;
		// The starting port is kept here so a cancelled dialog can restore it.
		puertoIni= inip;
		tiempo= iniT;
		parpadeo= p;
		
		VBox ventana= new VBox();
		ventana.setPadding(new Insets( 2, 2, 2, 2));
		
		VBox BotonesBox= new VBox();
		BotonesBox.setPadding(new Insets( 10,10,10,10));
		BotonesBox.setSpacing(5);
		BotonesBox.setAlignment(Pos.CENTER);
	
		menuPuertos= new MenuButton("PUERTOS");
		MenuItem[] items;
				
		// A null array leaves the menu empty. Otherwise the item equal to inip gets the check
		// icon, and a null inip marks no item.
		if( puertos != null){
			items= new MenuItem[puertos.length];
			for( int i=0; i< puertos.length; i++){
				items[i]= new MenuItem(puertos[i]);
				menuPuertos.getItems().add(items[i]);
		    	items[i].setOnAction(new ItemListener(i));
		    	if( puertos[i].equals(inip)){
		    		ImageView image= new ImageView("/Iconos/success.png");
		    		image.setFitHeight(20);
					image.setFitWidth(20);
					items[i].setGraphic(image);
		    	}
			}
		}
		
		tadq= new TextField();
        tadq.setMaxWidth(130);
        tadq.setText(Integer.toString(iniT));
        Label tadqt= new Label();
        tadqt.setText("MUESTREO (DecimasSeg):");
        
        VBox vBT= new VBox();
        vBT.setPadding(new Insets( 10,10,10,10));
        vBT.setSpacing(5);
        vBT.setAlignment(Pos.CENTER); 
        vBT.getChildren().addAll( tadqt, tadq);
        
        tadq.textProperty().addListener( new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, 
                                String newValue) {
                // Text that is all digits, empty, or starts with '-' is left as typed; anything
                // else loses every non-digit, e.g. "12a" becomes "12" while "-1a" stays. The
                // setText call fires this listener again with a digits-only value, which then
                // passes unchanged.
                if (!newValue.matches("\\d*") && !newValue.regionMatches(0, "-", 0, 1)) {
                	tadq.setText(newValue.replaceAll("[^\\d]", ""));
                }
            }
        });
        
        // parpadeo follows the checkbox at once, not only when Accept is pressed.
        CheckBox modoLeds= new CheckBox("Leds Parpadeo");
			modoLeds.setSelected(parpadeo);
			modoLeds.setOnAction(new EventHandler<ActionEvent>() {				
				@Override
				public void handle(ActionEvent event) {
					parpadeo= modoLeds.isSelected();					
				}
			});
        HBox modoLedsBox= new HBox();
    		modoLedsBox.setPadding(new Insets( 10,10,10,10));
    		modoLedsBox.setSpacing(5);
    		modoLedsBox.setAlignment(Pos.CENTER);
        modoLedsBox.getChildren().add(modoLeds);
        
        BotonesBox.getChildren().addAll(menuPuertos, vBT);	
		
		DropShadow shadow = new DropShadow();
		Button bAceptar= new Button("Aceptar");
			bAceptar.setEffect(shadow);
			bAceptar.setOnAction(new EventHandler<ActionEvent>() {
	
				@Override
				public void handle(ActionEvent event) {	
					// isOk is set before the window closes, so when showAndWait in show() returns
					// it already sees the choice.
					Platform.runLater( new Runnable() {
						public void run() {			
							isOk= true;
							win.close();
						}			
					});
				}
				
			});
		Button bCancelar= new Button("Cancelar");
			bCancelar.setEffect(shadow);
			bCancelar.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {	
					Platform.runLater( new Runnable() {
						public void run() {			
							isOk= false;
							win.close();
						}			
					});
				}			
			});
			
			HBox BotonesOut= new HBox();
			BotonesOut.setPadding(new Insets( 25,0,0,0));
			BotonesOut.setSpacing(5);
			BotonesOut.setAlignment(Pos.CENTER);
			BotonesOut.getChildren().addAll( bAceptar, bCancelar);					      
		
	
		Separator separator1 = new Separator();
		Separator separator2 = new Separator();
		
		Label adqconf= new Label("Adquisicion: ");
			adqconf.setFont(new Font(15));
		HBox adqconfBox= new HBox();
			adqconfBox.setPadding(new Insets( 10,10,10,10));
			adqconfBox.setSpacing(5);
			adqconfBox.getChildren().add(adqconf);
		
		Label rendimientoconf= new Label("Rendimiento: ");
			rendimientoconf.setFont(new Font(15));
		HBox rendimientoconfBox= new HBox();
			rendimientoconfBox.setPadding(new Insets( 10,10,10,10));
			rendimientoconfBox.setSpacing(5);
			rendimientoconfBox.getChildren().add(rendimientoconf);
					
		ventana.getChildren().addAll( adqconfBox, BotonesBox, separator1, rendimientoconfBox, modoLedsBox, separator2, BotonesOut);
		ventana.setPrefSize(250, 200);
		
		win= new NewWin("Configuracion", ventana);
		win.setResizable(false);
	}
	
	/**
	 * Blocks until the window closes. On accept, text that is not a whole number (empty, a lone
	 * "-") becomes minVal and other values are clamped to minVal..maxVal. Comparing as double
	 * first lets large input clamp instead of overflowing, e.g. "99999999999999999999" gives 36000.
	 */
	public void show(){
		isRunWin= true;
		win.showAndWait();
		
		// Only an accepted dialog changes tiempo; otherwise it keeps its previous value, iniT at
		// first.
		if( isOk){
			if( !tadq.getText().matches("-?\\d+") ){
				tiempo= minVal;
			}else{
				if( Double.parseDouble(tadq.getText()) > maxVal ){
					tiempo= maxVal;
				}else{
					if( Double.parseDouble(tadq.getText()) < minVal ){
						tiempo= minVal;
					}else{
						// Reached only for values from 5 to 36000, so parseInt cannot overflow;
						// e.g. "150" gives 150, while "-3" was already turned into 5 above.
						tiempo= Integer.parseInt(tadq.getText());
					}
				}			
			}
		}else{
			// Discards any port picked from the menu during this showing.
			puertoSelec= puertoIni;
		}		
		isRunWin= false;		
	}
	
	public String getPuertoSelec(){
		return puertoSelec;
	}
	
	public int getTiempoMuestreo(){
		return tiempo;
	}
	
	public boolean getIsParpadeoEnable(){
		return parpadeo;
	}
}
