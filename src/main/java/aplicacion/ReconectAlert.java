/*
 * Warns that the instruments could not be reached and starts a one-minute repeating retry stored
 * in PanelPrincipal.reconectTimer. While the connect button's tooltip reads "Comenzar", each tick
 * closes the alert and fires the button; otherwise the tick stops the timer. Because run creates
 * and shows an Alert, it must execute on the JavaFX thread.
 */
package aplicacion;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.util.Duration;

class ReconectAlert implements Runnable{
    
	public void run() {
		Alert alert = new Alert(Alert.AlertType.INFORMATION);
		// Retries the connection every minute until it is no longer stopped
		PanelPrincipal.reconectTimer= new Timeline(
				  new KeyFrame( Duration.minutes(1),
				        new EventHandler<ActionEvent>() {
				        	@Override
				          public void handle(ActionEvent event) {
				        		if( PanelPrincipal.bconect.getTooltip().getText().equals("Comenzar")){
				        			alert.close();
				        			PanelPrincipal.bconect.fire();
				        		}else{
				        			PanelPrincipal.reconectTimer.stop();
				        		}
				          }
				        }
				  ));
		// The timer starts before showAndWait, so it keeps ticking while the alert blocks.
		PanelPrincipal.reconectTimer.setCycleCount(Animation.INDEFINITE);
		PanelPrincipal.reconectTimer.play();
		
        alert.setTitle("Informacion");
        alert.setHeaderText(null);
        alert.setContentText("No es posible comunicarse con el/los instrumento,\nintente conectarse nuevamente!"
        		+ "\nen 1 minutos se intentara conectar automaticamente");
        alert.showAndWait();
	}
}
