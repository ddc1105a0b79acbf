/*
 * Filters a text field's content as the user types, keeping only digits, at most one decimal point
 * and, when allowed, a single leading minus sign. It then pulls numbers outside an integer range
 * back to the nearest bound and shows an error dialog. Corrections are written back to the field
 * given to the constructor. When this listener is attached to that field's text property, each
 * setText fires it again on the corrected text.
 */
package beldaLor;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.TextField;

class ListenerChangeTextInput implements ChangeListener<String> {

	private TextField txtInput;
	private int max;
	private int min;
	/**
	 * When false, minus signs are removed from the text.
	 */
	private boolean sig;
	private int decimales;

	public ListenerChangeTextInput(TextField t, int maximo, int minimo, boolean signo, int dec) {
		txtInput = t;
		max = maximo;
		min = minimo;
		sig = signo;
		decimales = dec;
	}

	@Override
	public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
		// Empty text and plain digits need no filtering and go straight to the range checks.
		if (!newValue.matches("\\d*")) {
			// Malformed text reverts to the previous value rather than being cleaned. For example,
			// "1.2.3" reverts at the second point, and "5-" reverts because its '-' is at index 1.
			if (newValue.contains(".") || newValue.contains("-")) {
				byte[] chars = newValue.getBytes();
				int puntos = 0;
				int signos = 0;
				for (int i = 0; i < chars.length; i++) {
					if (chars[i] == ".".getBytes()[0])
						puntos++;
					if (chars[i] == "-".getBytes()[0])
						signos++;
					// Only one point, one sign, and the sign only at the start
					if (puntos > 1 || signos > 1 || (i > 0 && chars[i] == "-".getBytes()[0])) {
						txtInput.setText(oldValue);
						return;
					}
				}
			}
			// Any character other than a digit, '.' or, if sig is set, '-' is dropped, so "a5"
			// becomes "5".
			if (sig) {
				txtInput.setText(newValue.replaceAll("[^.\\-\\d]", ""));
			} else {
				txtInput.setText(newValue.replaceAll("[^.\\d]", ""));
			}
		}
		// Out-of-range values are clamped, e.g. max 100 and typed "150" become "100", then an
		// error dialog is shown. Text that is no number yet, such as "", "-" or "5.", is not checked.
		if (txtInput.getText().matches("-?\\d+(\\.\\d+)?") && Double.parseDouble(txtInput.getText()) > max){
	    	txtInput.setText(Integer.toString(max));
	    	Alert alert = new Alert(AlertType.ERROR);
	        alert.setTitle("Error");
	        alert.setHeaderText("Rango excedido!!");
	        alert.setContentText("El maximo es: "+String.valueOf(max));
	        alert.showAndWait();
	    }
	    // This runs on the text left after the max check, so equal bounds are accepted and only
	    // strictly smaller values are raised to min.
	    if (txtInput.getText().matches("-?\\d+(\\.\\d+)?") && Double.parseDouble(txtInput.getText()) < min){
	    	txtInput.setText(Integer.toString(min));
	    	Alert alert = new Alert(AlertType.ERROR);
	        alert.setTitle("Error");
	        alert.setHeaderText("Rango excedido!!");
	        alert.setContentText("El minimo es: "+String.valueOf(min));
	        alert.showAndWait();
	    }
	}

}
