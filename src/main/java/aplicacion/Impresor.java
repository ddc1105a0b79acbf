/*
 * Holds a text and a JavaFX TextArea and appends the text when run as a Runnable.
 */
package aplicacion;

import javafx.scene.control.TextArea;

class Impresor implements Runnable {
	
	private String texto;
	private TextArea textArea;

	public Impresor(String texto, TextArea textArea) {
		this.texto=texto;
		this.textArea=textArea;
	}

	@Override
	public void run() {
		textArea.appendText(texto);
		
	}
}
