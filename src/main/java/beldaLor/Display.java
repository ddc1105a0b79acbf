package beldaLor;

import java.math.BigDecimal;
import java.math.BigInteger;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;

/**
 * Display de varios dígitos de siete segmentos. Los setters pueden llamarse desde cualquier hilo:
 * el valor se guarda al momento y los segmentos se cambian en el hilo de JavaFX.
 */
public class Display extends HBox {

    private final SevenSegment digitos[];
    private volatile String valor = "";
    private volatile int decimales = 0;

    public Display(int cantDigitos, double alto, double ancho, SevenSegment.SegmentStyle estilo) {
        digitos = new SevenSegment[cantDigitos];
        for (int i = 0; i < cantDigitos; i++)
            digitos[i] = new SevenSegment(alto, ancho, estilo);
        getChildren().addAll(digitos);
        setSpacing(ancho * 0.12);
        setPadding(new Insets(8, 12, 8, 12));
        setAlignment(Pos.CENTER);
        setBackground(new Background(new BackgroundFill(Color.BLACK, CornerRadii.EMPTY, Insets.EMPTY)));
    }

    public void setDecimales(int d) {
        decimales = d;
        Platform.runLater(this::mostrar);
    }

    /** Guarda el texto tal como llega ("23.5", "-0.05", " OF ") y lo muestra. */
    public void setValue(String value) {
        valor = value;
        Platform.runLater(this::mostrar);
    }

    public String getValue() {
        return valor;
    }

    public void apagarDisplay() {
        Platform.runLater(() -> {
            for (SevenSegment s : digitos)
                s.setCaracter(' ', false);
        });
    }

    public void setOnMouseClickedEvento(EventHandler<MouseEvent> evento) {
        Platform.runLater(() -> setOnMouseClicked(evento));
    }

    /** Texto que se dibuja: un entero sin punto recibe el punto decimal según los decimales fijados. */
    String textoAMostrar() {
        String texto = valor;
        if (decimales > 0 && texto.matches("-?\\d+"))
            texto = new BigDecimal(new BigInteger(texto), decimales).toPlainString();
        return texto;
    }

    private void mostrar() {
        String texto = textoAMostrar();
        StringBuilder caracteres = new StringBuilder();
        StringBuilder puntos = new StringBuilder();
        // El punto enciende el punto decimal del dígito anterior.
        for (char c : texto.toCharArray()) {
            if (c == '.' && puntos.length() > 0 && puntos.charAt(puntos.length() - 1) == ' ') {
                puntos.setCharAt(puntos.length() - 1, '.');
            } else {
                caracteres.append(c == '.' ? ' ' : c);
                puntos.append(c == '.' ? '.' : ' ');
            }
        }
        // Alineado a la derecha; si sobran caracteres se muestran los primeros.
        int desde = Math.max(0, digitos.length - caracteres.length());
        for (int i = 0; i < digitos.length; i++) {
            int k = i - desde;
            boolean hay = k >= 0 && k < caracteres.length();
            digitos[i].setCaracter(hay ? caracteres.charAt(k) : ' ', hay && puntos.charAt(k) == '.');
        }
    }
}
