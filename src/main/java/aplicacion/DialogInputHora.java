package aplicacion;

import javafx.geometry.Insets;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * A dialog for a time in "hh:mm:ss" form.
 */
class DialogInputHora extends Dialog<String> {
    public DialogInputHora(String horaIni) {
        //Creando el dialogo con 3 textfields para horas, minutos y segundos.
        // la hora introducida sera devuelta si presionamos ok, si presionamos cancelar se devuelve la hora inicial
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(10, 10, 10, 10));
        // establecer los botones para el cuadro de diálogo
        this.getDialogPane().getButtonTypes().add(ButtonType.OK);
        this.getDialogPane().getButtonTypes().add(ButtonType.CANCEL);

        // horaIni needs at least three ':'-separated parts, otherwise indexing throws
        // ArrayIndexOutOfBoundsException.
        String[] inicial = horaIni.split("\\:");
        TextField hours = new TextField(inicial[0]);
        hours.setMaxWidth(40);
        // The listener gets 23.0 and 0.0 for hours; minutes and seconds below get 59.0 and 0.0.
        hours.textProperty().addListener(new ListenerChangeTextInput(hours,23.0,0.0,false));
        TextField minutes = new TextField(inicial[1]);
        minutes.setMaxWidth(40);
        minutes.textProperty().addListener(new ListenerChangeTextInput(minutes,59.0,0.0,false));
        TextField seconds = new TextField(inicial[2]);
        seconds.setMaxWidth(40);
        seconds.textProperty().addListener(new ListenerChangeTextInput(seconds,59.0,0.0,false));

        Label puntosH = new Label(":");
        Label puntosM = new Label(":");
        grid.add(hours, 1, 0);
        grid.add(puntosH, 2, 0);
        grid.add(minutes, 3, 0);
        grid.add(puntosM, 4, 0);
        grid.add(seconds, 5, 0);

        // establecer, en este gridpane, el contenido de nuestro dialogo
        this.getDialogPane().setContent(grid);

        // convertir el resultado a texto hh:mm:ss cuando se presiona ok.
        this.setResultConverter(button -> {

            if (button == ButtonType.OK)
            {
                String tmp = "";
                // Fields are joined as typed, without zero padding: "7", "5", "0" gives "7:5:0".
                return  tmp.concat(hours.getText()).concat(":").concat(minutes.getText()).concat(":").concat(seconds.getText());
            } else if (button == ButtonType.CANCEL)
            {
                // Cancel returns the initial time unchanged; closing the dialog any other way
                // returns null.
                return  horaIni;
            }else{
                return null;
            }
        });

    }
}
