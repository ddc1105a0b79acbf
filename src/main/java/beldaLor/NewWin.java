/*
 * A window that takes a title and a root node and adds an icon image. winShow shows it modally and
 * blocks until it is closed.
 */
package beldaLor;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

public class NewWin extends Stage {
	private Scene escena;

	public NewWin(String titulo, Parent toShow) {

		getIcons().add(new Image("Logo Dhacel 1.jpg"));

		this.setTitle(titulo);
		escena = new Scene(toShow);

		this.setScene(escena);
	}

	public synchronized void winShow() {
		this.showAndWait();
	}

	public synchronized void winClose() {
		this.close();
	}
}
