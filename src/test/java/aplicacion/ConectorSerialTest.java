package aplicacion;

import static org.junit.jupiter.api.Assertions.*;

import beldaLor.TablaDatos;
import comun.ChangeEventListener;
import comun.Event;
import comun.EventosControl;
import comun.PruebasFx;
import instrumento.ConfigInstrument;
import instrumento.DataInstrument;
import instrumento.DataInstrumentTypes.DataType;
import instrumento.Direcciones;
import jalreVio.ChekDhacelConect;
import jalreVio.InstrumentoSimulado;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.*;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import org.junit.jupiter.api.*;

/** The serial jobs against the instrument stand-in: connect, poll, setpoint, search. */
class ConectorSerialTest {
	static InstrumentoSimulado instrumento;
	static ConectorSerial conector;
	static LectorIntrumentos lector;
	static ConfigInstrument conf;
	static final Direcciones dir = new Direcciones();
	static final BlockingQueue<String[]> recibidos = new LinkedBlockingQueue<>();
	static volatile boolean barriendo;

	@BeforeAll
	static void conectar() throws Exception {
		instrumento = new InstrumentoSimulado(1);
		try {
			Platform.startup(() -> {});
		} catch (IllegalStateException yaIniciado) {
		}
		CompletableFuture<ConectorSerial> c = new CompletableFuture<>();
		Platform.runLater(() -> c.complete(new ConectorSerial()));
		conector = c.get(10, TimeUnit.SECONDS);
		conector.setEventoRecepcion(new EventosControl<Object>("prueba", "Recepcion"));
		// Hands each reply of a sweep to the poller, as PanelPrincipal's listener does.
		conector.addListenerRecepcion(new ChangeEventListener<Object>() {
			boolean deBarrido;
			public void onEvento(Event<Object> ev) {
				deBarrido = barriendo;
				recibidos.add(new String[] {"" + lector.getCurrentAdress(), conector.getUltimoDato()});
			}
			public void onFinish(Event<Object> ev) {
				try {
					// Bounded: a reply that ends after barrido() stopped the sweep finds no one to take it.
					if (deBarrido)
						lector.getIntercambiador().exchange(conector.getUltimoDato(), 5, TimeUnit.SECONDS);
				} catch (InterruptedException | TimeoutException e) {
				}
			}
		});
		// Built before connecting, as in PanelPrincipal; the link test then sets the reply timeout.
		lector = new LectorIntrumentos(3600000, conector);
		CountDownLatch conexion = new CountDownLatch(1);
		conector.addListenerConexion(new ChangeEventListener<ConectorSerial>() {
			public void onEvento(Event<ConectorSerial> ev) {
				conexion.countDown();
			}
			public void onFinish(Event<ConectorSerial> ev) {
			}
		});
		conector.conectarse2(instrumento.puerto, 1);
		assertTrue(conexion.await(20, TimeUnit.SECONDS));
		assertTrue(conector.getIsConectado());
		DataType[] tipos = {DataType.ESTATUS, DataType.DECIMALES, DataType.PERIODO, DataType.VALOR, DataType.SP,
				DataType.POTENCIA_CONTROL, DataType.POTENCIA_ALARMA};
		conf = new ConfigInstrument(new File(System.getProperty("java.io.tmpdir"), "dhsoft-serial").getPath(), tipos,
				new DataType[] {DataType.VALOR, DataType.SP}, 1, 1);
		lector.setListOfInstrumentConf(List.of(conf));
	}

	@AfterAll
	static void desconectar() throws Exception {
		lector.stopBarrido();
		conector.desconectarse();
		instrumento.close();
	}

	/** One sweep over the instrument's addresses, by address name. */
	static Map<String, String> barrido() throws Exception {
		recibidos.clear();
		barriendo = true;
		lector.iniciar();
		Map<String, String> valores = new HashMap<>();
		for (int i = 0; i < conf.getAdress().size(); i++) {
			String[] r = recibidos.poll(5, TimeUnit.SECONDS);
			assertNotNull(r, "no reply in the sweep");
			valores.put(dir.getNameAdress(conf.getAdress().get(Integer.parseInt(r[0]))), r[1]);
		}
		barriendo = false;
		Thread.sleep(300);
		lector.stopBarrido();
		return valores;
	}

	@Test
	void unBarridoEntregaElValorMedido() throws Exception {
		Map<String, String> v = barrido();
		int medido = Integer.parseInt(v.get("Valor Medido 1"));
		assertTrue(medido >= 100 && medido <= 400, "Valor Medido 1 = " + medido);
		assertEquals("1", v.get("Decimales 1"));
		assertEquals("0", v.get("Estatus 1"));
	}

	/** Sweeps in a row neither stall nor hand a reply to the wrong address (both are timing races). */
	@Test
	void variosBarridosSeguidosEntreganCadaLectura() throws Exception {
		for (int i = 0; i < 60; i++)
			assertEquals("1", barrido().get("Decimales 1"), "sweep " + i);
	}

	@Test
	void elSetPointEscritoSeLeeEnElBarridoSiguiente() throws Exception {
		recibidos.clear();
		conector.escribir(dir.getAdress(DataType.SP, 1), "123", 1);
		assertEquals("123", recibidos.poll(5, TimeUnit.SECONDS)[1]);
		assertEquals("123", barrido().get("SetPoint 1"));
	}

	/**
	 * A sweep stopped while the timer waits on it is not taken for a lost link, and the reply in
	 * flight is still taken as from the instrument it was asked of.
	 */
	@Test
	void unBarridoDetenidoMientrasElTimerLoEsperaNoDesconecta() throws Exception {
		LectorIntrumentos l = new LectorIntrumentos(100, conector);
		// Its constructor sets 40 ms; the link keeps the 700 ms the connection set.
		conector.setTimeOut(700);
		l.setListOfInstrumentConf(List.of(conf, conf));
		recibidos.clear();
		l.iniciar();
		// Only this test passes the replies on: all of the first instrument's, then the sweep waits
		// for the reply to its first read of the second.
		for (int i = 0; i <= conf.getAdress().size(); i++) {
			assertNotNull(recibidos.poll(5, TimeUnit.SECONDS));
			if (i < conf.getAdress().size())
				l.getIntercambiador().exchange("1");
		}
		Timer timer = (Timer) PruebasFx.campo(l, "timer");
		// The tick stops the timer just before it waits for the running sweep.
		while (timer.isRunning())
			Thread.sleep(5);
		l.stopBarrido();
		assertEquals(1, l.getCurrentIntrument());
		// Its read in flight fails; the tick, once the sweep has ended, must not close the link.
		l.getIntercambiador().exchange("ERROR");
		SwingUtilities.invokeAndWait(() -> {});
		assertTrue(conector.getIsConectado());
	}

	@Test
	void sinRespuestaEntregaErrorAlVencerElTiempoFijado() throws Exception {
		conector.setTimeOut(40);
		recibidos.clear();
		long t0 = System.nanoTime();
		conector.leer(dir.getAdress(DataType.VALOR, 1), 9);
		assertEquals("ERROR", recibidos.poll(5, TimeUnit.SECONDS)[1]);
		assertTrue(System.nanoTime() - t0 < 500_000_000L, "the timeout set is not used");
		conector.setTimeOut(700);
	}

	@Test
	void unaConexionFallidaQuedaDesconectada() {
		assertFalse(conector.conectarse(instrumento.puerto, 9));
		assertFalse(conector.getIsConectado());
		assertTrue(conector.conectarse(instrumento.puerto, 1));
	}

	@Test
	void buscarEncuentraElPuertoDelInstrumento() throws Exception {
		conector.desconectarse();
		CountDownLatch fin = new CountDownLatch(1);
		conector.addListenerFinalBusqueda(new ChangeEventListener<ChekDhacelConect>() {
			public void onEvento(Event<ChekDhacelConect> ev) {
				fin.countDown();
			}
			public void onFinish(Event<ChekDhacelConect> ev) {
			}
		});
		conector.buscar();
		assertTrue(fin.await(120, TimeUnit.SECONDS));
		conector.waitBusquedaFinish();
		assertTrue(List.of(conector.getPuertosConEquipos()).contains(instrumento.puerto));
		assertTrue(conector.conectarse(instrumento.puerto, 1));
	}

	/** Presses a button of the Entrada-Salida menu and returns the text of the notice it shows. */
	static String aviso(MenuLectorEscritor m, String boton) throws Exception {
		Node raiz = (Node) PruebasFx.campo(m, "MBox");
		Button b = PruebasFx.enFx(() -> (Button) PruebasFx.nodos(raiz, new ArrayList<>()).stream()
				.filter(n -> n instanceof Button x && boton.equals(x.getText())).findFirst().orElseThrow());
		Platform.runLater(b::fire);
		return PruebasFx.responder(ButtonType.OK);
	}

	/**
	 * Leer and Escribir that cannot run (no rows, no ID) report it, keep no earlier results, and put
	 * back the reception listener they swapped out.
	 */
	@Test
	void leerYEscribirQueNoPuedenCorrerDevuelvenElListener() throws Exception {
		PruebasFx.iniciarFx();
		MenuLectorEscritor m = PruebasFx.enFx(() -> new MenuLectorEscritor(conector));
		Object antes = conector.getListenerAdd();
		TablaDatos tabla = (TablaDatos) PruebasFx.campo(m, "tabla");
		TextField id = (TextField) PruebasFx.campo(m, "inputId");
		DataInstrument fila = new DataInstrument(new String[] {"Decimales", dir.getAdress(DataType.DECIMALES, 1), "0", "0"}, 4);
		tabla.setDatoTabla(fila);
		assertEquals("Lectura exitosa!!", aviso(m, "Leer"));
		assertSame(antes, conector.getListenerAdd());
		tabla.vaciar();
		assertEquals("No es posible leer!!", aviso(m, "Leer"));
		assertSame(antes, conector.getListenerAdd());
		tabla.setDatoTabla(fila);
		PruebasFx.enFx(() -> { id.setText(""); return null; });
		assertEquals("No es posible leer!!", aviso(m, "Leer"));
		assertSame(antes, conector.getListenerAdd());
		assertEquals("No es posible escribir!!", aviso(m, "Escribir"));
		assertSame(antes, conector.getListenerAdd());
	}

	/** A shorter interval set while a long count runs rules from the next tick. */
	@Test
	void unIntervaloMasCortoRigeSinEsperarLaCuentaAnterior() throws Exception {
		lector.setNewIntervalo(100);
		try {
			recibidos.clear();
			barriendo = true;
			lector.iniciar();
			for (int i = 0; i < 2 * conf.getAdress().size(); i++)
				assertNotNull(recibidos.poll(5, TimeUnit.SECONDS), "no second sweep");
		} finally {
			lector.stopBarrido();
			Thread.sleep(300);
			barriendo = false;
			lector.setNewIntervalo(3600000);
		}
	}
}
