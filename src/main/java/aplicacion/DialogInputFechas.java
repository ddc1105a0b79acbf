/*
 * Shows a dialog holding the two given date pickers. On OK it returns a ResulInputFechas with
 * their dates as java.util.Date at local midnight, and Cancel or any other close returns null. The
 * constructor also fills the result with the pickers' current dates, but only the OK path returns
 * it.
 */
package aplicacion;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javafx.geometry.Insets;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

class DialogInputFechas extends Dialog<ResulInputFechas> {
    private ResulInputFechas resul;

    public DialogInputFechas(DatePicker ini, DatePicker fin) {
        Date date1;
        Date date2;
        // Both pickers must already hold a date, or getValue returns null and the constructor
        // throws.
        LocalDate ldate1 = ini.getValue();
        LocalDate ldate2 = fin.getValue();
        Calendar cal = new GregorianCalendar();
        // Calendar months start at zero, hence the minus one: March, month 3, is set as 2. The
        // calendar is not cleared here, so these first dates keep the current time of day.
        cal.set(ldate1.getYear(), ldate1.getMonthValue()-1, ldate1.getDayOfMonth());
        date1 = cal.getTime();
        cal.set(ldate2.getYear(), ldate2.getMonthValue()-1, ldate2.getDayOfMonth());
        date2 = cal.getTime();

        resul = new ResulInputFechas();
        resul.setFechaIni(date1);
        resul.setFechaFinal(date2);
        //Creando el dialogo con 2 selectores de fecha (inicial y final).
        // las fechas elegidas seran devueltas si presionamos ok, si presionamos cancelar se devuelve null
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(10, 10, 10, 10));
        // establecer los botones para el cuadro de diálogo
        this.getDialogPane().getButtonTypes().add(ButtonType.OK);
        this.getDialogPane().getButtonTypes().add(ButtonType.CANCEL);

        Label FechaIniLabel = new Label("Fecha Inicial:");
        Label FechaFinalLabel = new Label("Fecha Final:");
        grid.add(FechaIniLabel, 1, 0);
        // The caller's own pickers are placed in the grid, so a JavaFX node shown elsewhere moves
        // into this dialog, and the converter reads whatever the user picked in them.
        grid.add(ini, 2, 0);
        grid.add(FechaFinalLabel, 1, 1);
        grid.add(fin, 2, 1);

        // establecer, en este gridpane, el contenido de nuestro dialogo
        this.getDialogPane().setContent(grid);

        // convertir el resultado a las fechas elegidas cuando se presiona ok.
        this.setResultConverter(button -> {

            if (button == ButtonType.OK)
            {
                Calendar calr = new GregorianCalendar();
                // Clearing before the set zeroes the time fields, so each returned date falls at
                // local midnight.
                calr.clear();
                LocalDate ldateIni = ini.getValue();
                LocalDate ldateFin = fin.getValue();
                calr.set(ldateIni.getYear(), ldateIni.getMonthValue()-1, ldateIni.getDayOfMonth());
                Date fechaIni = calr.getTime();
                calr.clear();
                calr.set(ldateFin.getYear(), ldateFin.getMonthValue()-1, ldateFin.getDayOfMonth());
                Date fechaFin = calr.getTime();

                resul.setFechaIni(fechaIni);
                resul.setFechaFinal(fechaFin);
                return resul;
            } else if (button == ButtonType.CANCEL)
            {
                return  null;
            }else{
                return null;
            }
        });

    }
}
