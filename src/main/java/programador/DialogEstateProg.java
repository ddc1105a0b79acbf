/*
 * Builds a dialog with three text fields for a program number, a segment number and a time. Its
 * result is the three texts as a list when OK is pressed, or null otherwise. Each field gets a
 * ListenerChangeTextInput that filters every edit and clamps whole numbers into a range, showing
 * an error alert when it clamps. Each replacement the filter makes fires the same listener again.
 */
package programador;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class DialogEstateProg extends Dialog<List<String>> {

    /**
     * max and min bound whole-number values, signo allows a minus and dec above zero allows a dot.
     */
    class ListenerChangeTextInput implements ChangeListener<String>{
        private TextField txtInput;
        private int max,min;
        private boolean sig;
        private int decimales;

        public ListenerChangeTextInput(final TextField t, final int maximo,
                                       final int minimo, final boolean signo,
                                       final int dec){
            txtInput=t;
            max=maximo;
            min=minimo;
            sig=signo;
            decimales=dec;
        }

        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            // Plain digits, including empty text, skip filtering and go straight to the range
            // check.
            if(!newValue.matches("\\d*")) {

                // A second dot, a second minus or a minus after the first character restores
                // oldValue and stops, so "1.2.3" and "5-" revert.
                if (newValue.contains(".")||newValue.contains("-")) {
                    byte[] chars=newValue.getBytes();int j=0,k=0;
                    for (int i = 0; i < chars.length; i++){
                        if(chars[i]==".".getBytes()[0]){j++;}
                        if(chars[i]=="-".getBytes()[0]){k++;}
                        if(j>1||k>1){
                            txtInput.setText(oldValue);return;
                        }
                        if(i>0){
                            if(chars[i]=="-".getBytes()[0]){
                                txtInput.setText(oldValue);return;
                            }
                        }
                    }
                }

                // Strips every other character. The minus sign is kept only when signo is true,
                // and the dot only when decimales is above zero.
                String punto=decimales>0?".":"";
                // With signo false, "-12" becomes "12".
                if(sig){txtInput.setText(newValue.replaceAll("[^"+punto+"\\-\\d]", ""));}
                else {txtInput.setText(newValue.replaceAll("[^"+punto+"\\d]", ""));}
            }
            // sin un entero completo (campo vacio, "-", ".") no hay rango que comprobar
            if (!txtInput.getText().matches("-?\\d+")) {
                return;
            }
            // The clamp shows a modal alert. Values with a dot (kept only with decimales) skip the
            // range check, since they do not match the integer pattern.
            if (Double.parseDouble(txtInput.getText()) > max) {
                // The clamp's own setText re-enters the listener, which finds the value in range;
                // "45" with max 30 becomes "30".
                txtInput.setText(Integer.toString(max));
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Error");
                alert.setHeaderText("Rango excedido!!");
                alert.setContentText("El maximo es: " + String.valueOf(max));
                alert.showAndWait();
            }
            // Parsed as a double, so a digit string too long for an int still clamps instead of
            // throwing.
            if (Double.parseDouble(txtInput.getText()) < min) {
                txtInput.setText(Integer.toString(min));
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Error");
                alert.setHeaderText("Rango excedido!!");
                alert.setContentText("El minimo es: " + String.valueOf(min));
                alert.showAndWait();
            }

        }
    }

    public DialogEstateProg(String prog,String segmento,String tiempo){
        setTitle("Estado del Progrma");
        setHeaderText("");
        getDialogPane().getButtonTypes().addAll(ButtonType.OK,ButtonType.CANCEL);
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 150, 10, 10));

        TextField nroProg=new TextField();
        // Ranges are 0-30 for the program, 0-25 for the segment and 0-9999 for the time; none
        // allows a sign or a dot.
        nroProg.textProperty().addListener(new ListenerChangeTextInput(nroProg,30,0,false,0));
        nroProg.setPromptText("programa");
        // Set after the listener is attached, so a passed "40" shows as "30" with the error alert.
        nroProg.setText(prog);

        TextField nroSeg=new TextField();
        nroSeg.textProperty().addListener(new ListenerChangeTextInput(nroSeg,25,0,false,0));
        nroSeg.setPromptText("segmento");
        nroSeg.setText(segmento);

        TextField time=new TextField();
        time.textProperty().addListener(new ListenerChangeTextInput(time,9999,0,false,0));
        time.setPromptText("tiempo");
        time.setText(tiempo);

        grid.add(new Label("Progrma:"), 0, 0);
        grid.add(nroProg, 1, 0);
        grid.add(new Label("Segmento:"),0,1);
        grid.add(nroSeg,1,1);
        grid.add(new Label("Tiempo:"),0,2);
        grid.add(time,1,2);

        getDialogPane().setContent(grid);
        Stage stage = (Stage) getDialogPane().getScene().getWindow();
        stage.getIcons().add(new Image("Logo Dhacel 1.jpg"));

        // OK yields program, segment and time in that order, read when the dialog closes.
        setResultConverter(button -> {
            if (button == ButtonType.OK) {
                List<String> result=new ArrayList<String>();
                result.add(nroProg.getText());
                result.add(nroSeg.getText());
                result.add(time.getText());
                return result;
            }
            return null;
        });
    }
}
