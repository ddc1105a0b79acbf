/*
 * Loads or saves a program as a semicolon-separated CsvFile, either as Etapa entries of three
 * cells or as Segmento entries of six. Each constructor does the whole job when called and ends by
 * showing an information or error alert. The reading constructor fills the array that the matching
 * getter returns. Column 1 of row 0 holds the entry count and each entry takes the next three or
 * six rows, so the writers and the reader must keep the same cell order.
 */
package programador;

import comun.CsvFile;

import java.io.FileNotFoundException;
import java.io.IOException;

import javafx.scene.control.Alert;

public class ArchivadorPrograma {

    /**
     * Assigned only on the "VF" path once the count cell is all digits; left null otherwise.
     */
    private Etapa[] datosLeidos;
    /**
     * Same rule for the other path, holding Segmento entries.
     */
    private Segmento [] datosLeidosP;
    /**
     * True only when the count was numeric and the entry loop finished without an exception.
     */
    private boolean isOk;

    /**
     * Any tipo other than "VF" takes the Segmento path. After a successful open, the information
     * alert is shown and the constructor returns, whether or not the count cell was numeric. A
     * false open or a caught file exception falls through to the error alert at the end.
     */
    public ArchivadorPrograma(final String name, final String tipo) {
        isOk = false;
        if(tipo.equals("VF")) {
            CsvFile file = new CsvFile(";", "prg");
            try {
                if (file.open(name)) {
                    String etapas = file.read(0, 1);
                    // The count must be all digits: "3" makes a three-entry array, while "", "-1"
                    // or "3a" skip loading.
                    if (etapas.matches("\\d+")) {
                        datosLeidos = new Etapa[Integer.parseInt(etapas)];
                        String vel, temp, tie;
                        // j walks the rows: entry i reads rows 3i+1 to 3i+3 of column 1, so a
                        // count of 2 uses rows 1-3 and 4-6.
                        for (int i = 0, j = 1; i < Integer.parseInt(etapas); i++) {
                            vel = file.read(j, 1);
                            temp = file.read(j + 1, 1);
                            tie = file.read(j + 2, 1);
                            {
                                j += 3;
                                // Etapa keeps the raw text and stores "-1" for a cell it rejects,
                                // so bad values do not stop the read.
                                datosLeidos[i] = new Etapa(vel, temp, tie);
                            }
                        }
                        isOk = true;
                    }
                    file.colseFile();
                    Alert alert = new Alert(Alert.AlertType.INFORMATION);
                    alert.setTitle("Informacion");
                    alert.setHeaderText(null);
                    alert.setContentText("Operacion exitosa!");
                    alert.show();
                    return;
                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        } else {
            CsvFile file = new CsvFile(";","prgP");
            try {if(file.open(name)) {
                String Segmentos=file.read(0,1);
                if(Segmentos.matches("\\d+")){
                    datosLeidosP = new Segmento[Integer.parseInt(Segmentos)];
                    String tipo_segmento, condicion_emer, tipo_tolerancia, temperatura_f, tiempo, tolerancia;
                    // Six rows per segment, so the second segment reads rows 7 to 12.
                    for(int i=0,j=1;i<Integer.parseInt(Segmentos);i++){
                        {
                            tipo_segmento=file.read(j,1);
                            condicion_emer=file.read(j+1,1);
                            tipo_tolerancia=file.read(j+2,1);
                            temperatura_f=file.read(j+3,1);
                            tiempo=file.read(j+4,1);
                            tolerancia=file.read(j+5,1);
                            j+=6;
                            // Unlike the Etapa path, the cells are parsed here. A non-numeric
                            // cell, or a byte cell outside -128..127, throws
                            // NumberFormatException, which neither catch clause handles.
                            datosLeidosP[i] = new Segmento(Integer.parseInt(tipo_segmento),Byte.parseByte(condicion_emer),
                                    Byte.parseByte(tipo_tolerancia),Integer.parseInt(temperatura_f),
                                    Integer.parseInt(tiempo), Integer.parseInt(tolerancia));
                        }
                    }
                    isOk=true;
                }
                file.colseFile();
                Alert alert=new Alert(Alert.AlertType.INFORMATION);
                alert.setTitle("Informacion");
                alert.setHeaderText(null);
                alert.setContentText("Operacion exitosa!");
                alert.show();
                return;
            }
            } catch (FileNotFoundException e){}
            catch (IOException e){}
        }
        // Reached when open returns false or a file exception was caught.
        Alert alert=new Alert(Alert.AlertType.ERROR);
        alert.setTitle("Error");
        alert.setHeaderText(null);
        alert.setContentText("Error al leer el programa, vuelva a intentarlo");
        alert.show();
    }

    /**
     * A null array returns at once with no file and no alert. Row 0 gets the count after the
     * "Etapas" label, and entry i's velocity, temperature and time go to rows j, j+1 and j+2 with
     * j=3i+1, the layout the reader expects.
     */
    public ArchivadorPrograma(final String namefile,Etapa[] datos) {
        if(datos==null) return;
        CsvFile file = new CsvFile(namefile,";","prg",true);
        try {
            file.write("Etapas");
            file.write(Integer.toString(datos.length),0,1);
            for(int i=0,j=1;i<datos.length;i++){
                file.write("Velocidad "+Integer.toString(i+1));
                file.write("Temperatura "+Integer.toString(i+1));
                file.write("Tiempo "+Integer.toString(i+1));
                file.write(datos[i].getVelocidad(),j,1);
                file.write(datos[i].getTemperatura(),j+1,1);
                file.write(datos[i].getTiempo(),j+2,1);
                j+=3;
            }
            file.colseFile();
            Alert alert=new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle("Informacion");
            alert.setHeaderText(null);
            alert.setContentText("Operacion exitosa!");
            alert.show();
            return;
        } catch (IOException e) {
        }
        // Only reached when an IOException interrupts writing.
        Alert alert=new Alert(Alert.AlertType.ERROR);
        alert.setTitle("Error");
        alert.setHeaderText(null);
        alert.setContentText("Error al guardar el programa, vuelva a intentarlo");
        alert.show();
    }

    /**
     * Six rows per segment, each int turned to text, in the same order the reader parses them.
     */
    public ArchivadorPrograma(final String namefile,Segmento[] datos) {
        if(datos==null) return;
        CsvFile file = new CsvFile(namefile,";","prgP",true);
        try {
            file.write("Segmentos");
            file.write(Integer.toString(datos.length),0,1);
            for(int i=0,j=1;i<datos.length;i++){
                file.write("tipo_segmento "+Integer.toString(i+1));
                file.write("condicion_emer "+Integer.toString(i+1));
                file.write("tipo_tolerancia "+Integer.toString(i+1));
                file.write("temperatura_f "+Integer.toString(i+1));
                file.write("tiempo "+Integer.toString(i+1));
                file.write("tolerancia "+Integer.toString(i+1));
                file.write(Integer.toString(datos[i].getTipoSegmento()),j,1);
                file.write(Integer.toString(datos[i].getCondEmerg()),j+1,1);
                file.write(Integer.toString(datos[i].getTipoTol()),j+2,1);
                file.write(Integer.toString(datos[i].getTempFinal()),j+3,1);
                file.write(Integer.toString(datos[i].getTiempo()),j+4,1);
                file.write(Integer.toString(datos[i].getTolerancia()),j+5,1);
                j+=6;
            }
            file.colseFile();
            Alert alert=new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle("Informacion");
            alert.setHeaderText(null);
            alert.setContentText("Operacion exitosa!");
            alert.show();
            return;
        }catch (IOException e){}
        Alert alert=new Alert(Alert.AlertType.ERROR);
        alert.setTitle("Error");
        alert.setHeaderText(null);
        alert.setContentText("Error al guardar el programa, vuelva a intentarlo");
        alert.show();
    }

    /**
     * Returns the field itself; null unless a "VF" read got past the count.
     */
    public Etapa[] getDatosLeidos() {
        return datosLeidos;
    }
    public Segmento[] getDatosLeidosP() {
        return datosLeidosP;
    }

}
