package beldaLor;

import javafx.animation.AnimationTimer;
import javafx.application.Platform;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

/**
 * Led redondo que puede estar encendido, apagado o titilando. Los setters pueden llamarse desde
 * cualquier hilo; el círculo se cambia en el hilo de JavaFX.
 */
public class Led extends StackPane {

    public static enum LedType {ROUND};

    private final Circle luz;
    private final Color colorEncendido;
    private final Color colorApagado;
    private volatile boolean encendido = false;
    private volatile int porcentBlinking = 500;
    private volatile long periodoBlinking = 1000000000L;
    private long inicio;
    private boolean titilando = false;
    private final AnimationTimer timer = new AnimationTimer() {
        @Override
        public void handle(long ahora) {
            // Dentro de cada período el led queda encendido la parte porcentBlinking/1000.
            long periodo = Math.max(1, periodoBlinking);
            pintar(Math.floorMod(ahora - inicio, periodo) < periodo * porcentBlinking / 1000);
        }
    };

    Led(LedType tipo, Color color, double ancho, double alto) {
        colorEncendido = color;
        colorApagado = color.deriveColor(0, 1, 0.3, 1);
        luz = new Circle(Math.min(ancho, alto) / 2, colorApagado);
        luz.setStroke(Color.DIMGRAY);
        getChildren().add(luz);
        setPrefSize(ancho, alto);
    }

    private void pintar(boolean on) {
        luz.setFill(on ? colorEncendido : colorApagado);
    }

    public void setOn(boolean on) {
        encendido = on;
        Platform.runLater(() -> pintar(encendido));
    }

    public void setBlinking(boolean titilar) {
        Platform.runLater(() -> {
            // Un led que ya titila sigue con su fase: el sondeo repite setBlinking(true).
            if (titilar && !titilando) {
                inicio = System.nanoTime();
                timer.start();
            } else if (!titilar) {
                timer.stop();
                pintar(encendido);
            }
            titilando = titilar;
        });
    }

    public void stopTimeBlinking() {
        setBlinking(false);
    }

    /** Parte encendida de cada período en milésimas: 0 a 1000. */
    public void setPorcentBlinking(int porcent) {
        porcentBlinking = porcent;
    }

    /** Período de titilado en nanosegundos. */
    public void setPeriodoBlinking(long periodo) {
        periodoBlinking = periodo;
    }
}
