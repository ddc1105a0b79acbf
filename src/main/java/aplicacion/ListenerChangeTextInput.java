package aplicacion;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;

/**
 * Keeps a TextField numeric: digits, at most one '.', and a '-' only as the first character. The
 * '-' survives stripping only when sig is set. Out-of-range values are replaced by max or min.
 */
class ListenerChangeTextInput implements ChangeListener<String> {
	private TextField txtInput;
	private double max, min;
	private boolean sig;

	public ListenerChangeTextInput(TextField t, double maximo, double minimo, boolean signo) {
		txtInput = t;
		max = maximo;
		min = minimo;
		sig = signo;
	}

	@Override
	public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
		String tmp = newValue;
		if ( !tmp.matches("\\d*")){
			if(tmp.contains(".") || tmp.contains("-")){
				byte[] chars = newValue.getBytes();
				int j,k;
				j=k=0;
				for(int i=0; i<chars.length; i++){
					if(chars[i] == ".".getBytes()[0]) j++;             
					if(chars[i] == "-".getBytes()[0]) k++; 
					// A second '.' or '-', or a '-' after the first character, restores the
					// previous text.
					if(j>1 || k>1 || (i>0 && chars[i] == "-".getBytes()[0])) {
						txtInput.setText(oldValue);
						return;
					}
				}
			}
			if(sig)
				txtInput.setText(tmp.replaceAll("[^.\\-\\d]", ""));
			else
				txtInput.setText(tmp.replaceAll("[^.\\d]", ""));
		}
		// The range is checked on the field's text as it now stands, since stripping may have
		// dropped a '-'. Each setText fires this listener again with the new text.
		tmp = txtInput.getText();
		if(tmp.matches("-?\\d+(\\.\\d+)?")) {
			if(Double.parseDouble(tmp) > max) txtInput.setText(Double.toString(max));
			if(Double.parseDouble(tmp) < min) txtInput.setText(Double.toString(min));
		}
	}
}
