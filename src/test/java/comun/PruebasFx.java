package comun;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.stage.Window;

/** JavaFX, reflexión y limpieza de archivos que comparten las pruebas. */
public class PruebasFx {

    /** Inicia JavaFX una vez; cerrar la última ventana no lo apaga entre pruebas. */
    public static void iniciarFx() {
        try {
            Platform.startup(() -> {});
        } catch (IllegalStateException yaIniciado) {
        }
        Platform.setImplicitExit(false);
    }

    /** Encola c en el hilo de JavaFX, después de lo ya encolado; el futuro trae su resultado. */
    public static <T> CompletableFuture<T> pedirFx(Callable<T> c) {
        CompletableFuture<T> f = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                f.complete(c.call());
            } catch (Throwable e) {
                f.completeExceptionally(e);
            }
        });
        return f;
    }

    /** Corre en el hilo de JavaFX, después de lo ya encolado, y devuelve el resultado. */
    public static <T> T enFx(Callable<T> c) throws Exception {
        return pedirFx(c).get(60, TimeUnit.SECONDS);
    }

    /** Lee el campo nombre de o; si o es una Class, el campo estático de esa clase. */
    public static Object campo(Object o, String nombre) throws Exception {
        Field f = (o instanceof Class<?> c ? c : o.getClass()).getDeclaredField(nombre);
        f.setAccessible(true);
        return f.get(o instanceof Class ? null : o);
    }

    /** Borra de DHSOFT4.0/ lo que empieza por prefijo o por "Datos-" + prefijo, carpetas incluidas. */
    public static void borrarPruebas(String prefijo) throws Exception {
        File dir = new File("DHSOFT4.0").getAbsoluteFile();
        dir.mkdirs();
        for (File f : dir.listFiles((d, n) -> n.startsWith(prefijo) || n.startsWith("Datos-" + prefijo)))
            try (Stream<Path> s = Files.walk(f.toPath())) {
                s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
    }

    /** n y todos los nodos debajo, también el contenido de un ScrollPane. */
    public static List<Node> nodos(Node n, List<Node> l) {
        l.add(n);
        if (n instanceof ScrollPane sp && sp.getContent() != null) nodos(sp.getContent(), l);
        if (n instanceof Parent p) for (Node c : p.getChildrenUnmodifiable()) nodos(c, l);
        return l;
    }

    /** El primer diálogo que se muestre en 30 s. */
    public static DialogPane dialogo() throws Exception {
        for (int i = 0; i < 300; i++, Thread.sleep(100)) {
            DialogPane p = enFx(() -> Window.getWindows().stream()
                    .filter(w -> w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
                    .map(w -> (DialogPane) w.getScene().getRoot()).findFirst().orElse(null));
            if (p != null) return p;
        }
        throw new AssertionError("no dialog shown");
    }

    /**
     * Contesta el próximo diálogo y devuelve su texto: un String se elige, se escribe, o con "i=v"
     * se escribe en el campo i; luego pulsa OK o el ButtonType dado.
     */
    @SuppressWarnings("unchecked")
    public static String responder(Object r) throws Exception {
        DialogPane d = dialogo();
        return enFx(() -> {
            String texto = d.getContentText();
            if (r instanceof String s && s.matches("\\d=.*"))
                ((TextField) d.lookupAll(".text-field").toArray()[s.charAt(0) - '0']).setText(s.substring(2));
            else if (r instanceof String s && d.lookup(".combo-box") != null)
                ((ComboBox<String>) d.lookup(".combo-box")).getSelectionModel().select(s);
            else if (r instanceof String s)
                ((TextField) d.lookup(".text-field")).setText(s);
            ((Button) d.lookupButton(r instanceof ButtonType b ? b : ButtonType.OK)).fire();
            return texto;
        });
    }

    /** Pulsa el botón de texto boton bajo raiz y contesta en orden los diálogos que muestra. */
    public static void pulsar(Node raiz, String boton, Object... respuestas) throws Exception {
        Button b = enFx(() -> (Button) nodos(raiz, new ArrayList<>()).stream()
                .filter(n -> n instanceof Button && boton.equals(((Button) n).getText())).findFirst().orElseThrow());
        CountDownLatch hecho = new CountDownLatch(1);
        Platform.runLater(() -> { b.fire(); hecho.countDown(); });
        for (Object r : respuestas) responder(r);
        assertTrue(hecho.await(60, TimeUnit.SECONDS), boton + " did not finish");
    }
}
