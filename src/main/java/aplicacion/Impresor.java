package aplicacion;

import javafx.scene.control.TextArea;

class Impresor implements Runnable {
	
	private String argumento;
	private TextArea textArea;

	public Impresor(String texto, TextArea textArea) {
		this.argumento=(texto);
		this.textArea=(textArea);
	}

	@Override
	public void run() {
		// JavaFX requires this to run on the JavaFX application thread.
		textArea.appendText(argumento);
		
	}
}
