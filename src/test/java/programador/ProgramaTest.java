/*
 * Drives setpoint programs end to end on a simulated serial instrument, through the main window,
 * the program editor and the loader and reader classes, and checks the registers, files and
 * displays that result. Shared static state is built once: a VF and a Programador are added to a
 * fresh PrgTest configuration, and the window is connected to the simulated port. The six ordered
 * tests build on each other by loading program 3, running it, changing its segment from the panel
 * and ending it; under JUnit's order rules the unordered tests run after them. Every instrument
 * transfer runs with polling stopped, and reflection reaches private fields of the window and the
 * editor.
 */
package programador;

import static comun.PruebasFx.*;
import static org.junit.jupiter.api.Assertions.*;

import aplicacion.CargadorInstrumentos;
import aplicacion.ConectorSerial;
import aplicacion.ConfigFile;
import aplicacion.LectorAsincronico;
import aplicacion.PanelPrincipal;
import beldaLor.GraficoXY2;
import comun.EventosControl;
import instrumento.ConfigInstrument;
import instrumento.DataInstrumentTypes;
import instrumento.Direcciones;
import instrumento.InstrumentoDigital;
import jalreVio.InstrumentoSimulado;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Stream;
import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.*;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/**
 * Setpoint programs against the instrument stand-in: a VF (id 1) and a Programador (id 2) added
 * with "Nuevo" in the main window, which is connected to the stand-in. Files go to DHSOFT4.0/
 * under names starting with "PrgTest" and are removed afterwards.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(value = 180, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ProgramaTest {
    static final File DIR = new File("DHSOFT4.0").getAbsoluteFile();
    static final File LAST = new File(DIR, "LastConfig.lini");
    /**
     * Holds the content of LastConfig.lini from before the tests, or null if the file did not
     * exist; terminar writes it back or deletes the file.
     */
    static String lastAntes;
    static InstrumentoSimulado inst;
    static PanelPrincipal pp;
    static ConectorSerial com;
    static ConfigInstrument vf, prog;

    @BeforeAll
    static void iniciar() throws Exception {
        inst = new InstrumentoSimulado(1, 2);
        iniciarFx();
        borrarPruebas("PrgTest");
        lastAntes = LAST.exists() ? Files.readString(LAST.toPath()) : null;
        String ini = new File(DIR, "PrgTest").getPath();
        // Creates the PrgTest configuration, whose .ini is then named in LastConfig.lini before
        // the main window is built.
        new ConfigFile(ini);
        Files.writeString(LAST.toPath(), ini + ".ini\n");
        pp = enFx(() -> {
            Stage s = new Stage();
            PanelPrincipal p = new PanelPrincipal(s);
            s.setScene(new Scene(p, 1600, 700));
            s.show();
            return p;
        });
        // Each Nuevo answers the type dialog; the order of these two calls puts the VF at index 0
        // and the Programador at index 1 of the configuration list.
        pulsar(pp, "Nuevo", "VF");
        pulsar(pp, "Nuevo", "Programador");
        List<ConfigInstrument> confs = ((ConfigFile) campo(pp, "fileOfConfig")).getListConfs();
        vf = confs.get(0);
        prog = confs.get(1);
        // The port is set through the private field rather than the port chooser; then Conectar is
        // pressed, and the test waits up to 30 s for the link.
        Field puerto = PanelPrincipal.class.getDeclaredField("puertoSelec");
        puerto.setAccessible(true);
        puerto.set(pp, inst.puerto);
        com = (ConectorSerial) campo(PanelPrincipal.class, "comunicador");
        pulsar(pp, "Conectar");
        esperar(() -> com.getIsConectado());
    }

    @AfterAll
    static void terminar() throws Exception {
        pulsar(pp, "Conectar");
        enFx(() -> { ((Stage) pp.getScene().getWindow()).close(); return null; });
        inst.close();
        if (lastAntes != null) Files.writeString(LAST.toPath(), lastAntes);
        else LAST.delete();
        borrarPruebas("PrgTest");
    }

    /**
     * Polls c every 100 ms, 300 times at most, so for about 30 s; an exception counts as "not
     * yet", so a lookup that throws early, such as on an empty list, does not end the wait.
     */
    static void esperar(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 300; i++, Thread.sleep(100))
            try {
                if (c.call()) return;
            } catch (Exception todaviaNo) {
            }
        fail("not reached in 30 s");
    }

    /** Runs c with the polling stopped and settled, as the program's buttons do before a transfer. */
    static <T> T quieto(Callable<T> c) throws Exception {
        PanelPrincipal.DetenerLector();
        // The half-second pause is the settling time after polling stops and before c talks to the
        // instrument.
        Thread.sleep(500);
        return c.call();
    }

    /** Raw registers of the instrument, read as LectorAsincronico reads them. */
    static List<String> leer(ConfigInstrument c, int... adress) throws Exception {
        // Addresses go in as decimal strings, and v gets one raw value per address in the same
        // order; the read must report success.
        List<String> a = new ArrayList<>(), v = new ArrayList<>();
        for (int x : adress) a.add(Integer.toString(x));
        assertTrue(quieto(() -> new LectorAsincronico(com, c, a, v)).getIsCargaOk());
        return v;
    }

    static boolean cargar(ConfigInstrument c, Object datos, String nro) throws Exception {
        // Picks the CargadorPrograma constructor by array type: Etapa[] for the VF, Segmento[] for
        // the Programador.
        return quieto(() -> datos instanceof Etapa[] e ? new CargadorPrograma(com, c, e, nro) : new CargadorPrograma(com, c, (Segmento[]) datos, nro)).getIsCargaOk();
    }

    static LectorProgramador leerPrg(ConfigInstrument c, String nro) throws Exception {
        return quieto(() -> new LectorProgramador(com, c, nro));
    }

    static InstrumentoDigital display(int i) throws Exception {
        // Index i follows the order in which instruments were added: 0 is the VF, 1 the
        // Programador.
        return ((List<InstrumentoDigital>) campo(pp, "listOfInstrument")).get(i);
    }

    static Object ultimoProg(int i) throws Exception {
        Object d = ((List<?>) campo(pp, "DatoUltimoProg")).get(i);
        if (d == null) return null;
        Field f = d.getClass().getField("progEjec");
        f.setAccessible(true);
        return f.get(d);
    }

    /** The Editar button of the program editor m. */
    static Button editar(MenuNewPrograma m) throws Exception {
        Node raiz = enFx(() -> ((Stage) campo(m, "win")).getScene().getRoot());
        return enFx(() -> (Button) nodos(raiz, new ArrayList<>()).stream()
                .filter(n -> n instanceof Button b && b.getText().startsWith("Editar")).findFirst().orElseThrow());
    }

    /**
     * Three segments; the last has type 4 with zero time and tolerance, like the last of the other
     * segment lists built in these tests.
     */
    static final Segmento[] SEGMENTOS = {new Segmento(1, (byte) 0, (byte) 2, 250, 30, 5),
            new Segmento(1, (byte) 1, (byte) 1, 800, 60, -10), new Segmento(1, (byte) 4, (byte) 2, 400, 0, 0)};

    /**
     * Compares six getters per segment; the failure message names the first segment that differs.
     */
    static void igualesP(Segmento[] a, Segmento[] b) {
        assertEquals(a.length, b.length);
        for (int i = 0; i < a.length; i++)
            assertEquals(List.of(a[i].getTipoSegmento(), a[i].getCondEmerg(), a[i].getTipoTol(), a[i].getTempFinal(), a[i].getTiempo(), a[i].getTolerancia()),
                    List.of(b[i].getTipoSegmento(), b[i].getCondEmerg(), b[i].getTipoTol(), b[i].getTempFinal(), b[i].getTiempo(), b[i].getTolerancia()), "segment " + i);
    }

    @Test
    @Order(1)
    void cargarPrgEscribeUnProgramaQueSeLeeIgual() throws Exception {
        // Decimal strings go in and come back with the point removed: 12.5 as 125 and 250.5 as
        // 2505, while 30 stays 30.
        Etapa[] etapas = {new Etapa("12.5", "250.5", "30"), new Etapa("5.0", "12.55", "2")};
        assertTrue(cargar(vf, etapas, "4"));
        Etapa[] leidas = leerPrg(vf, "4").getDatosEtapas();
        assertEquals(List.of("125", "2505", "30", "50", "1255", "2"), Stream.of(leidas)
                .flatMap(e -> Stream.of(e.getVelocidad(), e.getTemperatura(), e.getTiempo())).toList());

        assertTrue(cargar(prog, SEGMENTOS, "3"));
        LectorProgramador lp = leerPrg(prog, "3");
        assertTrue(lp.getLectutraIsOk());
        igualesP(SEGMENTOS, lp.getDatosSegmentos());
        // a program read back and written again reads the same
        assertTrue(cargar(prog, lp.getDatosSegmentos(), "3"));
        igualesP(SEGMENTOS, leerPrg(prog, "3").getDatosSegmentos());
    }

    @Test
    @Order(2)
    void cancelarLaRanuraDeUnProgramadorNoEscribe() throws Exception {
        // The editor is built on the JavaFX thread with polling stopped; its segments are then set
        // directly, so Guardar has a program to write.
        MenuNewPrograma m = quieto(() -> enFx(() -> new MenuNewPrograma(com, prog)));
        Field datosP = MenuNewPrograma.class.getDeclaredField("datosP");
        datosP.setAccessible(true);
        datosP.set(m, SEGMENTOS);
        Field win = MenuNewPrograma.class.getDeclaredField("win");
        win.setAccessible(true);
        Button guardar = enFx(() -> (Button) nodos(((Stage) win.get(m)).getScene().getRoot(), new ArrayList<>()).stream()
                .filter(n -> n instanceof Button && ((Button) n).getText().startsWith("Guardar Programa\nen el Instrumento")).findFirst().orElseThrow());
        Platform.runLater(guardar::fire);
        // The first dialog after Guardar is cancelled; the pause that follows gives any write time
        // to reach the instrument before register 0x4100 is read back as 0.
        responder(ButtonType.CANCEL);
        Thread.sleep(1500);
        assertEquals(List.of("0"), leer(prog, 0x4100), "slot 0 was written");
    }

    @Test
    @Order(3)
    void losRegistrosDelProgramaSiguenElMapaDelInstrumento() throws Exception {
        // VF, program 2: stage count at 0x4204, stage i at 0x427A + 6i (speed, temperature, time)
        assertTrue(cargar(vf, new Etapa[] {new Etapa("1.5", "100", "7"), new Etapa("2.0", "-20.5", "8")}, "2"));
        // Speeds and temperatures lose only their point: 1.5 is 15, 2.0 is 20 and -20.5 is -205,
        // while 100, which has no point, stays 100.
        assertEquals(List.of("2", "15", "100", "7", "20", "-205", "8"), leer(vf, 0x4204, 0x427A, 0x427C, 0x427E, 0x4280, 0x4282, 0x4284));
        // Programador, program 5 at 0x4600: 1028, start temperature, then blocks of five words;
        // the segments after the program are cleared
        assertTrue(quieto(() -> new CargadorInstrumentos(com, prog, List.of("" + (0x4600 + 198)), List.of("7"))).getIsCargaOk());
        Segmento[] doce = new Segmento[12];
        // Eleven segments of type 0 and a last one of type 4, with final temperatures from 100 to
        // 111, so each block can be told apart by its temperature.
        for (int i = 0; i < 12; i++) doce[i] = new Segmento(1, (byte) (i < 11 ? 0 : 4), (byte) 2, 100 + i, 10, 3);
        assertTrue(cargar(prog, doce, "5"));
        // The words at 0x4608 to 0x4610 hold 1, 2, 101, 10 and 3, which match segment 1 with its
        // temperature 101, time 10 and tolerance 3.
        assertEquals(List.of("1028", "100", "1", "2", "101", "10", "3", "1", "1026", "0"),
                leer(prog, 0x4600, 0x4602, 0x4608, 0x460A, 0x460C, 0x460E, 0x4610, 0x4600 + 118, 0x4600 + 120, 0x4600 + 198));
        assertEquals(12, leerPrg(prog, "5").getDatosSegmentos().length);
    }

    @Test
    @Order(4)
    void ejecutarPrgPoneElProgramaYElSondeoLoMuestra() throws Exception {
        // a Config change of the programmer type rebuilds the values; "Programa" keeps its name and register
        prog.setNewValores(prog.getArrayTipoValores());
        assertTrue(cargar(prog, SEGMENTOS, "3"));
        // Ejecutar Prg asks first for the instrument and then for the program number; a result
        // dialog follows, which is answered with OK.
        pulsar(pp, "Ejecutar Prg", "Instrumento 2", "3");
        assertEquals("Operacion exitosa!", responder(ButtonType.OK));
        assertEquals(List.of("3"), leer(prog, Integer.parseInt(new Direcciones().getAdress("Programa"))));
        // The display and the last-program entry are filled by polling, so the test waits until
        // the display shows program 3 and the entry exists.
        esperar(() -> display(1).getNroProgEjecute() == 3 && ultimoProg(1) != null);
        igualesP(SEGMENTOS, (Segmento[]) ultimoProg(1));
        assertTrue(Files.readAllLines(prog.getCsvFileInstrument().getFile().toPath()).get(0).endsWith(";Programa"));
    }

    @Test
    @Order(5)
    void elPanelDelProgramaMuestraYCambiaElEstado() throws Exception {
        Node panel = display(1).getPanelPrg();
        // A single primary click at the panel's origin, fired with runLater so this thread stays
        // free to answer the dialog it opens.
        Platform.runLater(() -> Event.fireEvent(panel, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
                MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, false, null)));
        // "1=4" writes 4 into the second text field of the state dialog before OK is pressed.
        responder("1=4");
        Direcciones d = new Direcciones();
        // The write can lag behind the dialog, so the Segmento register is polled until it reads
        // 4.
        esperar(() -> leer(prog, Integer.parseInt(d.getAdress("Segmento"))).equals(List.of("4")));
        assertEquals(List.of("3"), leer(prog, Integer.parseInt(d.getAdress("Programa"))));
    }

    @Test
    @Order(6)
    void terminarPrgExportaLaTablaYEscribeCero() throws Exception {
        pulsar(pp, "Terminar Prg", "Instrumento 2");
        assertEquals("Operacion exitosa!", responder(ButtonType.OK));
        // The export is named Prog- plus today's date as dd-MM-yy plus _1.csv, inside the
        // program's folder.
        String hoy = new SimpleDateFormat("dd-MM-yy").format(new Date());
        File exportado = new File(prog.getRutaFileProgExecute(), "Prog-" + hoy + "_1.csv");
        assertTrue(exportado.exists() && exportado.length() > 0, exportado.getPath());
        assertEquals(List.of("0"), leer(prog, Integer.parseInt(new Direcciones().getAdress("Programa"))));
        esperar(() -> display(1).getNroProgEjecute() == 0 && ultimoProg(1) == null);
    }

    @Test
    void unProgramaEscritoDesdeUnEditorNuevoSeLeeConSusTemperaturas() throws Exception {
        // Opens a new editor whose program is then entered through the Editar dialogs.
        MenuNewPrograma m = quieto(() -> enFx(() -> new MenuNewPrograma(com, prog)));
        Node raiz = enFx(() -> ((Stage) campo(m, "win")).getScene().getRoot());
        Button editar = editar(m);
        Platform.runLater(editar::fire);
        responder(((List<?>) campo(m, "list")).get(0)); // the name of slot 1, so no slot is asked for
        // Three segments are asked for; the next dialog then shows seven fields: temperature, time
        // and tolerance for each of the first two segments, and the final temperature of the last.
        responder("3");
        DialogPane d = dialogo();
        enFx(() -> {
            Object[] t = d.lookupAll(".text-field").toArray();
            String[] v = {"250", "30", "5", "800", "60", "-10", "400"};
            for (int i = 0; i < v.length; i++) ((TextField) t[i]).setText(v[i]);
            ((Button) d.lookupButton(ButtonType.OK)).fire();
            return null;
        });
        // Guardar is pressed and waited on; the success dialog comes afterwards and is answered on
        // its own.
        pulsar(raiz, "Guardar Programa\nen el Instrumento");
        assertEquals("El programa se cargo exitosamente!!", responder(ButtonType.OK));
        // one decimal on the instrument: 250 is kept as 2500
        assertEquals(List.of(2500, 8000, 4000), Stream.of(leerPrg(prog, "1").getDatosSegmentos()).map(Segmento::getTempFinal).toList());
    }

    @Test
    void unArchivoPrgSeLeeComoSeGuardo(@TempDir Path tmp) throws Exception {
        String base = tmp.resolve("p").toString();
        Etapa[] etapas = {new Etapa("12.5", "250.5", "30"), new Etapa("5", "80", "2")};
        // Built on the JavaFX thread: two writes, .prg from Etapa[] and .prgP from Segmento[],
        // then a read of each by type name, and a read of a base that has no file.
        ArchivadorPrograma[] a = enFx(() -> new ArchivadorPrograma[] {new ArchivadorPrograma(base, etapas),
                new ArchivadorPrograma(base, SEGMENTOS), new ArchivadorPrograma(base, "VF"), new ArchivadorPrograma(base, "Programador"),
                new ArchivadorPrograma(tmp.resolve("no").toString(), "VF")});
        assertTrue(new File(base + ".prg").exists() && new File(base + ".prgP").exists());
        // Read back from the file, the stages keep their decimal text as it was saved, unlike
        // values read from the instrument.
        assertEquals(List.of("12.5", "250.5", "30", "5", "80", "2"), Stream.of(a[2].getDatosLeidos())
                .flatMap(e -> Stream.of(e.getVelocidad(), e.getTemperatura(), e.getTiempo())).toList());
        igualesP(SEGMENTOS, a[3].getDatosLeidosP());
        assertNull(a[4].getDatosLeidos(), "a missing file gives no program");
        // Closes any dialog windows still showing, so that a later test's dialogo does not pick up
        // a stale one.
        enFx(() -> { Window.getWindows().stream().filter(w -> w instanceof Stage && w.getScene().getRoot() instanceof DialogPane)
                .toList().forEach(w -> ((Stage) w).close()); return null; });
    }

    @Test
    void unEnlaceSinOyenteDeRecepcionCargaYLeeSinColgarse() throws Exception {
        // a second link, that no reader listens to yet, to a stand-in answering only id 2
        try (InstrumentoSimulado otro = new InstrumentoSimulado(2)) {
            ConectorSerial sin = enFx(ConectorSerial::new);
            sin.setEventoRecepcion(new EventosControl<>(pp, "Recepcion"));
            assertTrue(sin.conectarse(otro.puerto, 2));
            // assertTimeoutPreemptively runs the block in another thread and aborts it after 120
            // s, so a transfer that hangs fails the test instead of blocking it.
            assertTimeoutPreemptively(Duration.ofSeconds(120), () -> {
                assertTrue(quieto(() -> new CargadorPrograma(sin, prog, SEGMENTOS, "2")).getIsCargaOk());
                // The form with the flag reads the running program number, which is 0 because
                // nothing was started on this instrument.
                assertEquals(0, quieto(() -> new LectorProgramador(sin, prog, true)).getPrograma());
                igualesP(SEGMENTOS, quieto(() -> new LectorProgramador(sin, prog, "2")).getDatosSegmentos());
                // id 1 does not answer there: the decimals read fails and no program is given
                assertNull(quieto(() -> new LectorProgramador(sin, vf, "1")).getDatosEtapas());
            });
            // After all four transfers, isListenerAdd must be false, so none of them left a
            // listener on the link.
            assertFalse(sin.isListenerAdd(), "a listener was left on the link");
            sin.desconectarse();
        }
    }

    @Test
    void unProgramaLeidoConValoresCortosSeEditaYDibujaIgual() throws Exception {
        MenuNewPrograma m = quieto(() -> enFx(() -> new MenuNewPrograma(com, prog)));
        Button editar = editar(m);
        // progEjecP and decimales are set by reflection to mimic a program read from an instrument
        // with one or two decimals.
        Field leido = MenuNewPrograma.class.getDeclaredField("progEjecP"), decimales = MenuNewPrograma.class.getDeclaredField("decimales");
        leido.setAccessible(true);
        decimales.setAccessible(true);
        // a short negative temperature and differential, a value that two decimals only round right, and zero
        Segmento[] p = {new Segmento(1, (byte) 0, (byte) 1, -5, 10, -5), new Segmento(1, (byte) 0, (byte) 2, 29, 20, 3), new Segmento(1, (byte) 4, (byte) 2, 0, 0, 0)};
        for (int dec = 1; dec <= 2; dec++) {
            // Set again on each pass, so both passes start from the same segments.
            leido.set(m, p);
            decimales.setInt(m, dec);
            Platform.runLater(editar::fire);
            responder(((List<?>) campo(m, "list")).get(0));
            responder("3");
            DialogPane d = dialogo();
            // Temperatures and tolerances are divided by ten or by a hundred: -5 shows as -0.5 or
            // -0.05, 29 as 2.9 or 0.29, and 0 as 0.0 or 0.00, while times 10 and 20 are shown
            // unscaled.
            assertEquals(dec == 1 ? List.of("-0.5", "10", "-0.5", "2.9", "20", "0.3", "0.0") : List.of("-0.05", "10", "-0.05", "0.29", "20", "0.03", "0.00"),
                    enFx(() -> d.lookupAll(".text-field").stream().map(t -> ((TextField) t).getText()).toList()));
            enFx(() -> { ((Button) d.lookupButton(ButtonType.OK)).fire(); return null; });
            // Pressing OK without edits must give back the same segments, so the round trip
            // through text loses nothing.
            igualesP(p, (Segmento[]) enFx(() -> campo(m, "datosP")));
            double f = dec == 1 ? 10 : 100;
            // One graph point per segment, at its final temperature divided by f.
            assertEquals(List.of(-5 / f, 29 / f, 0.0), enFx(() -> ((GraficoXY2) campo(m, "grafico")).getSerie(0).getData().stream()
                    .map(x -> ((Number) x.getYValue()).doubleValue()).toList()));
        }
    }

    @Test
    void unProgramaVfLeidoConTemperaturasCortasSeEditaYDibuja() throws Exception {
        MenuNewPrograma m = quieto(() -> enFx(() -> new MenuNewPrograma(com, vf)));
        Button editar = editar(m);
        Field leido = MenuNewPrograma.class.getDeclaredField("progEjec"), decimales = MenuNewPrograma.class.getDeclaredField("decimales");
        leido.setAccessible(true);
        decimales.setAccessible(true);
        // zero and a short negative temperature on an instrument with two decimals
        leido.set(m, new Etapa[] {new Etapa("25", "0", "3"), new Etapa("50", "-5", "2")});
        decimales.setInt(m, 2);
        Platform.runLater(editar::fire);
        responder(((List<?>) campo(m, "list")).get(0));
        responder("2");
        DialogPane d = dialogo();
        // Speed is shown with one decimal and temperature with two: 25 as 2.5, 0 as 0.00 and -5 as
        // -0.05, while time stays as read.
        assertEquals(List.of("2.5", "0.00", "3", "5.0", "-0.05", "2"),
                enFx(() -> d.lookupAll(".text-field").stream().map(t -> ((TextField) t).getText()).toList()));
        enFx(() -> { ((Button) d.lookupButton(ButtonType.OK)).fire(); return null; });
        assertEquals(List.of(0.0, 0.0, 0.0, -0.05, -0.05), enFx(() -> ((GraficoXY2) campo(m, "grafico")).getSerie(0).getData().stream()
                .map(x -> ((Number) x.getYValue()).doubleValue()).toList()));
    }

    @Test
    void elEstadoDelProgramaNoGuardaPuntosSinDecimales() throws Exception {
        DialogEstateProg d = enFx(() -> new DialogEstateProg("3", "1.5", "2.5"));
        // The dialog is given decimal strings but shows them with the point dropped: 1.5 as 15 and
        // 2.5 as 25.
        assertEquals(List.of("3", "15", "25"), enFx(() -> d.getDialogPane().lookupAll(".text-field").stream().map(t -> ((TextField) t).getText()).toList()));
    }

    @Test
    void unaEtapaIncompletaSeRechazaYUnaTemperaturaNegativaSeLee() throws Exception {
        assertFalse(Etapa.checkDatos(new Etapa[] {new Etapa("5", "", "2")}), "an empty temperature was accepted");
        // A negative temperature with a decimal is written to program 6, comes back as -205, and
        // checkDatos accepts it.
        assertTrue(cargar(vf, new Etapa[] {new Etapa("5.0", "-20.5", "3")}, "6"));
        Etapa[] leidas = leerPrg(vf, "6").getDatosEtapas();
        assertEquals("-205", leidas[0].getTemperatura());
        assertTrue(Etapa.checkDatos(leidas));
    }

    /** On a connector with no reception listener registered, a load and a read still get their replies. */
    @Test
    void sinListenerDeRecepcionSeCargaYSeLeeIgual() throws Exception {
        try (InstrumentoSimulado otro = new InstrumentoSimulado(1)) {
            ConectorSerial c = enFx(ConectorSerial::new);
            // A new EventosControl with no listener on it; the write and read below must both
            // finish within 30 s.
            c.setEventoRecepcion(new EventosControl<Object>("prueba", "Recepcion"));
            assertTrue(c.conectarse(otro.puerto, 1));
            String sp = new Direcciones().getAdress(DataInstrumentTypes.DataType.SP, 1);
            List<String> v = new ArrayList<>();
            assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
                assertTrue(quieto(() -> new CargadorInstrumentos(c, vf, List.of(sp), List.of("123"))).getIsCargaOk());
                assertTrue(quieto(() -> new LectorAsincronico(c, vf, List.of(sp), v)).getIsCargaOk());
            });
            assertEquals(List.of("123"), v);
            c.desconectarse();
        }
    }
}
