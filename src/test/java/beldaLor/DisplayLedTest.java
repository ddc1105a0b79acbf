/*
 * Checks InstrumentoDigital's seven-segment displays and leds by reading JavaFX node state. Each
 * digit is a Parent whose first eight children are segments a to g and then the point, counted lit
 * when filled with the green or red lit colour. Each led's colour is sampled over time to tell
 * steady from blinking. Values set on a display must come back unchanged from its getter, whatever
 * is drawn.
 */
package beldaLor;

import static comun.PruebasFx.enFx;
import static comun.PruebasFx.iniciarFx;
import static org.junit.jupiter.api.Assertions.*;

import instrumento.InstrumentoDigital;
import instrumento.InstrumentoDigital.LedName;
import java.util.HashSet;
import java.util.Set;
import javafx.scene.Parent;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Shape;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DisplayLedTest {

    @BeforeAll
    static void iniciar() {
        iniciarFx();
    }

    /** Segmentos encendidos de cada dígito, "." si está el punto, separados por '|'. */
    static String encendidos(Display d) throws Exception {
        // Each digit ends with '|' even when nothing is lit, so an empty entry marks a blank
        // digit; "-23.5" on five digits gives a blank, g for the minus, then 2, 3 with its point,
        // and 5.
        return enFx(() -> {
            StringBuilder sb = new StringBuilder();
            for (var n : d.getChildren()) {
                var seg = ((Parent) n).getChildrenUnmodifiable();
                // Indices 0 to 6 map to the letters a to g; index 7 is written as '.'.
                for (int i = 0; i < 8; i++)
                    if (((Shape) seg.get(i)).getFill().equals(SevenSegment.SegmentStyle.GREEN.encendido)
                            || ((Shape) seg.get(i)).getFill().equals(SevenSegment.SegmentStyle.RED.encendido))
                        sb.append(i < 7 ? (char) ('a' + i) : '.');
                sb.append('|');
            }
            return sb.toString();
        });
    }

    @Test
    void displayGuardaElValorYLoMuestraConDecimales() throws Exception {
        InstrumentoDigital inst = new InstrumentoDigital("Temp", "C", false);
        inst.setValueDisSup("-23.5");
        assertEquals("-23.5", inst.getValueDisSup());
        assertEquals("|g|abdeg|abcdg.|acdfg|", encendidos(inst.getDisSup()));

        inst.setValueDisSup(" OF ");
        assertEquals(" OF ", inst.getValueDisSup());
        assertEquals("||abcdef|aefg||", encendidos(inst.getDisSup()));

        // Un entero sin punto recibe el punto según los decimales; getValue lo devuelve tal cual.
        inst.setDecimales(2);
        // With two decimals the integer -5 is drawn as -0.05: the point lands two digits from the
        // right and zeros fill in.
        inst.setValueDisInf("-5");
        assertEquals("-5", inst.getValueDisInf());
        assertEquals("|g|abcdef.|abcdef|acdfg|", encendidos(inst.getDisInf()));

        // When disabled, all five digits are dark.
        inst.disableInstrument();
        assertEquals("|||||", encendidos(inst.getDisInf()));
    }

    /**
     * The leds are the children of the instrument's fourth child, an HBox; the fill is read from
     * the first child of each Led, a circle.
     */
    static Paint luz(InstrumentoDigital inst, int nled) throws Exception {
        return enFx(() -> ((Circle) ((Led) ((HBox) inst.getChildren().get(3)).getChildren().get(nled))
                .getChildren().get(0)).getFill());
    }

    /** Colores que muestra el led durante 400 ms. */
    static Set<Paint> muestras(InstrumentoDigital inst, int nled) throws Exception {
        Set<Paint> vistos = new HashSet<>();
        // 40 reads at 10 ms cover about 400 ms, so a blinking led shows two colours.
        for (int i = 0; i < 40; i++) {
            vistos.add(luz(inst, nled));
            Thread.sleep(10);
        }
        return vistos;
    }

    @Test
    void ledApagadoEncendidoOTitilandoSegunLaPotencia() throws Exception {
        InstrumentoDigital inst = new InstrumentoDigital("Temp", "C", false);
        // With periods 1000, 500 and 0, within a 400 ms window the CONTROL led must stay green,
        // ALARMA1 must blink with red as one of its two colours, and ALARMA2 must show one colour
        // that is not red.
        inst.setPotPeriodLeds("0", "1000", LedName.CONTROL);
        inst.setPotPeriodLeds("0", "500", LedName.ALARMA1);
        inst.setPotPeriodLeds("0", "0", LedName.ALARMA2);

        assertEquals(Set.of(Color.GREEN), muestras(inst, 0));
        assertEquals(2, muestras(inst, 1).size());
        assertTrue(muestras(inst, 1).contains(Color.RED));
        Set<Paint> apagado = muestras(inst, 2);
        assertEquals(1, apagado.size());
        assertNotEquals(Color.RED, apagado.iterator().next());

        // Un led que titilaba queda apagado al llegar la potencia 0.
        inst.setLeds("0", LedName.ALARMA1);
        // The blinking led must settle on the same off colour that ALARMA2 showed.
        assertEquals(apagado, muestras(inst, 1));
    }
}
