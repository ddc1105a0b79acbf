package beldaLor;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.util.Duration;

/**
 * Barra de estado con titulo, subtitulo y una barra que se llena en el tiempo fijado (ms) desde
 * start(). Termina sola al cumplirse el tiempo, o al momento con terminar(). Se puede llamar desde
 * cualquier hilo: lo que se muestra cambia en el hilo de JavaFX.
 */
public class BarraProgreso2 extends HBox {

	private final Label titulo = new Label(), subTitulo = new Label(), porcentaje = new Label();
	private final ProgressBar barra = new ProgressBar(0);
	private final Timeline reloj = new Timeline();
	private volatile long tiempo;
	private Avance avance;

	public BarraProgreso2(String titulo, long ms) {
		super(8);
		setAlignment(Pos.CENTER_RIGHT);
		this.titulo.setText(titulo);
		tiempo = ms;
		barra.setPrefWidth(200);
		this.titulo.setMinWidth(Region.USE_PREF_SIZE);
		subTitulo.setMinWidth(Region.USE_PREF_SIZE);
		porcentaje.setMinWidth(60);
		getChildren().addAll(this.titulo, subTitulo, barra, porcentaje);
		reloj.getKeyFrames().add(new KeyFrame(Duration.millis(100), e -> avance.run()));
		reloj.setCycleCount(Animation.INDEFINITE);
	}

	/** Avance segun el tiempo pasado desde start(); el reloj lo corre en el hilo de JavaFX. */
	private class Avance extends ProgressTask {
		private final long inicio = System.currentTimeMillis(), duracion = Math.max(1, tiempo);

		public void run() {
			setProgreso(Math.min(1.0, (System.currentTimeMillis() - inicio) / (double) duracion));
			if (getProgreso() >= 1.0) terminar();
		}
	}

	private static void enFx(Runnable r) {
		if (Platform.isFxApplicationThread()) r.run();
		else Platform.runLater(r);
	}

	public void setTime(long ms) {
		tiempo = ms;
	}

	public void setTitulo(String texto) {
		enFx(() -> titulo.setText(texto));
	}

	public void setSubTitulo(String texto) {
		enFx(() -> subTitulo.setText(texto));
	}

	public void start() {
		enFx(() -> {
			avance = new Avance();
			barra.progressProperty().bind(avance.progressProperty());
			porcentaje.textProperty().bind(avance.porcentajeProperty());
			reloj.playFromStart();
		});
	}

	public void terminar() {
		enFx(() -> {
			reloj.stop();
			if (avance == null || avance.getFinish()) return;
			avance.setProgreso(1.0);
			avance.setFinish();
		});
	}
}
