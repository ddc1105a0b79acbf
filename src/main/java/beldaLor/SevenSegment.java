package beldaLor;

import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;

/**
 * Un dígito de siete segmentos (a a g) con su punto decimal. Sus hijos son los segmentos a, b, c,
 * d, e, f, g y por último el punto.
 */
public class SevenSegment extends Pane {

    public static enum SegmentStyle {
        GREEN(Color.LIME), RED(Color.RED);
        final Color encendido;
        final Color apagado;
        SegmentStyle(Color c) {
            encendido = c;
            apagado = c.deriveColor(0, 1, 0.18, 1);
        }
    }

    private final SegmentStyle estilo;
    private final Shape segmentos[] = new Shape[8];

    public SevenSegment(double alto, double ancho, SegmentStyle _estilo) {
        estilo = _estilo;
        double t = ancho * 0.18, l = ancho - 2 * t, v = (alto - 3 * t) / 2, g = t * 0.15;
        // Posición de cada segmento en el orden a, b, c, d, e, f, g: x, y, ancho, alto.
        double pos[][] = {{t, 0, l, t}, {ancho - t, t, t, v}, {ancho - t, 2 * t + v, t, v},
            {t, alto - t, l, t}, {0, 2 * t + v, t, v}, {0, t, t, v}, {t, t + v, l, t}};
        for (int i = 0; i < 7; i++) {
            boolean horizontal = pos[i][2] > pos[i][3];
            Rectangle r = new Rectangle(pos[i][0] + (horizontal ? g : 0), pos[i][1] + (horizontal ? 0 : g),
                    pos[i][2] - (horizontal ? 2 * g : 0), pos[i][3] - (horizontal ? 0 : 2 * g));
            r.setArcWidth(t);
            r.setArcHeight(t);
            segmentos[i] = r;
        }
        segmentos[7] = new Circle(ancho + t * 0.9, alto - t / 2, t / 2);
        getChildren().addAll(segmentos);
        setPrefSize(ancho + t * 1.6, alto);
        setMinSize(USE_PREF_SIZE, USE_PREF_SIZE);
        setCaracter(' ', false);
    }

    /** Segmentos encendidos para cada carácter que llega al display; los demás quedan en blanco. */
    static String segmentosDe(char c) {
        switch (c) {
            case '0': case 'O': case 'o': return "abcdef";
            case '1': return "bc";
            case '2': return "abdeg";
            case '3': return "abcdg";
            case '4': return "bcfg";
            case '5': return "acdfg";
            case '6': return "acdefg";
            case '7': return "abc";
            case '8': return "abcdefg";
            case '9': return "abcdfg";
            case '-': return "g";
            case 'F': case 'f': return "aefg";
            case 'U': case 'u': return "bcdef";
            default: return "";
        }
    }

    /** Debe llamarse en el hilo de JavaFX. */
    void setCaracter(char c, boolean punto) {
        String on = segmentosDe(c);
        for (int i = 0; i < 7; i++)
            segmentos[i].setFill(on.indexOf('a' + i) >= 0 ? estilo.encendido : estilo.apagado);
        segmentos[7].setFill(punto ? estilo.encendido : estilo.apagado);
    }
}
