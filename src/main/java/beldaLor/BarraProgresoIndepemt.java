package beldaLor;

import javafx.animation.PauseTransition;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * Ventana propia con una BarraProgreso2 que se llena en el tiempo dado (ms). Se crea y se muestra
 * en el hilo de JavaFX: showBarraProgress la abre modal y vuelve cuando el tiempo se cumple y la
 * ventana se cierra. Mientras espera, showAndWait sigue atendiendo eventos, asi la ventana se pinta
 * y corren los Platform.runLater de los hilos de carga.
 */
public class BarraProgresoIndepemt extends Stage {

	private final BarraProgreso2 barra;
	private final PauseTransition espera;

	public BarraProgresoIndepemt(String titulo, long ms) {
		barra = new BarraProgreso2(titulo, ms);
		barra.setPadding(new Insets(15));
		setTitle(titulo);
		setScene(new Scene(barra));
		setResizable(false);
		initModality(Modality.APPLICATION_MODAL);
		getIcons().add(new Image("Logo Dhacel 1.jpg"));
		espera = new PauseTransition(Duration.millis(ms));
		espera.setOnFinished(e -> close());
		// El tiempo cuenta desde que la ventana se ve.
		setOnShown(e -> {
			barra.start();
			espera.playFromStart();
		});
	}

	public void showBarraProgress() {
		// Sin tiempo el cierre llegaria antes de abrir y la espera no terminaria nunca.
		if (espera.getDuration().lessThanOrEqualTo(Duration.ZERO)) return;
		showAndWait();
	}
}
