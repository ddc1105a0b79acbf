/*
 * A small fixed-size notice window shows a message above a spinning progress indicator. A dash is
 * appended to the message on each timer event. Showing the window starts a TimeOut created with
 * 1000. Its onFinish calls start again, so the timer keeps running until Terminar stops it and
 * closes the window.
 */
package beldaLor;

import comun.ChangeEventListener;
import comun.Event;
import comun.TimeOut;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.image.Image;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Stage;

public class PanelProgreso extends Stage {

	TimeOut time;

	public PanelProgreso(String mensaje) {
		StackPane contenedor = new StackPane();
		this.setTitle("Aviso");
		Scene escena = new Scene(contenedor, 200, 70);
		this.setScene(escena);
		this.setResizable(false);

		time = new TimeOut(1000);
		// The trailing newline puts the dashes added by the listener on their own line below the
		// message.
		final Label label = new Label(mensaje + "\n");
		label.setFont(Font.font("Arial", 16));
		label.setTextFill(Color.web("#0076a3"));

		final ProgressIndicator pi = new ProgressIndicator();
		// A progress of -1 makes the indicator indeterminate, so it spins without showing a
		// fraction.
		pi.setProgress(-1);
		this.getIcons().add(new Image("Logo Dhacel 1.jpg"));

		class listenerTimer implements ChangeEventListener {
			/**
			 * Estructura escucha que se activa cuando salte el timer.
			 *
			 */

			@Override
			public void onEvento(Event ev) {
				// The timer event may arrive off the JavaFX thread, so the label change is posted
				// to that thread.
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						label.setText(label.getText().concat("-"));
					}
				});

			}

			@Override
			public void onFinish(Event ev) {

				time.start();

			}

		}

		listenerTimer timerfunc = new listenerTimer();
		time.addEventListener(timerfunc);
		// The timer starts only once the window is shown, not at construction.
		this.setOnShown(e -> time.start());
		contenedor.getChildren().addAll(label, pi);

	}

	public void Mostrar() {
		this.show();
	}

	public void Terminar() {
		time.stop();
		this.close();
		try {
			this.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
