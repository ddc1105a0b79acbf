/*
 * Shows, edits and moves temperature programs of an instrument in a modal window, in one of two
 * forms: stage programs (Etapa: velocity, temperature, time) when the programmer type is "VF", and
 * segment programs (Segmento) otherwise. A program reaches the fields datos or datosP from an
 * instrument read run by LectorProgramador on a background thread, from a .prg or .prgP file
 * through ArchivadorPrograma, or from the PopMenu editor. visualizar then draws it, and it can be
 * sent to an instrument slot with CargadorPrograma or saved to a file. The handlers share the
 * chosen slot (nroPrg), the program name, the decimal count and a list of slot names kept in step
 * with a CSV file. The constructor builds everything, and show() opens the window.
 */
package programador;

import aplicacion.ConectorSerial;
import aplicacion.LectorAsincronico;
import aplicacion.PanelPrincipal;

import comun.ChangeEventListener;
import comun.CsvFile;
import comun.Event;
import comun.EventosControl;

import beldaLor.BarraProgreso2;
import beldaLor.GraficoXY2;
import beldaLor.NewWin;
import beldaLor.PopMenu;
import beldaLor.RespuestasMenuUp;

import instrumento.ConfigInstrument;
import instrumento.DataInstrumentTypes;
import instrumento.Direcciones;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextInputDialog;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.FileChooser;
import javafx.stage.Screen;

/**
 * The constructor builds the editor window and all its handlers. The program being edited lives in
 * fields that every handler reads and writes, so what a handler does depends on which read, edit
 * or slot choice ran before it.
 */
public class MenuNewPrograma {

    /**
     * Chart with the single series "Programa" and time on the X axis; visualizar clears and
     * redraws that series whenever a program is loaded or edited.
     */
    private GraficoXY2 grafico;
    private NewWin win;
    /**
     * The stage program that visualizar draws and that both save paths send, replaced as a whole
     * on each read or edit; after an instrument read its values are decimal text, such as
     * temperature "250.5" and velocity "2.5".
     */
    private Etapa[] datos;
    /**
     * True only while show() is blocked in showAndWait, that is while the modal window is open.
     */
    private boolean isRunWin = false;
    /**
     * Implied decimals in temperatures, read from the instrument when the editor opens and again
     * with each program read.
     */
    private int decimales = 0;
    private Button newValor;
    /**
     * Stage program as last read from the instrument or a file. Only reads assign it, so the
     * editor prefills from the last read, not from the last edit.
     */
    private Etapa[] progEjec;
    /**
     * Segment program as last read; after an instrument read it is the same array object as
     * datosP, and after a file read it holds the result of a separate getDatosLeidosP call.
     */
    private Segmento[] progEjecP;
    /**
     * Segment program that visualizar draws and the saves send; the editor replaces it with a new
     * array and leaves progEjecP as it was.
     */
    private Segmento[] datosP;

    /**
     * Slot names from the "Programas" CSV file: list index i is instrument program number i + 1
     * and CSV row i + 1, since row 0 is skipped on load.
     */
    private List<String> list;

    /**
     * Progress bar along the bottom of the window: started before each instrument read or write
     * and stopped by terminar() when the result arrives.
     */
    private BarraProgreso2 barraEstado;
    /**
     * Name of the current program, taken from the chosen list entry, the file name or the editor's
     * name dialog, and shown in labelName and in the progress subtitle.
     */
    private String nombrePrg;
    /**
     * Index into list of the target instrument slot. -1 means no slot is chosen yet, which makes
     * both save-to-instrument paths and the editor ask for one.
     */
    private int nroPrg = -1;

    /**
     * Large title under the buttons, of the form "nro.:3  Nombre: X", or just the name after a
     * file read.
     */
    private Label labelName = new Label();

    /**
     * Builds the window and its handlers, and also talks to the instrument once to get its decimal
     * count and reads the slot names from the CSV file, so the connection and the config path must
     * be ready when the object is created.
     */
    public MenuNewPrograma(ConectorSerial com, ConfigInstrument conf) {

        labelName.setFont(new Font("Arial", 30));

        String[] ejesY = new String[1];
        ejesY[0] = "Programa";

        // The Y axis title carries the instrument unit from conf; both animation flags are false
        // so that redrawing a whole program at once does not animate each point.
        grafico = new GraficoXY2("Programa", "Valores [" + conf.getUnidad() + "]", "Tiempo", ejesY, null, false, false);
        grafico.getLinearChart().setAnimated(false);

        HBox panelDatos = new HBox();
        panelDatos.setPadding(new Insets(10, 10, 10, 10));
        panelDatos.setSpacing(10);

        HBox panelbotton = new HBox();
        panelbotton.setPadding(new Insets(10, 10, 10, 10));
        panelbotton.setSpacing(10);

        // Starts with a 1000 ms time; the instrument read and write handlers set it to 3000 ms
        // before each start.
        barraEstado = new BarraProgreso2("Iniciando...", 1000L);

        HBox bde = new HBox();
        bde.getChildren().add(barraEstado);
        bde.setSpacing(5);
        bde.setAlignment(Pos.BOTTOM_RIGHT);
        bde.setBackground(new Background(new BackgroundFill(Color.GREY, CornerRadii.EMPTY, Insets.EMPTY)));

        //contenedor
        BorderPane contenedor = new BorderPane();
        contenedor.setPadding(new Insets(0, 30, 30, 0));

        //menu
        MenuBar menuBar = new MenuBar();
        Menu menuArc = new Menu("Archivo");
        Menu menuConf = new Menu("Config");

        MenuItem iGuardar = new MenuItem("Guardar");

        // Saves the current program under the chosen name, using the stage program for "VF" and
        // the segment program otherwise, and passing both to ArchivadorPrograma with the extension
        // taken off.
        iGuardar.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(final ActionEvent evento) {

                FileChooser fileChooser = new FileChooser();
                fileChooser.setTitle("Archivos Progrma");
                fileChooser.getExtensionFilters().addAll(
                        new FileChooser.ExtensionFilter("PRG", "*.prg"));
                VBox ventana = new VBox();
                File file = fileChooser.showSaveDialog(new NewWin("Salvar", ventana));
                if (file != null) {
                    // The base name is the path without its ".prg", if typed. A segment program is
                    // saved as ".prgP", as "Guardar Programa en la PC" does.
                    ArchivadorPrograma arcp = conf.getProgamador().equals("VF")
                            ? new ArchivadorPrograma(file.getAbsolutePath().replaceFirst("\\.prg$", ""), datos)
                            : new ArchivadorPrograma(file.getAbsolutePath().replaceFirst("\\.prgP?$", ""), datosP);
                }

            }
        });

        MenuItem ileer = new MenuItem("Leer Programa");

        // Reads a stage file: the four-character ".prg" is cut from the path, so "C:\p\horno.prg"
        // gives base "C:\p\horno", and only the stage fields are filled, whatever the programmer
        // type.
        ileer.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(final ActionEvent evento) {

                FileChooser fileChooser = new FileChooser();
                fileChooser.setTitle("Archivos Progrma");
                fileChooser.getExtensionFilters().addAll(
                        new FileChooser.ExtensionFilter("PRG", "*.prg"));
                VBox ventana = new VBox();
                File file = fileChooser.showOpenDialog(new NewWin("Leer", ventana));
                if (file != null) {
                    ArchivadorPrograma arcp
                            = new ArchivadorPrograma(file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - 4), conf.getProgamador());
                    // progEjec and datos come from two separate getDatosLeidos calls, so editing
                    // one array does not change the other unless the archiver returns the same
                    // object.
                    progEjec = arcp.getDatosLeidos();
                    datos = arcp.getDatosLeidos();
                    // Redraws at once; visualizar shows an alert and draws nothing if datos came
                    // back null.
                    visualizar(conf.getProgamador());

                }

            }
        });

        menuArc.getItems().addAll(iGuardar, ileer);

        MenuItem iNombre = new MenuItem("Asignar Nombre");
        // Renames a slot: the chosen entry becomes "n-name", where n is its program number, both
        // in memory and in column 1 of the CSV row for that slot.
        iNombre.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(final ActionEvent evento) {

                // The choice dialog needs at least one name; list.get(0) throws
                // IndexOutOfBoundsException when the CSV file gave no rows.
                String seleccion = list.get(0);
                ChoiceDialog<String> dialog = new ChoiceDialog<>(list.get(0), list);
                dialog.setTitle("Programa");
                dialog.setHeaderText("Elejir el Programa");
                dialog.setContentText("Programa:");

                Optional<String> result = dialog.showAndWait();
                if (result.isPresent()) {
                    seleccion = result.get();

                    TextInputDialog dialog2 = new TextInputDialog(seleccion);
                    dialog2.setTitle("Nuevo nombre");
                    dialog2.setContentText("Nombre:");

                    Optional<String> result2 = dialog2.showAndWait();
                    if (result2.isPresent()) {
                        // indexOf returns the first match, so two entries with the same text
                        // always resolve to the first slot.
                        int nro = list.indexOf(seleccion);
                        String tmp = Integer.toString(nro + 1);
                        // Choosing the third entry (index 2) and typing "Rampa" gives tmp "3" and
                        // stores "3-Rampa".
                        list.set(nro, tmp + "-" + result2.get());

                        String ruta = PanelPrincipal.rutaConfigFile;
                        CsvFile file = new CsvFile(";");

                        try {
                            // The list entry is already changed before the file is opened, so if
                            // the open fails or returns false the name stays changed in memory
                            // only.
                            if (file.open(ruta + "Programas", true)) {

                                // Row nro + 1 matches the load loop, which reads rows from 1 up;
                                // column 1 is the name column read there.
                                file.write(tmp + "-" + result2.get(), nro + 1, 1);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });
        menuConf.getItems().addAll(iNombre);

        menuBar.getMenus().addAll(menuArc, menuConf);
        menuBar.setBackground(new Background(new BackgroundFill(Color.OLDLACE, CornerRadii.EMPTY, Insets.EMPTY)));

        // The instrument's decimals, so that a program typed before any read is written to scale.
        List<String> dec = new ArrayList<>();
        // The decimal count is read once here; it is stored only when the read succeeds and the
        // reply is all digits, so otherwise decimales stays 0 and no scaling is applied.
        if (new LectorAsincronico(com, conf, List.of(new Direcciones().getAdress(DataInstrumentTypes.DataType.DECIMALES, 1)), dec).getIsCargaOk()
                && dec.get(0).matches("\\d+")) {
            decimales = Integer.parseInt(dec.get(0));
        }

        // Filled from the CSV file below; if the file cannot be opened the list stays empty, and
        // every slot dialog then depends on it having entries.
        list = new ArrayList<>();

        String ruta = PanelPrincipal.rutaConfigFile;
        CsvFile file = new CsvFile(";");

        try {
            if (file.open(ruta + "Programas")) {

                // Starts at row 1 and so skips row 0; a file with 5 lines gives 4 names at list
                // indexes 0 to 3.
                for (int i = 1; i < file.getCantLine(); i++) {

                    list.add(file.read(i, 1));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Button pDelInst = new Button("Leer un Programa\ndel Instrumento");
        pDelInst.setContentDisplay(ContentDisplay.CENTER);
        // Reads one instrument slot: the user picks a name, the reader runs on a new thread, and
        // its result comes back through an EventosControl listener that fills the program fields
        // and redraws.
        pDelInst.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(final ActionEvent evento) {

                // Only the title is set here; the bar is started below, after the listener is
                // registered, and keeps running if the choice dialog is cancelled.
                barraEstado.setTitulo("Lellendo...");

                String seleccion = list.get(0);
                ChoiceDialog<String> dialog = new ChoiceDialog<>(list.get(0), list);
                dialog.setTitle("Programa");
                dialog.setHeaderText("Elejir el Programa");
                dialog.setContentText("Programa:");

                Optional<String> result = dialog.showAndWait();
                if (result.isPresent()) {
                    seleccion = result.get();

                    // The slot index and name are stored before the read, so a failed or empty
                    // read still leaves nroPrg pointing at this slot for a later save.
                    int nro = list.indexOf(seleccion);
                    nombrePrg = seleccion;
                    nroPrg = nro;
                    String tmp = Integer.toString(nro + 1);

                    labelName.setText("nro.:" + tmp + "  Nombre: " + nombrePrg);

                    // The chart is emptied before the read starts, so a failed read leaves it
                    // blank instead of showing the previous program.
                    grafico.getSerie(0).getData().clear();
                    grafico.resetEjeY();
                    grafico.resetEjeX();

                    // A new control object for each read, emptied in onFinish, so listeners from
                    // earlier reads do not pile up.
                    EventosControl<LectorProgramador> eventoLector = new EventosControl<>(null, "Lectura");
                    eventoLector.addEventListener(new ChangeEventListener<LectorProgramador>() {
                        @Override
                        public void onEvento(Event<LectorProgramador> ev) {

                            // The source is the LectorProgramador built on the reader thread,
                            // which holds the values read from the slot.
                            LectorProgramador lp = ev.getSource();

                            // The programmer type decides both which getter holds the result and
                            // how it is turned into display text.
                            if (conf.getProgamador().equals("VF")) {

                                //obtener el programa
                                progEjec = lp.getDatosEtapas();
                                if (progEjec != null) {
                                    // A null result and a result failing Etapa.checkDatos both end
                                    // in the same retry alert, and datos is left as it was.
                                    if (Etapa.checkDatos(progEjec)) {

                                        // The reader's decimal count replaces the one read at
                                        // startup, so later scaling uses the instrument's current
                                        // setting.
                                        decimales = Integer.parseInt(lp.getDecimales());
                                        // Three texts per stage, in order velocity, temperature,
                                        // time; a 4-stage program needs 12 entries.
                                        String[] text = new String[progEjec.length * 3];
                                        datos = new Etapa[progEjec.length];
                                        int j = 0;

                                        for (int i = 0; i < progEjec.length; i++) {

                                            String tmp = progEjec[i].getVelocidad();
                                            if (!tmp.contains(".")) {
                                                // Velocity text without a point gets one before its
                                                // last digit: "25" becomes "2.5" and "5" becomes
                                                // ".5", which Double.parseDouble still reads as 0.5.
                                                tmp = tmp.substring(0, tmp.length() - 1).
                                                        concat(".").concat(tmp.substring(tmp.length() - 1, tmp.length()));
                                            }

                                            text[j] = tmp;
                                            // Temperature uses the instrument's decimal count:
                                            // with decimales = 1, "2505" becomes "250.5"; with 2,
                                            // "0" becomes "0.00".
                                            tmp = progEjec[i].getTemperatura();
                                            if (decimales > 0) {
                                                if (!tmp.contains(".")) {
                                                    tmp = new BigDecimal(tmp).movePointLeft(decimales).toPlainString();
                                                }
                                            }

                                            text[j + 1] = tmp;
                                            text[j + 2] = progEjec[i].getTiempo();
                                            j = j + 3;

                                        }

                                        // Walks the flat text array three at a time, so datos[j]
                                        // gets entries 3j, 3j+1 and 3j+2.
                                        int i = 0;
                                        for (j = 0; j < datos.length; j++) {

                                            datos[j] = new Etapa(text[i], text[i + 1], text[i + 2]);
                                            i = i + 3;
                                        }
                                        // The chart, the status bar and alerts are JavaFX objects,
                                        // so every UI change from this listener goes through
                                        // Platform.runLater.
                                        Platform.runLater(new Runnable() {

                                            @Override
                                            public void run() {

                                                visualizar(conf.getProgamador());
                                                barraEstado.setSubTitulo("Programa en Instrumento: " + nombrePrg);
                                                barraEstado.terminar();
                                            }
                                        });

                                    } else {

                                        // Reached when Etapa.checkDatos rejects the values; the
                                        // status bar is not stopped here or in the other alert
                                        // branches.
                                        Platform.runLater(new Runnable() {

                                            @Override
                                            public void run() {

                                                Alert alert = new Alert(AlertType.INFORMATION);
                                                alert.setTitle("Informacion");
                                                alert.setHeaderText(null);
                                                alert.setContentText("Error en la lectura del programa!\n intentelo nuevamente");
                                                alert.showAndWait();
                                            }
                                        });

                                    }
                                } else {

                                    Platform.runLater(new Runnable() {

                                        @Override
                                        public void run() {

                                            Alert alert = new Alert(AlertType.INFORMATION);
                                            alert.setTitle("Informacion");
                                            alert.setHeaderText(null);
                                            alert.setContentText("Error en la lectura del programa!\n intentelo nuevamente");
                                            alert.showAndWait();
                                        }
                                    });

                                }
                            } else {

                                //obtener el programa
                                progEjecP = lp.getDatosSegmentos();
                                // Parsed before the null check, so a reply without a numeric
                                // decimal count throws NumberFormatException even when the segment
                                // array is null.
                                decimales = Integer.parseInt(lp.getDecimales());
                                if (progEjecP != null) {
                                    // A null first segment is taken to mean the slot holds no
                                    // program, and datosP keeps its previous value.
                                    if (progEjecP[0] == null) {

                                        Platform.runLater(new Runnable() {

                                            @Override
                                            public void run() {

                                                Alert alert = new Alert(AlertType.INFORMATION);
                                                alert.setTitle("Informacion");
                                                alert.setHeaderText(null);
                                                alert.setContentText("El programa esta vacio!");
                                                alert.showAndWait();
                                            }
                                        });

                                    } else {
                                        // datosP and progEjecP now share one array; the editor
                                        // replaces datosP with a new array, so the read program
                                        // stays intact in progEjecP.
                                        datosP = progEjecP;
                                        Platform.runLater(new Runnable() {

                                            @Override
                                            public void run() {

                                                visualizar(conf.getProgamador());
                                                barraEstado.setSubTitulo("Programa en Instrumento: " + nombrePrg);
                                                barraEstado.terminar();
                                            }
                                        });
                                    }

                                } else {

                                    Platform.runLater(new Runnable() {

                                        @Override
                                        public void run() {

                                            Alert alert = new Alert(AlertType.INFORMATION);
                                            alert.setTitle("Informacion");
                                            alert.setHeaderText(null);
                                            alert.setContentText("Error en la lectura del programa!\n intentelo nuevamente");
                                            alert.showAndWait();
                                        }
                                    });

                                }

                            }

                        }

                        @Override
                        public void onFinish(Event<LectorProgramador> ev) {

                            // The listener list is emptied on the FX thread once the event has
                            // been handled, ending this read's control object.
                            Platform.runLater(new Runnable() {

                                @Override
                                public void run() {

                                    eventoLector.vaciarEventListener();

                                }
                            });
                        }

                    });

                    // 3000 ms is the bar's time for an instrument transfer; the first read at 1000
                    // ms is only used by show().
                    barraEstado.setTime(3000L);
                    barraEstado.start();

                    // The reader is built on its own thread, so the work done while constructing
                    // it does not block the JavaFX thread and the window stays responsive.
                    Thread hiloLectura = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // tmp is the one-based program number as text, for example "3" for
                            // list index 2, and identifies the slot to read.
                            LectorProgramador lp = new LectorProgramador(com, conf, tmp);

                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {

                                    // The event is raised from the FX thread, so onEvento starts
                                    // on it; its UI updates are still queued with runLater.
                                    eventoLector.setEvento(lp);

                                }
                            });

                        }
                    });

                    hiloLectura.start();
                }

            }

        });

        // Loads a program file for the current programmer type; the result has no slot, so nroPrg
        // is reset and a later instrument save asks where to put it.
        Button pDelaPc = new Button("Leer un Programa\nde la PC");
        pDelaPc.setContentDisplay(ContentDisplay.CENTER);
        pDelaPc.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(final ActionEvent evento) {

                FileChooser fileChooser = new FileChooser();
                fileChooser.setTitle("Archivos Progrma");
                // "VF" uses ".prg" stage files and every other type uses ".prgP" segment files,
                // the same split as "Guardar Programa en la PC".
                if (conf.getProgamador().equals("VF")) {
                    fileChooser.getExtensionFilters().addAll(
                            new FileChooser.ExtensionFilter("PRG", "*.prg"));
                } else {
                    fileChooser.getExtensionFilters().addAll(
                            new FileChooser.ExtensionFilter("PRGP", "*.prgP"));
                }
                VBox ventana = new VBox();
                File file = fileChooser.showOpenDialog(new NewWin("Leer", ventana));

                if (file != null) {

                    ArchivadorPrograma arcp;

                    if (conf.getProgamador().equals("VF")) {
                        // The four characters of ".prg" are cut off the path, so "C:\p\horno.prg"
                        // is passed as "C:\p\horno" together with the programmer type.
                        arcp
                                = new ArchivadorPrograma(file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - 4), conf.getProgamador());
                    } else {
                        // Five characters for ".prgP": "C:\p\horno.prgP" becomes "C:\p\horno".
                        arcp
                                = new ArchivadorPrograma(file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - 5), conf.getProgamador());
                    }

                    if (conf.getProgamador().equals("VF")) {
                        progEjec = arcp.getDatosLeidos();
                        datos = arcp.getDatosLeidos();
                        // The name shown is the file name without its extension: "horno.prg" gives
                        // "horno".
                        nombrePrg = file.getName().substring(0, file.getName().length() - 4);
                    } else {
                        progEjecP = arcp.getDatosLeidosP();
                        datosP = arcp.getDatosLeidosP();
                        nombrePrg = file.getName().substring(0, file.getName().length() - 5);
                    }

                    // A program loaded from a file belongs to no slot, so the next instrument save
                    // or edit asks which slot to use.
                    nroPrg = -1;

                    labelName.setText("Nombre: " + nombrePrg);

                    visualizar(conf.getProgamador());
                    barraEstado.setSubTitulo("Programa en PC: " + file.getName());
                }

            }
        });

        HBox panellp = new HBox();
        panellp.setPadding(new Insets(5, 0, 0, 0));
        panellp.setSpacing(10);

        panellp.getChildren().addAll(pDelInst, pDelaPc);

        VBox Lectura = new VBox();
        Lectura.setPadding(new Insets(10, 10, 10, 10));
        Lectura.getChildren().addAll(panellp);

        Button gpDelInst = new Button("Guardar Programa\nen el Instrumento");
        gpDelInst.setContentDisplay(ContentDisplay.CENTER);
        // Writes the current program to an instrument slot, asking for the slot first when nroPrg
        // is -1, checking the element count, and running CargadorPrograma on a new thread whose
        // result comes back through an EventosControl listener.
        gpDelInst.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(final ActionEvent evento) {

                // The bar starts before the checks below, so the returns after an alert or a
                // cancelled dialog leave it running.
                barraEstado.setTitulo("cargando...");
                barraEstado.setTime(3000L);
                barraEstado.start();

                if (conf.getProgamador().equals("VF")) {
                    // Stage program path: datos must have been filled by a read or the editor.
                    if (datos == null) {
                        Alert alert = new Alert(AlertType.INFORMATION);
                        alert.setTitle("Informacion");
                        alert.setHeaderText(null);
                        alert.setContentText("Primero debe cargar los valores de cada etapa");
                        alert.showAndWait();
                        return;
                    }
                    // No slot known yet: the chosen entry becomes both the slot and the program
                    // name.
                    if (nroPrg < 0) {
                        String seleccion = list.get(0);
                        ChoiceDialog<String> dialog = new ChoiceDialog<>(seleccion, list);
                        dialog.setTitle("Programa");
                        dialog.setHeaderText("Elejir donde guardar el Programa");
                        dialog.setContentText("Programa:");

                        Optional<String> result = dialog.showAndWait();
                        if (result.isPresent()) {
                            seleccion = result.get();
                        } else {
                            return;
                        }
                        // With duplicate names indexOf gives the first matching slot.
                        nroPrg = list.indexOf(seleccion);
                        nombrePrg = seleccion;
                        barraEstado.setSubTitulo("Programa en Instrumento: " + seleccion);
                    }
                    // One-based slot number sent to the writer: index 4 gives "5".
                    String tmp = Integer.toString(nroPrg + 1);

                    // Stage programs are limited to 1 to 10 stages, the same range the editor
                    // offers.
                    if (datos.length < 1 || datos.length > 10) {
                        Alert alert = new Alert(AlertType.INFORMATION);
                        alert.setTitle("Informacion");
                        alert.setHeaderText(null);
                        alert.setContentText("la cantidad permitida de etapas es de 1 a 10");
                        alert.showAndWait();
                        return;
                    }

                    // A new control object for each write; the listener shows the result and stops
                    // the bar.
                    EventosControl<CargadorPrograma> eventoEscritor = new EventosControl<>(null, "Escritura");

                    eventoEscritor.addEventListener(new ChangeEventListener<CargadorPrograma>() {

                        @Override
                        public void onEvento(Event<CargadorPrograma> ev) {
                            Platform.runLater(new Runnable() {

                                @Override
                                public void run() {

                                    // getIsCargaOk decides between the error alert and the success
                                    // alert.
                                    CargadorPrograma cp = ev.getSource();
                                    barraEstado.terminar();

                                    if (!cp.getIsCargaOk()) {
                                        Alert alert = new Alert(AlertType.INFORMATION);
                                        alert.setTitle("Informacion");
                                        alert.setHeaderText(null);
                                        alert.setContentText("Error al cargar el programa!\n intentelo nuevamente");
                                        alert.showAndWait();
                                    } else {
                                        Alert alert = new Alert(AlertType.INFORMATION);
                                        alert.setTitle("Informacion");
                                        alert.setHeaderText(null);
                                        alert.setContentText("El programa se cargo exitosamente!!");
                                        alert.showAndWait();
                                    }

                                }
                            });

                        }

                        @Override
                        public void onFinish(Event<CargadorPrograma> ev) {

                            // Empties the listener list right away, on the thread that calls
                            // onFinish, while the segment path below queues the same call with
                            // runLater.
                            eventoEscritor.vaciarEventListener();

                        }

                    });

                    // The writer is built off the FX thread; in this path setEvento is called from
                    // that thread, and onEvento queues its UI work with runLater.
                    Thread hiloEscritor = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // datos is read by the thread when it runs, so an edit made meanwhile
                            // could change what gets sent.
                            CargadorPrograma cp = new CargadorPrograma(com, conf, datos, tmp);

                            eventoEscritor.setEvento(cp);
                        }
                    });
                    hiloEscritor.start();

                } else {

                    // Segment program path, with the same order of checks as the stage path: data
                    // present, slot known, count in range.
                    if (datosP == null) {
                        Alert alert = new Alert(AlertType.INFORMATION);
                        alert.setTitle("Informacion");
                        alert.setHeaderText(null);
                        alert.setContentText("Primero debe cargar los valores de cada segmento");
                        alert.showAndWait();
                        return;
                    }
                    // Unlike the stage path, nombrePrg and nroPrg are set only when a choice is
                    // made; on cancel the handler returns at once.
                    if (nroPrg < 0) {
                        String seleccion = list.get(0);
                        ChoiceDialog<String> dialog = new ChoiceDialog<>(list.get(0), list);
                        dialog.setTitle("Programa");
                        dialog.setHeaderText("Elejir donde guardar el Programa");
                        dialog.setContentText("Programa:");

                        Optional<String> result = dialog.showAndWait();
                        if (result.isPresent()) {
                            seleccion = result.get();
                            nroPrg = list.indexOf(seleccion);
                            nombrePrg = seleccion;
                            barraEstado.setSubTitulo("Programa en Instrumento: " + seleccion);
                        } else {
                            return;
                        }

                    }
                    String tmp = Integer.toString(nroPrg + 1);

                    // Segment programs are limited to 1 to 24 segments, the range the segment
                    // editor offers.
                    if (datosP.length < 1 || datosP.length > 24) {
                        Alert alert = new Alert(AlertType.INFORMATION);
                        alert.setTitle("Informacion");
                        alert.setHeaderText(null);
                        alert.setContentText("la cantidad permitida de segmentos es de 1 a 24");
                        alert.showAndWait();
                        return;
                    }

                    // Here setEvento is queued on the FX thread, so the listener runs there, and
                    // onFinish also queues the list clearing.
                    EventosControl<CargadorPrograma> eventoEscritor = new EventosControl<>(null, "Escritura");
                    eventoEscritor.addEventListener(new ChangeEventListener<CargadorPrograma>() {

                        @Override
                        public void onEvento(Event<CargadorPrograma> ev) {
                            Platform.runLater(new Runnable() {

                                @Override
                                public void run() {

                                    barraEstado.terminar();

                                    CargadorPrograma cp = ev.getSource();
                                    if (!cp.getIsCargaOk()) {
                                        Alert alert = new Alert(AlertType.INFORMATION);
                                        alert.setTitle("Informacion");
                                        alert.setHeaderText(null);
                                        alert.setContentText("Error al cargar el programa!\n intentelo nuevamente");
                                        alert.showAndWait();
                                    } else {
                                        Alert alert = new Alert(AlertType.INFORMATION);
                                        alert.setTitle("Informacion");
                                        alert.setHeaderText(null);
                                        alert.setContentText("El programa se cargo exitosamente!!");
                                        alert.showAndWait();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFinish(Event<CargadorPrograma> ev) {

                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    eventoEscritor.vaciarEventListener();
                                }
                            });

                        }

                    });

                    Thread hiloEscritor = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // tmp is captured when the thread is created, while datosP is read
                            // only when the thread runs.
                            CargadorPrograma cp = new CargadorPrograma(com, conf, datosP, tmp);

                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    eventoEscritor.setEvento(cp);
                                }
                            });
                        }
                    });
                    hiloEscritor.start();
                }

                // Runs right after the writer thread is started, not when it finishes, so the
                // label shows the target slot even if the write later fails.
                String tmp = Integer.toString(nroPrg + 1);
                labelName.setText("nro.:" + tmp + "  Nombre: " + nombrePrg);
            }

        });

        Button gpDelaPc = new Button("Guardar Programa\nen la PC");
        gpDelaPc.setContentDisplay(ContentDisplay.CENTER);
        // Saves the current program to a file of the type's extension. replaceFirst only removes a
        // matching trailing extension, so both "horno.prg" and "horno" give base "horno".
        gpDelaPc.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(final ActionEvent evento) {

                FileChooser fileChooser = new FileChooser();
                fileChooser.setTitle("Archivos Progrma");
                if (conf.getProgamador().equals("VF")) {
                    fileChooser.getExtensionFilters().addAll(
                            new FileChooser.ExtensionFilter("PRG", "*.prg"));
                } else {
                    fileChooser.getExtensionFilters().addAll(
                            new FileChooser.ExtensionFilter("PRGP", "*.prgP"));
                }

                VBox ventana = new VBox();
                File file = fileChooser.showSaveDialog(new NewWin("Salvar", ventana));
                if (file != null) {

                    if (conf.getProgamador().equals("VF")) {
                        ArchivadorPrograma arcp
                                = new ArchivadorPrograma(file.getAbsolutePath().replaceFirst("\\.prg$", ""), datos);
                    } else {
                        ArchivadorPrograma arcp
                                = new ArchivadorPrograma(file.getAbsolutePath().replaceFirst("\\.prgP$", ""), datosP);
                    }
                }

            }
        });

        HBox panelgp = new HBox();
        panelgp.setPadding(new Insets(5, 0, 0, 0));
        panelgp.setSpacing(10);

        panelgp.getChildren().addAll(gpDelInst, gpDelaPc);
        VBox guardar = new VBox();
        guardar.setPadding(new Insets(10, 10, 10, 10));
        guardar.getChildren().addAll(panelgp);

        newValor = new Button("Editar/Crear\nPrograma");
        newValor.setContentDisplay(ContentDisplay.CENTER);
        // Editor flow: ask for a name, match it to a slot, ask for a count, prefill the value
        // dialog from the last read, rebuild the program from the answers, choose a slot if none
        // is known, update the slot name and redraw.
        newValor.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(final ActionEvent evento) {

                // Replaced by the chosen count; it only stays 1 if a dialog closes without a
                // choice, and the handler returns in that case.
                int cantidad = 1;

                // The dialog starts with the current name, so confirming it as is keeps the name.
                TextInputDialog ingresarName = new TextInputDialog(nombrePrg);
                ingresarName.setTitle("Nombre del Programa");
                ingresarName.setContentText("Nombre:");

                Optional<String> resultName = ingresarName.showAndWait();
                if (resultName.isPresent()) {
                    nombrePrg = resultName.get();

                    // Only an exact match against a list entry selects a slot; entries renamed to
                    // "n-name" must be typed in that form to match.
                    if (list.contains(nombrePrg)) {
                        nroPrg = list.indexOf(nombrePrg);
                    } else {
                        nroPrg = -1;
                    }
                    if (conf.getProgamador().equals("VF")) {

                        // Choices "1" to "10"; since each choice's index is its value minus one,
                        // cantidad equals the chosen number.
                        List<String> choices = new ArrayList<>();
                        for (int i = 1; i <= 10; i++) {
                            choices.add(Integer.toString(i));
                        }

                        // The default count is the length of the last read program, or 1 if none.
                        String valini = "1";
                        if (progEjec != null && progEjec.length > 0) {
                            valini = Integer.toString(progEjec.length);
                        }

                        ChoiceDialog<String> dialog = new ChoiceDialog<>(valini, choices);
                        dialog.setTitle("Etapas");
                        dialog.setHeaderText("Elija la cantidad deseada");
                        dialog.setContentText("Seleccionar:");

                        Optional<String> result = dialog.showAndWait();
                        if (result.isPresent()) {
                            cantidad = choices.indexOf(result.get()) + 1;
                        } else {
                            return;
                        }

                        // Three inputs per stage in the order velocity, temperature, time, the
                        // same order used by Etapa and the prefill array.
                        List<String> inputNames = new ArrayList<>();
                        for (int i = 0; i < cantidad; i++) {
                            inputNames.add("Velocidad " + Integer.toString(i + 1) + "[°C/min]");
                            inputNames.add("Temperatura " + Integer.toString(i + 1) + "[°C]");
                            inputNames.add("Tiempo " + Integer.toString(i + 1) + "[min]");
                        }

                        String header;

                        // The header has the slot number only when a slot is known: index 2 shows
                        // "nro.:3  Nombre: X".
                        if (nroPrg >= 0) {

                            String tmp = Integer.toString(nroPrg + 1);

                            header = "nro.:" + tmp + "  Nombre: " + nombrePrg;
                        } else {

                            header = "  Nombre: " + nombrePrg;
                        }

                        PopMenu carga = new PopMenu("Etapas", header, null, inputNames, false);
                        // The editor gets the current decimal count, read at startup or from the
                        // last instrument read.
                        carga.setDecimales(decimales);

                        // Prefill from the last read program, never from a previous edit; without
                        // a read the inputs start empty.
                        if (progEjec != null) {
                            int size;
                            String[] text = new String[cantidad * 3];
                            // size is the smaller of the chosen count and the read length: with 5
                            // read stages, choosing 3 fills 9 texts and choosing 7 fills 15 of 21,
                            // leaving the last 6 null.
                            if (cantidad < progEjec.length) {
                                size = cantidad;
                            } else {
                                size = progEjec.length;
                            }
                            int j = 0;
                            for (int i = 0; i < size; i++) {

                                // Same conversion as the instrument read: velocity text without a
                                // point gets one before its last digit, and temperature text is
                                // scaled by decimales.
                                String tmp = progEjec[i].getVelocidad();
                                if (!tmp.contains(".")) {
                                    tmp = tmp.substring(0, tmp.length() - 1).
                                            concat(".").concat(tmp.substring(tmp.length() - 1, tmp.length()));
                                }

                                text[j] = tmp;
                                tmp = progEjec[i].getTemperatura();
                                if (decimales > 0) {
                                    if (!tmp.contains(".")) {
                                        tmp = new BigDecimal(tmp).movePointLeft(decimales).toPlainString();
                                    }
                                }

                                text[j + 1] = tmp;
                                text[j + 2] = progEjec[i].getTiempo();
                                j = j + 3;
                            }
                            // The text array has one slot for each input, in the order of
                            // inputNames.
                            carga.setStringInOutBox(text);
                        }

                        Optional<RespuestasMenuUp> r = carga.showAndWait();
                        if (r.isPresent()) {
                            // The answers come in the order of inputNames, three per stage.
                            String[] resul = r.get().getRespuestasInputs();

                            if (datos != null) {
                                datos = null;
                            }

                            // The edited program replaces datos even if the later slot dialog is
                            // cancelled; only the redraw and the name update are skipped then.
                            datos = new Etapa[cantidad];

                            int j = 0;
                            // Both bounds stop the loop: i moves in steps of three through the
                            // answers and j stops after cantidad stages.
                            for (int i = 0; i < resul.length && j < datos.length; i = i + 3) {
                                datos[j] = new Etapa(resul[i], resul[i + 1], resul[i + 2]);
                                j++;
                            }
                            // A name that matches no slot must still be given one; cancelling here
                            // returns before the redraw and the label update.
                            if (nroPrg < 0) {
                                String seleccion = list.get(0);
                                ChoiceDialog<String> dialogn = new ChoiceDialog<>(list.get(0), list);
                                dialogn.setTitle("Programa");
                                dialogn.setHeaderText("Elejir donde guardar el programa");
                                dialogn.setContentText("Programa:");

                                Optional<String> resultn = dialogn.showAndWait();
                                if (resultn.isPresent()) {
                                    seleccion = resultn.get();
                                    nroPrg = list.indexOf(seleccion);
                                } else {
                                    return;
                                }
                            }
                            // When the slot's stored name differs from the typed one, the slot
                            // takes the new name in memory and in CSV row nroPrg + 1.
                            if (nroPrg >= 0 && !list.get(nroPrg).equals(nombrePrg)) {

                                barraEstado.setSubTitulo("Programa en Instrumento: " + nombrePrg);
                                // Stores the plain name without the "n-" prefix that "Asignar
                                // Nombre" adds.
                                list.set(nroPrg, nombrePrg);
                                String ruta = PanelPrincipal.rutaConfigFile;
                                CsvFile file = new CsvFile(";");

                                try {
                                    if (file.open(ruta + "Programas", true)) {

                                        file.write(nombrePrg, nroPrg + 1, 1);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Draws the program just typed; sending it to the instrument is a
                            // separate button.
                            visualizar(conf.getProgamador());
                        }

                    } else {
                        // Choices "1" to "24" for segment programs, so cantidad again equals the
                        // chosen number.
                        List<String> choices = new ArrayList<>();
                        for (int i = 1; i <= 24; i++) {
                            choices.add(Integer.toString(i));
                        }

                        // Defaults to the length of the last read segment array, or 1.
                        String valini = "1";
                        if (progEjecP != null && progEjecP.length > 0) {
                            valini = Integer.toString(progEjecP.length);
                        }
                        ChoiceDialog<String> dialog = new ChoiceDialog<>(valini, choices);
                        dialog.setTitle("Segmentos");
                        dialog.setHeaderText("Elija la cantidad deseada");
                        dialog.setContentText("Seleccionar:");

                        Optional<String> result = dialog.showAndWait();
                        if (result.isPresent()) {
                            cantidad = choices.indexOf(result.get()) + 1;
                        } else {
                            return;
                        }

                        List<String> inputNames = new ArrayList<>();
                        // One entry per input: a list of choices turns that input into a
                        // selection, and null leaves it as free text.
                        List<List<String>> opcionales = new ArrayList<>();

                        List<String> condEmerg = new ArrayList<>();
                        List<String> condEmergFinals = new ArrayList<>();

                        condEmerg.add("Continuar ciclo");
                        condEmerg.add("Reiniciar segmento");
                        condEmerg.add("Reiniciar programa");
                        condEmerg.add("Terminar programa");

                        condEmergFinals.add("Fin de Programa");

                        // Every segment but the last has four inputs: condition, temperature, time
                        // and differential; with 3 segments that is 4 + 4 + 2 = 10 inputs.
                        for (int i = 0; i < cantidad - 1; i++) {
                            inputNames.add("condicion_emer " + Integer.toString(i + 1));
                            inputNames.add("Temperatura " + Integer.toString(i + 1) + "[°C]");
                            inputNames.add("Tiempo " + Integer.toString(i + 1) + "[min]");
                            inputNames.add("Diferencial " + Integer.toString(i + 1) + "[°C]");

                            opcionales.add(condEmerg);
                            opcionales.add(null);//Temperatura
                            opcionales.add(null);
                            opcionales.add(null);
                        }

                        // The last segment gets only condition and temperature, and its condition
                        // offers just "Fin de Programa".
                        inputNames.add("condicion_emer " + Integer.toString(cantidad));
                        inputNames.add("Temperatura " + Integer.toString(cantidad) + "[°C]");

                        opcionales.add(condEmergFinals);
                        opcionales.add(null);

                        String header;
                        if (nroPrg >= 0) {
                            String tmp = Integer.toString(nroPrg + 1);

                            header = "nro.:" + tmp + "  Nombre: " + nombrePrg;
                        } else {

                            header = "  Nombre: " + nombrePrg;
                        }

                        PopMenu carga = new PopMenu("Segmentos", header, opcionales, inputNames, false, 4);
                        carga.setDecimales(decimales);
                        if (progEjecP != null) {
                            int size;
                            // cantidad * 4 - 2 slots, matching the inputs: 10 for 3 segments.
                            String[] text = new String[cantidad * 4 - 2];
                            if (cantidad < progEjecP.length) {
                                size = cantidad;
                            } else {
                                size = progEjecP.length;
                            }
                            int j = 0;
                            for (int i = 0; i < size; i++) {

                                // The segment at size - 1 is treated as the final one: its
                                // condition shows "0", no time or differential is filled for it,
                                // and j does not advance after it.
                                if (i == size - 1) {
                                    text[j] = "0";
                                } else if (progEjecP[i] != null) {
                                    // The condition is shown as its stored number; a null segment
                                    // shows "0".
                                    text[j] = Integer.toString(progEjecP[i].getCondEmerg());

                                } else {
                                    text[j] = "0";
                                }

                                String tmp;

                                // A null segment is shown as temperature "0", which the conversion
                                // below turns into, for example, "0.0" with decimales 1.
                                if (progEjecP[i] != null) {
                                    tmp = Integer.toString(progEjecP[i].getTempFinal());
                                } else {
                                    tmp = "0";
                                }

                                // Turns a scaled integer into decimal text, padding with zeros
                                // when it has too few digits. With decimales 1, "2505" becomes
                                // "250.5" and "5" becomes "0.5"; with decimales 2, "5" becomes
                                // "0.05" and "-5" becomes "-0.05". Text that already holds a point
                                // is kept.
                                if (!tmp.startsWith("-")) {
                                    if (decimales > 0) {
                                        if (!tmp.contains(".")) {
                                            if (tmp.length() - decimales == 0) {
                                                tmp = "0.".concat(tmp);
                                            } else if (tmp.length() - decimales == -1) {
                                                tmp = "0.0".concat(tmp);
                                            } else if (tmp.length() - decimales == -2) {
                                                tmp = "0.00".concat(tmp);
                                            } else if (tmp.length() - decimales == -3) {
                                                tmp = "0.000".concat(tmp);
                                            } else {
                                                tmp = tmp.substring(0, tmp.length() - decimales).
                                                        concat(".").concat(tmp.substring(tmp.length() - decimales, tmp.length()));
                                            }
                                        }
                                    }
                                } else {
                                    if (decimales > 0) {
                                        if (!tmp.contains(".")) {
                                            if (tmp.length() - 1 - decimales == 0) {
                                                tmp = "-0.".concat(tmp.substring(1));
                                            } else if (tmp.length() - 1 - decimales == -1) {
                                                tmp = "-0.0".concat(tmp.substring(1));
                                            } else if (tmp.length() - 1 - decimales == -2) {
                                                tmp = "-0.00".concat(tmp.substring(1));
                                            } else if (tmp.length() - 1 - decimales == -3) {
                                                tmp = "-0.000".concat(tmp.substring(1));
                                            } else {
                                                tmp = tmp.substring(1, tmp.length());
                                                tmp = "-" + tmp.substring(0, tmp.length() - decimales).
                                                        concat(".").concat(tmp.substring(tmp.length() - decimales, tmp.length()));
                                            }
                                        }
                                    }
                                }

                                // The temperature goes in the second slot of the segment's group
                                // of four.
                                text[j + 1] = tmp;

                                // Time and differential are filled only for segments before the
                                // final one, which matches the two-input layout of the last
                                // segment.
                                if (i < size - 1) {

                                    if (progEjecP[i] != null) {
                                        // Time is shown as a plain integer in minutes, without
                                        // decimal scaling.
                                        text[j + 2] = Integer.toString(progEjecP[i].getTiempo());
                                    } else {
                                        text[j + 2] = "0";
                                    }

                                    if (progEjecP[i] != null) {
                                        tmp = Integer.toString(progEjecP[i].getTolerancia());
                                    } else {
                                        tmp = "0";
                                    }

                                    // The differential uses the same conversion as the
                                    // temperature: with decimales 1, 15 gives "1.5" and -3 gives
                                    // "-0.3".
                                    if (!tmp.startsWith("-")) {
                                        if (decimales > 0) {
                                            if (!tmp.contains(".")) {
                                                if (tmp.length() - decimales == 0) {
                                                    tmp = "0.".concat(tmp);
                                                } else if (tmp.length() - decimales == -1) {
                                                    tmp = "0.0".concat(tmp);
                                                } else if (tmp.length() - decimales == -2) {
                                                    tmp = "0.00".concat(tmp);
                                                } else if (tmp.length() - decimales == -3) {
                                                    tmp = "0.000".concat(tmp);
                                                } else {
                                                    tmp = tmp.substring(0, tmp.length() - decimales).
                                                            concat(".").concat(tmp.substring(tmp.length() - decimales, tmp.length()));
                                                }
                                            }
                                        }
                                    } else {
                                        if (decimales > 0) {
                                            if (!tmp.contains(".")) {
                                                if (tmp.length() - 1 - decimales == 0) {
                                                    tmp = "-0.".concat(tmp.substring(1));
                                                } else if (tmp.length() - 1 - decimales == -1) {
                                                    tmp = "-0.0".concat(tmp.substring(1));
                                                } else if (tmp.length() - 1 - decimales == -2) {
                                                    tmp = "-0.00".concat(tmp.substring(1));
                                                } else if (tmp.length() - 1 - decimales == -3) {
                                                    tmp = "-0.000".concat(tmp.substring(1));
                                                } else {
                                                    tmp = tmp.substring(1, tmp.length());
                                                    tmp = "-" + tmp.substring(0, tmp.length() - decimales).
                                                            concat(".").concat(tmp.substring(tmp.length() - decimales, tmp.length()));
                                                }
                                            }
                                        }
                                    }

                                    // Each non-final segment uses four slots, so j steps by four.
                                    text[j + 3] = tmp;
                                    j = j + 4;
                                }
                            }
                            carga.setStringInOutBox(text);
                        }

                        // A cancelled value dialog skips the rebuild but still reaches the label
                        // update at the end of the handler.
                        Optional<RespuestasMenuUp> r = carga.showAndWait();
                        if (r.isPresent()) {
                            String[] resul = r.get().getRespuestasInputs();

                            if (datosP != null) {
                                datosP = null;
                            }

                            // The new array always has cantidad entries; with fewer answers than
                            // inputs, the later entries stay null.
                            datosP = new Segmento[cantidad];

                            int j = 0;
                            byte ce, tt;
                            int tf, tol, t;
                            // i steps four at a time, so for the last segment only resul[i] and
                            // resul[i + 1] are read, which fits the two final inputs.
                            for (int i = 0; i < resul.length && j < datosP.length; i = i + 4) {
                                // tt is 2 by default and stays 2 for the final segment.
                                tt = 2;
                                if (j < datosP.length - 1) {
                                    // A negative differential on a non-final segment sets tt to 1,
                                    // and its sign is kept in tol.
                                    if (Double.parseDouble(resul[i + 3]) < 0) {
                                        tt = 1;
                                    }
                                }
                                if (j < datosP.length - 1) {
                                    if (decimales > 0) {
                                        // Reading the condition as a double means both "2" and
                                        // "2.0" give 2.
                                        ce = (byte) Double.parseDouble(resul[i]);
                                        // Temperature and differential are scaled back to
                                        // integers: with decimales 1, "250.5" gives 2505. They are
                                        // rounded, so "0.29" gives 29 with decimales 2.
                                        tf = (int) Math.round(Double.parseDouble(resul[i + 1]) * Math.pow(10, decimales));
                                        tol = (int) Math.round(Double.parseDouble(resul[i + 3]) * Math.pow(10, decimales));
                                        // Minutes are truncated, not rounded: "12.7" gives 12.
                                        t = (int) (Double.parseDouble(resul[i + 2]));
                                    } else {
                                        // With no decimals every value must be plain integer text;
                                        // "250.5" here throws NumberFormatException.
                                        ce = Byte.parseByte(resul[i]);
                                        tf = Integer.parseInt(resul[i + 1]);
                                        tol = Integer.parseInt(resul[i + 3]);
                                        t = Integer.parseInt(resul[i + 2]);
                                    }
                                    // With decimales 1, condition "0", temperature "250.5", time
                                    // "30" and differential "-1.5" give ce 0, tt 1, tf 2505, t 30
                                    // and tol -15.
                                    datosP[j] = new Segmento(1, ce, tt, tf, t, tol);
                                } else {
                                    if (decimales > 0) {
                                        tf = (int) Math.round(Double.parseDouble(resul[i + 1]) * Math.pow(10, decimales));
                                        // The final segment stores condition 4 with time and
                                        // differential 0, whatever the condition dialog showed.
                                        datosP[j] = new Segmento(1, (byte) 4, tt, tf, 0, 0);

                                    } else {
                                        tf = Integer.parseInt(resul[i + 1]);
                                        datosP[j] = new Segmento(1, (byte) 4, tt, tf, 0, 0);
                                    }
                                }

                                j++;
                            }
                            // Same slot choice as in the stage path: a cancel here returns after
                            // datosP has already been replaced.
                            if (nroPrg < 0) {
                                String seleccion = list.get(0);
                                ChoiceDialog<String> dialogn = new ChoiceDialog<>(list.get(0), list);
                                dialogn.setTitle("Programa");
                                dialogn.setHeaderText("Elejir donde guardar el programa");
                                dialogn.setContentText("Programa:");

                                Optional<String> resultn = dialogn.showAndWait();
                                if (resultn.isPresent()) {
                                    seleccion = resultn.get();
                                    nroPrg = list.indexOf(seleccion);
                                } else {
                                    return;
                                }
                            }
                            // Renames the slot in memory and in CSV row nroPrg + 1 when its stored
                            // name differs from the typed one.
                            if (nroPrg >= 0 && !list.get(nroPrg).equals(nombrePrg)) {

                                barraEstado.setSubTitulo("Programa en Instrumento: " + nombrePrg);
                                list.set(nroPrg, nombrePrg);
                                String ruta = PanelPrincipal.rutaConfigFile;
                                CsvFile file = new CsvFile(";");

                                try {
                                    if (file.open(ruta + "Programas", true)) {

                                        file.write(nombrePrg, nroPrg + 1, 1);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            visualizar(conf.getProgamador());
                        }
                    }
                    // Reached whenever the name dialog was accepted and no return ran; with nroPrg
                    // still -1 the label shows "nro.:0".
                    String tmp = Integer.toString(nroPrg + 1);
                    labelName.setText("nro.:" + tmp + "  Nombre: " + nombrePrg);
                }

            }
        });

        HBox panelc = new HBox();
        panelc.setPadding(new Insets(5, 0, 0, 0));
        panelc.setSpacing(10);
        panelc.getChildren().addAll(newValor);

        VBox crea = new VBox();
        crea.setPadding(new Insets(10, 10, 10, 10));
        crea.setSpacing(5);

        crea.getChildren().addAll(panelc);

        panelDatos.getChildren().addAll(Lectura, guardar, crea);

        Button resetButton = new Button("Ajustar");
        resetButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Autoranges X and sets the Y range to the chart's own getYmin and getYmax,
                // undoing any zoom.
                grafico.setEjeXAutoRange();
                grafico.setEjeYRango(grafico.getYmin(), grafico.getYmax());
            }
        });
        panelbotton.getChildren().addAll(resetButton);
        panelbotton.setAlignment(Pos.CENTER);
        panelDatos.setAlignment(Pos.CENTER);

        HBox plabelname = new HBox();
        plabelname.setPadding(new Insets(5, 0, 0, 0));
        plabelname.setSpacing(10);
        plabelname.setAlignment(Pos.CENTER);

        plabelname.getChildren().addAll(labelName);

        VBox top = new VBox();
        top.getChildren().addAll(menuBar, panelDatos, plabelname);
        top.setPadding(new Insets(0, 30, 30, 0));
        contenedor.setTop(top);
        contenedor.setCenter(grafico);
        contenedor.setBottom(panelbotton);

        // The window is sized 100 pixels smaller than the usable screen area in each direction.
        Rectangle2D visualBounds = Screen.getPrimary().getVisualBounds();
        contenedor.setPrefSize(visualBounds.getWidth() - 100, visualBounds.getHeight() - 100);

        VBox ventana = new VBox();
        ventana.getChildren().addAll(contenedor, bde);

        // A NewWin titled for the loader and not resizable; show() displays it.
        win = new NewWin("Cargador de Progrmas", ventana);
        win.centerOnScreen();
        win.setResizable(false);

    }

    /**
     * Starts the status bar and blocks in showAndWait until the window is closed, keeping isRunWin
     * true meanwhile.
     */
    public void show() {

        isRunWin = true;
        barraEstado.start();

        win.showAndWait();

        isRunWin = false;

    }

    /**
     * Redraws the "Programa" series from datos for "VF" and from datosP otherwise, with time
     * measured from midnight of the current day, and shows an alert instead when there is nothing
     * to draw.
     */
    private void visualizar(String tipo) {

        if (tipo.equals("VF")) {
            // A read that gave no stages, or an edit never made, ends here with an alert and an
            // unchanged chart.
            if (datos == null) {
                Alert alert = new Alert(AlertType.INFORMATION);
                alert.setTitle("Informacion");
                alert.setHeaderText(null);
                alert.setContentText("Primero debe cargar los valores de cada etapa");
                alert.showAndWait();

                return;
            }

            // The series and both axes are reset first, so a program with fewer steps leaves no
            // old points behind.
            grafico.clearSerie("Programa");
            grafico.resetEjeY();
            grafico.resetEjeX();
            double tmpTemp = 0, pendiente = 0;

            Calendar calendar = new GregorianCalendar();
            Date dateActual = calendar.getTime();
            long time = dateActual.getTime();

            int h = calendar.get(Calendar.HOUR_OF_DAY);
            int m = calendar.get(Calendar.MINUTE);
            int s = calendar.get(Calendar.SECOND);

            // Milliseconds since midnight from the calendar fields: at 14:30:15 this is (50400 +
            // 1800 + 15) * 1000 = 52,215,000.
            long timeofset = ((long) (h * 3600) + (m * 60) + s) * 1000L;

            // el eje de tiempo arranca a las 00:00:00 del dia actual
            time = time - timeofset;

            dateActual.setTime(time);
            calendar.setTime(dateActual);

            // The profile starts at 0 degrees at the origin, so the first stage ramps up from 0.
            grafico.addValue("Programa", calendar.getTime(), tmpTemp, true, true);

            for (int i = 0; i < datos.length; i++) {

                calendar.setTime(dateActual);

                // Text that already holds a point, as the instrument read produces, is used as is;
                // integer text is scaled, so "2505" with decimales 1 becomes 250.5.
                String tmp = datos[i].getTemperatura();
                if (decimales > 0) {
                    if (!tmp.contains(".")) {
                        tmp = new BigDecimal(tmp).movePointLeft(decimales).toPlainString();
                    }
                }

                tmpTemp = Double.parseDouble(tmp);

                // The ramp is measured from the previous stage's temperature, or from 0 for the
                // first stage.
                if (i > 0) {
                    tmp = datos[i - 1].getTemperatura();
                    if (decimales > 0) {
                        if (!tmp.contains(".")) {
                            tmp = new BigDecimal(tmp).movePointLeft(decimales).toPlainString();
                        }
                    }
                } else {
                    tmp = "0";
                }

                // The difference can be negative for a cooling stage; its absolute value is used
                // for the ramp time.
                pendiente = tmpTemp - Double.parseDouble(tmp);

                String tmp2 = datos[i].getVelocidad();
                // Same velocity rule as the reads: "25" becomes "2.5".
                if (!tmp2.contains(".")) {
                    tmp2 = tmp2.substring(0, tmp2.length() - 1).
                            concat(".").concat(tmp2.substring(tmp2.length() - 1, tmp2.length()));
                }

                double vel = Double.parseDouble(tmp2);
                // Ramp minutes are the temperature change divided by the velocity: from 0 to 250.0
                // at 5.0 per minute takes 50 minutes.
                double tiempRamp = Math.abs(pendiente) / (vel);
                // The ramp end keeps fractional minutes: 2.5 minutes adds 150,000 ms.
                dateActual.setTime(time + (long) (tiempRamp * 60000));
                time = dateActual.getTime();
                calendar.setTime(dateActual);
                grafico.addValue("Programa", calendar.getTime(), tmpTemp, true, true);
                // Each stage adds two points: the ramp end at the target temperature and the hold
                // end at the same temperature.
                double tiempo = Double.parseDouble(datos[i].getTiempo());
                // The cast applies to tiempo before the multiplication, so hold times are whole
                // minutes: "1.5" adds 60,000 ms.
                dateActual.setTime(time + (long) tiempo * 60000L);
                time = dateActual.getTime();
                calendar.setTime(dateActual);
                grafico.addValue("Programa", calendar.getTime(), tmpTemp, true, true);
            }
            // Fits the X axis to the points just added.
            grafico.setEjeXAutoRangeSegunDatos();
        } else {

            if (datosP == null) {
                Alert alert = new Alert(AlertType.INFORMATION);
                alert.setTitle("Informacion");
                alert.setHeaderText(null);
                alert.setContentText("Primero debe cargar los valores de cada segmento");
                alert.showAndWait();

                return;
            }
            // An empty array gets its own alert, separate from the null case.
            if (datosP.length == 0) {
                Alert alert = new Alert(AlertType.INFORMATION);
                alert.setTitle("Informacion");
                alert.setHeaderText(null);
                alert.setContentText("Programa vacio, debe cargar los valores de los segmentos");
                alert.showAndWait();

                return;
            }
            grafico.clearSerie("Programa");
            grafico.resetEjeY();
            grafico.resetEjeX();
            double tmpTemp = 0;
            int dec, Ntmp;
            // The segment path scales integers from datosP, which are always whole numbers, so no
            // text check is needed here.
            dec = decimales;

            Calendar calendar = new GregorianCalendar();
            Date dateActual = calendar.getTime();
            long time = dateActual.getTime();

            int h = calendar.get(Calendar.HOUR_OF_DAY);
            int m = calendar.get(Calendar.MINUTE);
            int s = calendar.get(Calendar.SECOND);

            long timeofset = ((long) (h * 3600) + (m * 60) + s) * 1000L;

            // el eje de tiempo arranca a las 00:00:00 del dia actual
            time = time - timeofset;

            dateActual.setTime(time);
            calendar.setTime(dateActual);
            // Each segment adds one point at the current time with its final temperature, then
            // moves time on by its minutes; with dec 1, segments of 2505 and 1000 at 30 minutes
            // each give (00:00, 250.5) and (00:30, 100.0).
            for (int i = 0; i < datosP.length; i++) {

                String tmp;
                Ntmp = datosP[i].getTempFinal();

                tmp = Integer.toString(Ntmp);

                // The raw value with dec implied decimals: with dec 1, 2505 gives 250.5 and 5
                // gives 0.5; with dec 2, 0 gives 0.00 and -5 gives -0.05.
                if (dec > 0) {

                    tmp = new BigDecimal(Ntmp).movePointLeft(dec).toPlainString();
                    tmpTemp = Double.parseDouble(tmp);

                } else {
                    tmpTemp = Ntmp;
                }

                grafico.addValue("Programa", calendar.getTime(), tmpTemp, true, true);
                // Time is whole minutes in ms; the final segment, stored with time 0, adds no
                // later point.
                time = time + datosP[i].getTiempo() * 60000L;

                dateActual.setTime(time);
                calendar.setTime(dateActual);
            }

            // Fits the X axis to the segment points.
            grafico.setEjeXAutoRangeSegunDatos();
        }
    }
}
