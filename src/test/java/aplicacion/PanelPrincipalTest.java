/*
 * Drives the main window PanelPrincipal through its toolbar buttons and dialogs with the PruebasFx
 * helpers enFx, pulsar, nodos and campo, then checks the .ini lines that ConfigFile writes. PPTest
 * configurations share one folder under the working directory, where LastConfig.lini decides which
 * configuration a new window opens. For that reason abrir rewrites LastConfig.lini before each
 * window, and the class restores it afterwards. Tests of ConfigFile alone use a JUnit temp folder
 * instead, and each window test closes the windows it opens.
 */
package aplicacion;

import static comun.PruebasFx.*;
import static org.junit.jupiter.api.Assertions.*;

import instrumento.ConfigInstrument;
import instrumento.DataInstrumentTypes.DataType;
import instrumento.InstrumentoDigital;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javafx.animation.Animation;
import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window and its configuration jobs, driven through PanelPrincipal's own buttons and
 * dialogs. Configurations are written to DHSOFT4.0/ under names starting with "PPTest"; those
 * files and LastConfig.lini are cleaned and restored afterwards.
 */
class PanelPrincipalTest {

    /**
     * Resolved against the working directory, so every run from the same directory shares this
     * folder.
     */
    static final File DIR = new File("DHSOFT4.0").getAbsoluteFile();
    /**
     * Holds the .ini path a new main window opens; abrir writes one line to it.
     */
    static final File LAST = new File(DIR, "LastConfig.lini");
    /**
     * Content of LastConfig.lini before the tests, or null when the file did not exist.
     */
    static String lastAntes;
    /**
     * Used both as the read types and as the stored types in agregar.
     */
    static final DataType[] GUARDAR = { DataType.VALOR, DataType.SP, DataType.POTENCIA_CONTROL };

    @BeforeAll
    static void iniciar() throws Exception {
        iniciarFx();
        DIR.mkdirs();
        // Saved before any test overwrites the file.
        lastAntes = LAST.exists() ? Files.readString(LAST.toPath()) : null;
    }

    @AfterAll
    static void limpiar() throws Exception {
        // Restores the saved content, or deletes the file when there was none; then every PPTest
        // file is removed.
        if (lastAntes != null) Files.writeString(LAST.toPath(), lastAntes);
        else LAST.delete();
        borrarPruebas("PPTest");
    }

    static String ini(String nombre) {
        // Absolute path without extension; ConfigFile is given it as is, and linea adds .ini.
        return new File(DIR, nombre).getAbsolutePath();
    }

    /** First line of the .ini that starts with key followed by ';' or the end of the line. */
    static String linea(String iniSinExt, String key) throws Exception {
        // Matching the exact key or the key plus ';' avoids prefix hits, so "Almacenar 1" never
        // matches "Almacenar 10"; returns null when the key is absent.
        return Files.readAllLines(Path.of(iniSinExt + ".ini")).stream()
                .filter(l -> l.equals(key) || l.startsWith(key + ";")).findFirst().orElse(null);
    }

    /** Starts the main window as the program does, with LastConfig.lini pointing at nombre. */
    static PanelPrincipal abrir(String nombre) throws Exception {
        // A ConfigFile is built on that name first, then LastConfig.lini is pointed at its .ini.
        new ConfigFile(ini(nombre));
        Files.writeString(LAST.toPath(), ini(nombre) + ".ini\n");
        return enFx(() -> {
            Stage s = new Stage();
            PanelPrincipal pp = new PanelPrincipal(s);
            s.setScene(new Scene(pp, 1800, 700));
            s.show();
            return pp;
        });
    }

    static void cerrar(PanelPrincipal pp) throws Exception {
        // Closes the window of the panel's scene on the FX thread.
        enFx(() -> { ((Stage) pp.getScene().getWindow()).close(); return null; });
    }

    static long displays(PanelPrincipal pp) throws Exception {
        // Counts the distinct InstrumentoDigital nodes in the tree, one per instrument display.
        return enFx(() -> nodos(pp, new ArrayList<>()).stream().filter(n -> n instanceof InstrumentoDigital).distinct().count());
    }

    static List<String> toolbar(PanelPrincipal pp) throws Exception {
        // Texts of every button under the first child of the top VBox, which is the toolbar.
        return enFx(() -> nodos(((VBox) pp.getTop()).getChildren().get(0), new ArrayList<>()).stream()
                .filter(n -> n instanceof Button).map(n -> ((Button) n).getText()).toList());
    }

    /** Adds an instrument as Nuevo does, straight through ConfigFile. */
    static void agregar(ConfigFile cf, int n) {
        // Instrument n on channel 1, named _datos_n.
        cf.newConfAdd("_datos_" + n, n, 1, GUARDAR, GUARDAR);
        cf.setValoresAlmacenar(n);
    }

    @Test
    void laVentanaPrincipalSeArmaConSuConfiguracionYTodaLaBarra() throws Exception {
        // Two instruments are written first, so the window must show two displays.
        ConfigFile cf = new ConfigFile(ini("PPTest-inicio"));
        agregar(cf, 1);
        agregar(cf, 2);
        PanelPrincipal pp = abrir("PPTest-inicio");
        assertTrue(enFx(() -> pp.getScene().getWindow().isShowing()));
        assertEquals(2, displays(pp));
        // containsAll allows extra buttons; on failure the message prints the actual list.
        assertTrue(toolbar(pp).containsAll(List.of("Conectar", "Buscar", "Config", "Config Email", "Abrir",
                "Guardar", "Save Config", "New Config", "Tabla Combinada", "Graficar", "Parametros",
                "Ejecutar Prg", "Terminar Prg", "Cargar Prg", "Nuevo", "Eliminar", "Abrir Tabla")), toolbar(pp).toString());
        cerrar(pp);
    }

    @Test
    void nuevoYEliminarDejanElIniYLaListaIgualQueLosDisplays() throws Exception {
        String nombre = ini("PPTest-inst");
        PanelPrincipal pp = abrir("PPTest-inst");
        // A Controlador answered with 2 adds two entries sharing id 2 on channels 1 and 2, which
        // is why four presses give five displays.
        pulsar(pp, "Nuevo", "Controlador", "1");
        pulsar(pp, "Nuevo", "Controlador", "2");
        pulsar(pp, "Nuevo", "VF");
        pulsar(pp, "Nuevo", "Programador");
        assertEquals(5, displays(pp));
        assertEquals("Instrumentos;5", linea(nombre, "Instrumentos"));
        assertEquals("Ids;1;2;2;4;5", linea(nombre, "Ids"));
        assertEquals("Canal;1;1;2;1;1", linea(nombre, "Canal"));
        // Each entry is marked: no for controllers, VF and Programador for the others.
        assertEquals("Programador;no;no;no;VF;Programador", linea(nombre, "Programador"));
        // Entry 3 is channel 2 of id 2, so its stored names end in 2.
        assertEquals("Almacenar 3;Valor Medido 2;SetPoint 2;Potencia Control 2", linea(nombre, "Almacenar 3"));
        for (int i = 1; i <= 5; i++) {
            // Each Almacenar and Colores line holds its key and three values.
            assertEquals(4, linea(nombre, "Almacenar " + i).split(";").length, "Almacenar " + i);
            assertEquals(4, linea(nombre, "Colores " + i).split(";").length, "Colores " + i);
        }
        List<ConfigInstrument> leidos = new ConfigFile(nombre).getListConfs();
        assertEquals(5, leidos.size());
        // The Programador entry stores SPRAM in place of SP.
        assertEquals("Programador", leidos.get(4).getProgamador());
        assertEquals(List.of(DataType.VALOR, DataType.SPRAM, DataType.POTENCIA_CONTROL),
                Arrays.asList(leidos.get(4).getArrayTipoValoresAlmacenar()));

        // The window's own ConfigFile, so its list can be compared with the displays.
        ConfigFile cf = (ConfigFile) campo(pp, "fileOfConfig");
        File datosUltimo = cf.getListConfs().get(4).getCsvFileInstrument().getFile();
        // Eliminar removes the last entry either way; the answer only decides whether its data
        // file is deleted.
        pulsar(pp, "Eliminar", ButtonType.CANCEL);
        assertEquals(4, displays(pp));
        assertEquals(4, cf.getListConfs().size());
        assertTrue(datosUltimo.exists(), "Cancel keeps the data file");
        assertEquals("Ids;1;2;2;4", linea(nombre, "Ids"));
        // No Valores line remains for the removed fifth entry.
        assertNull(linea(nombre, "Valores 5"));

        // After the first removal, the last entry is the VF at index 3.
        File datosVF = cf.getListConfs().get(3).getCsvFileInstrument().getFile();
        pulsar(pp, "Eliminar", ButtonType.OK);
        assertEquals(3, displays(pp));
        assertEquals(3, cf.getListConfs().size());
        assertFalse(datosVF.exists(), "OK deletes the data file");
        // The Programador line shrinks along with the list.
        assertEquals("Programador;no;no;no", linea(nombre, "Programador"));
        cerrar(pp);
    }

    @Test
    void newConfigSeReabreAlReiniciarYPasaSusValores() throws Exception {
        ConfigFile viejo = new ConfigFile(ini("PPTest-viejo"));
        agregar(viejo, 1);
        viejo.setTiempoMuestreo(20);
        PanelPrincipal pp = abrir("PPTest-viejo");
        // New Config takes the new name in its dialog and leaves the window with no instruments.
        pulsar(pp, "New Config", "PPTest-nuevo");
        assertEquals(0, displays(pp));
        // LastConfig.lini now points at the new .ini, which the later window opens.
        assertEquals(ini("PPTest-nuevo") + ".ini", Files.readAllLines(LAST.toPath()).get(0));
        ConfigFile nuevo = (ConfigFile) campo(pp, "fileOfConfig");
        assertEquals(ini("PPTest-nuevo"), nuevo.getName());
        // The email panel must hold the very same list object as the new ConfigFile.
        assertSame(nuevo.getListConfs(), campo(campo(pp, "recpEmail"), "listOfConfInts"));
        // After the switch, tiempoMuestreo is 500 rather than the 20 written to the old file.
        assertEquals(500L, campo(pp, "tiempoMuestreo"));
        pulsar(pp, "Nuevo", "Controlador", "1");
        cerrar(pp);

        // Built without abrir, so the window reads LastConfig.lini as New Config left it.
        PanelPrincipal otra = enFx(() -> {
            Stage s = new Stage();
            PanelPrincipal p = new PanelPrincipal(s);
            s.setScene(new Scene(p));
            s.show();
            return p;
        });
        assertEquals(ini("PPTest-nuevo"), ((ConfigFile) campo(otra, "fileOfConfig")).getName());
        // The controller added after the switch was saved to the new .ini.
        assertEquals(1, displays(otra));
        cerrar(otra);
    }

    @Test
    void newConfigCanceladoDejaLaVentanaYElIni() throws Exception {
        ConfigFile cf = new ConfigFile(ini("PPTest-cancel"));
        agregar(cf, 1);
        PanelPrincipal pp = abrir("PPTest-cancel");
        // Cancel keeps the current config, so a later Nuevo still writes to the same .ini.
        pulsar(pp, "New Config", ButtonType.CANCEL);
        assertEquals(1, displays(pp));
        pulsar(pp, "Nuevo", "Controlador", "1");
        assertEquals(2, displays(pp));
        assertEquals("Instrumentos;2", linea(ini("PPTest-cancel"), "Instrumentos"));
        cerrar(pp);
    }

    @Test
    void cambiarAProgramadorYVolverCambiaElSetPointAlmacenado() throws Exception {
        PanelPrincipal pp = abrir("PPTest-prog");
        pulsar(pp, "Nuevo", "Controlador", "1");
        InstrumentoDigital d = enFx(() -> (InstrumentoDigital) nodos(pp, new ArrayList<>()).stream()
                .filter(n -> n instanceof InstrumentoDigital).findFirst().orElseThrow());
        // The display's own Config dialog switches the type: Programador stores SetPoint Calc 1 in
        // place of SetPoint 1, and "no" switches it back.
        pulsar(d, "Config", "Programador");
        assertEquals("Almacenar 1;Valor Medido 1;SetPoint Calc 1;Potencia Control 1", linea(ini("PPTest-prog"), "Almacenar 1"));
        pulsar(d, "Config", "no");
        assertEquals("Almacenar 1;Valor Medido 1;SetPoint 1;Potencia Control 1", linea(ini("PPTest-prog"), "Almacenar 1"));
        cerrar(pp);
    }

    @Test
    void saveConfigYGuardarCopianElIniYLosDatos(@TempDir Path tmp) throws Exception {
        ConfigFile cf = new ConfigFile(tmp.resolve("planta").toString());
        agregar(cf, 1);
        agregar(cf, 2);
        // Only instrument 2 gets a row.
        cf.getListConfs().get(1).addDataToFile("01/01/2024 10:00:00;25.5;30.0;75.5");

        // copy writes one CSV per instrument, named from the given base plus the id: datos-2.csv
        // for instrument 2.
        cf.copy(tmp.resolve("datos").toString());
        assertTrue(Files.readString(tmp.resolve("datos-2.csv")).contains("25.5;30.0;75.5"));

        // copyConfigFile writes a new .ini whose data files go under Datos-copia.ini, with their
        // rows copied.
        cf.copyConfigFile(tmp.resolve("copia").toString());
        List<ConfigInstrument> leidos = new ConfigFile(tmp.resolve("copia").toString()).getListConfs();
        assertEquals(2, leidos.size());
        assertEquals(2, leidos.get(1).getIdInstrument());
        assertEquals(Arrays.asList(GUARDAR), Arrays.asList(leidos.get(1).getArrayTipoValoresAlmacenar()));
        File datos = leidos.get(1).getCsvFileInstrument().getFile();
        assertTrue(datos.getPath().contains("Datos-copia.ini"), datos.getPath());
        assertTrue(Files.readString(datos.toPath()).contains("25.5;30.0;75.5"));
    }

    @Test
    void elIniSeLeeYSeRecortaPorCampos(@TempDir Path tmp) throws Exception {
        // Today's prefix; file names read from the ini are moved to this date.
        String hoy = new SimpleDateFormat("dd-MM-yy").format(new Date());
        String d = tmp.resolve("d").toString() + File.separator;
        Path p = tmp.resolve("a.ini");
        // A hand-written ini with two entries sharing id 3 on channels 1 and 2, files dated
        // 01-01-20, and Valores, Almacenar and Colores lines of different lengths.
        Files.write(p, List.of("Instrumentos;2", "Ids;3;3", "Canal;1;2",
                "DatosFileName;" + d + "01-01-20-_datos_1;" + d + "01-01-20-_datos_2", "Muestreo;7",
                "Unidad;°C;bar", "Programador;no;VF", "Email;x@y.z", "Eclave;k", "Emodo;0;0", "Econdicion;0;0",
                "Evalor;0;0", "Etiempo;0", "Eenable;0",
                "Valores 1;Estatus 1;Valor Medido 1;SetPoint 1;Potencia Alarma 1;Potencia Alarma 2",
                "Almacenar 1;Valor Medido 1;Potencia Alarma 2", "Colores 1;0x008000ff;0xff0000ff",
                "Valores 2;Valor Medido 2;SetPoint 2", "Almacenar 2", "Colores 2;0"));
        ConfigFile cf = new ConfigFile(tmp.resolve("a").toString());
        List<ConfigInstrument> l = cf.getListConfs();
        assertEquals(2, l.size());
        assertEquals(2, l.get(1).getCanalInstrument());
        assertEquals("bar", l.get(1).getUnidad());
        assertEquals("VF", l.get(1).getProgamador());
        assertEquals(7, cf.getTiempoMuestreo());
        assertEquals(List.of(DataType.VALOR, DataType.POTENCIA_ALARMA), Arrays.asList(l.get(0).getArrayTipoValoresAlmacenar()));
        // Potencia Alarma 2 in Almacenar 1 makes "2" the first alarm number.
        assertEquals("2", l.get(0).getNroAlarmas()[0]);
        assertArrayEquals(new String[] { "0x008000ff", "0xff0000ff" }, cf.getColores(1));
        // A Colores line holding only 0 gives null.
        assertNull(cf.getColores(2));
        // The file name keeps its folder but takes today's prefix in place of 01-01-20, and the
        // ini is rewritten with it.
        assertEquals(d + hoy + "-_datos_1", l.get(0).getNombre(), "the data file moves to today");
        assertTrue(Files.readString(p).contains(d + hoy + "-_datos_2"));

        // deleteLastOne(false) drops entry 2 and cuts each per-instrument line down to one field.
        cf.deleteLastOne(false);
        assertEquals(1, cf.getListConfs().size());
        List<String> lineas = Files.readAllLines(p);
        for (String s : List.of("Instrumentos;1", "Ids;3", "Canal;1", "Unidad;°C", "Programador;no"))
            assertTrue(lineas.contains(s), s);
        // The lines of the removed entry are gone.
        assertTrue(lineas.stream().noneMatch(s -> s.startsWith("Valores 2") || s.startsWith("Colores 2")));
    }

    @Test
    void unaAlarmaNuevaSeSumaAlEncabezadoDeLosDatos(@TempDir Path tmp) throws Exception {
        ConfigFile cf = new ConfigFile(tmp.resolve("b").toString());
        agregar(cf, 1);
        ConfigInstrument c = cf.getListConfs().get(0);
        // Adding an alarm type appends Potencia Alarma 1 to the header of the existing data file.
        c.addTipoValores(DataType.POTENCIA_ALARMA, 3);
        assertEquals("Fecha;Valor Medido 1;SetPoint 1;Potencia Control 1;Potencia Alarma 1",
                c.getCsvFileInstrument().read(0));
    }

    @Test
    void laAlarmaDeUnInstrumentoDelCanalDosSeGuardaEnCadaFila(@TempDir Path tmp) throws Exception {
        ConfigFile cf = new ConfigFile(tmp.resolve("c").toString());
        DataType[] leer = { DataType.ESTATUS, DataType.VALOR, DataType.SP, DataType.POTENCIA_CONTROL, DataType.POTENCIA_ALARMA };
        // Id 1 on channel 2, storing every read type except ESTATUS.
        cf.newConfAdd("_datos_2", 1, 2, leer, Arrays.copyOfRange(leer, 1, 5));
        ConfigInstrument c = cf.getListConfs().get(0);
        c.addDataToFile("01/01/2024 10:00:00;35.0;35.0;50.0;7.5");
        // The row gains a blank status cell, a single space after the date, before the four
        // values.
        assertTrue(Files.readString(c.getCsvFileInstrument().getFile().toPath()).endsWith("\n01/01/2024 10:00:00; ;35.0;35.0;50.0;7.5\n"));
    }

    @Test
    void alPerderElEnlaceSeAvisaYSeReintentaCadaMinuto() throws Exception {
        PanelPrincipal pp = abrir("PPTest-enlace");
        // Called from a plain thread rather than the FX thread; a notice dialog appears
        // afterwards.
        Thread t = new Thread(PanelPrincipal::changeToDesconect);
        t.start();
        t.join();
        DialogPane p = dialogo();
        // The dialog text names the one-minute retry.
        assertTrue(enFx(p::getContentText).contains("1 minutos"));
        assertEquals(Animation.Status.RUNNING, enFx(() -> PanelPrincipal.reconectTimer.getStatus()));
        assertEquals("Comenzar", enFx(() -> PanelPrincipal.bconect.getTooltip().getText()));
        // Stopped before answering, so the retry does not fire during later tests.
        enFx(() -> { PanelPrincipal.reconectTimer.stop(); return null; });
        responder(ButtonType.OK);
        cerrar(pp);
    }

    @Test
    void unMuestreoQueNoEsNumeroSeTomaComoElMinimo() throws Exception {
        // The file's sampling is set to 20 before the window opens.
        new ConfigFile(ini("PPTest-muestreo")).setTiempoMuestreo(20);
        PanelPrincipal pp = abrir("PPTest-muestreo");
        Button config = enFx(() -> (Button) nodos(pp, new ArrayList<>()).stream()
                .filter(n -> n instanceof Button b && "Config".equals(b.getText())).findFirst().orElseThrow());
        CountDownLatch hecho = new CountDownLatch(1);
        // Config is fired on the FX thread; the latch counts down once fire returns, even if it
        // throws.
        Platform.runLater(() -> { try { config.fire(); } finally { hecho.countDown(); } });
        Stage[] w = new Stage[1];
        // Polls up to 300 times, every 100 ms, for the showing Configuracion stage.
        for (int i = 0; i < 300 && w[0] == null; i++, Thread.sleep(100))
            w[0] = enFx(() -> (Stage) Window.getWindows().stream()
                    .filter(x -> x.isShowing() && x instanceof Stage s && "Configuracion".equals(s.getTitle())).findFirst().orElse(null));
        enFx(() -> {
            // The first text field gets "-", which is not a number, and then Aceptar is pressed.
            Parent raiz = w[0].getScene().getRoot();
            ((TextField) raiz.lookup(".text-field")).setText("-");
            nodos(raiz, new ArrayList<>()).stream().filter(n -> n instanceof Button b && "Aceptar".equals(b.getText()))
                    .map(n -> (Button) n).findFirst().orElseThrow().fire();
            return null;
        });
        assertTrue(hecho.await(60, TimeUnit.SECONDS));
        // The non-number falls back to 500, the minimum sampling.
        assertEquals(500L, campo(pp, "tiempoMuestreo"));
        assertFalse((Boolean) campo(pp, "inivision"), "Config stays open to a next press");
        cerrar(pp);
    }

    @Test
    void unaAlarmaNoGuardadaAlFinalDelBarridoNoSeSumaALaFila(@TempDir Path tmp) throws Exception {
        // An ini whose entry reads two alarms but stores only the first, with its data file in the
        // temp folder.
        Files.write(Path.of(ini("PPTest-alarma") + ".ini"), List.of("Instrumentos;1", "Ids;1", "Canal;1",
                "DatosFileName;" + tmp.resolve("01-01-20-_datos_1"), "Muestreo;1", "Unidad;°C", "Programador;no", "Email;x@y.z",
                "Eclave;k", "Emodo;0", "Econdicion;0", "Evalor;0", "Etiempo;0", "Eenable;0",
                "Valores 1;Valor Medido 1;SetPoint 1;Potencia Alarma 1;Potencia Alarma 2",
                "Almacenar 1;Valor Medido 1;Potencia Alarma 1", "Colores 1;0x008000ff;0xff0000ff"));
        // A simulated instrument with id 1, closed by try-with-resources.
        try (jalreVio.InstrumentoSimulado inst = new jalreVio.InstrumentoSimulado(1)) {
            PanelPrincipal pp = abrir("PPTest-alarma");
            // The chosen port is set by reflection, since no port search runs here.
            java.lang.reflect.Field puerto = PanelPrincipal.class.getDeclaredField("puertoSelec");
            puerto.setAccessible(true);
            puerto.set(pp, inst.puerto);
            // The first Conectar starts reading; the second one below stops it.
            pulsar(pp, "Conectar");
            File datos = ((ConfigFile) campo(pp, "fileOfConfig")).getListConfs().get(0).getCsvFileInstrument().getFile();
            List<String> filas = List.of();
            // Waits up to 30 s for three data rows, recognised by the " - " in their date.
            for (int i = 0; i < 300 && filas.size() < 3; i++, Thread.sleep(100))
                filas = Files.readAllLines(datos.toPath()).stream().filter(l -> l.contains(" - ")).toList();
            pulsar(pp, "Conectar");
            cerrar(pp);
            // the second alarm, read last and not stored, leaves the stored first one as it is
            assertTrue(filas.size() >= 3 && filas.stream().allMatch(l -> l.matches(".*;-?\\d+(\\.\\d+)?; ;0\\.0")), filas.toString());
        }
    }
}
