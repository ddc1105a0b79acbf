/*
 * Builds a Led through chained calls: create() starts from a round red led of 16 by 16, each
 * setter replaces one value and returns the same builder, and build() hands the values to the Led
 * constructor.
 */
package beldaLor;

import javafx.scene.paint.Color;

public class LedBuilder {

    private Led.LedType tipo = Led.LedType.ROUND;
    private Color color = Color.RED;
    private double ancho = 16;
    private double alto = 16;

    public static LedBuilder create() {
        return new LedBuilder();
    }

    public LedBuilder ledType(Led.LedType t) {
        tipo = t;
        return this;
    }

    public LedBuilder ledColor(Color c) {
        color = c;
        return this;
    }

    public LedBuilder prefWidth(double w) {
        ancho = w;
        return this;
    }

    public LedBuilder prefHeight(double h) {
        alto = h;
        return this;
    }

    /**
     * Each call makes a new Led, so one builder can produce several alike.
     */
    public Led build() {
        return new Led(tipo, color, ancho, alto);
    }
}
