package jalreVio;

import static org.junit.jupiter.api.Assertions.*;

import jssc.SerialPortEvent;
import org.junit.jupiter.api.Test;

class ProtocoloModbusTest {
	/** CRC-16/MODBUS, sent low byte first: 01 03 00 00 00 01 84 0A; over a whole frame it leaves 0. */
	@Test
	void crcDeUnaTramaModbus() {
		ProtocoloModbus p = new ProtocoloModbus(null);
		assertEquals(0x0A84, p.crc_control(new byte[] {1, 3, 0, 0, 0, 1}, 6));
		assertEquals(0, p.crc_control(new byte[] {1, 3, 0, 0, 0, 1, (byte) 0x84, 0x0A}, 8));
	}

	/** What the port hands over at the next reception event, in the tests below. */
	static byte[] trozo;
	static final SerialPortEvent LLEGADA = new SerialPortEvent("prueba", SerialPortEvent.RXCHAR, 1);

	@Test
	void unPuertoQueNoAceptaEscriturasNoPasaLaComprobacion() {
		ProtocoloModbus p = new ProtocoloModbus(null);
		assertFalse(p.portOpen("/dev/ttyNoExiste", 9600));
		assertFalse(p.isPortOk());
	}

	/** A request is not sent over a reply still awaited; a reply with a wrong CRC ends the wait. */
	@Test
	void unaPeticionEsperaLaRespuestaDeLaAnterior() {
		ProtocoloModbus modbus = new ProtocoloModbus(null) {
			public byte[] lectorDatos(SerialPortEvent e) {
				return trozo;
			}
		};
		ProtocoloDhacel dhacel = new ProtocoloDhacel(null) {
			public byte[] lectorDatos(SerialPortEvent e) {
				return trozo;
			}
		};
		for (Protocolos p : new Protocolos[] {modbus, dhacel}) {
			p.setFuncion((byte) 3);
			assertEquals(0, p.sendMensaje(new byte[] {0, 13}));
			assertEquals(-1, p.sendMensaje(new byte[] {0, 14}));
			trozo = new byte[] {1, 3, 2, 0, (byte) 200, 0, 0, 0};
			p.serialEvent(LLEGADA);
			assertTrue(p.IsCrcError());
			assertEquals(0, p.sendMensaje(new byte[] {0, 14}));
		}
		ProtocoloByteAByte bytes = new ProtocoloByteAByte(null);
		assertEquals(0, bytes.sendMensaje(new byte[] {'a'}));
		assertEquals(-1, bytes.sendMensaje(new byte[] {'b'}));
	}

	@Test
	void unaLecturaFallidaDelPuertoNoEsUnaRespuesta() {
		ProtocoloDhacel p = new ProtocoloDhacel(null) {
			public byte[] lectorDatos(SerialPortEvent e) {
				return null;
			}
		};
		assertDoesNotThrow(() -> p.serialEvent(LLEGADA));
		assertFalse(p.IsRecepcionCompleta());
	}

	/** With a byte count set, a reply that arrives in two pieces is joined. */
	@Test
	void porCantidadUnaRespuestaEnDosTrozosSeJunta() {
		ProtocoloByteAByte p = new ProtocoloByteAByte(null) {
			public byte[] lectorDatos(SerialPortEvent e) {
				return trozo;
			}
		};
		p.setCantidadArecibir((byte) 4);
		trozo = new byte[] {1, 2};
		p.serialEvent(LLEGADA);
		trozo = new byte[] {3, 4};
		p.serialEvent(LLEGADA);
		assertArrayEquals(new byte[] {1, 2, 3, 4}, p.geValoresRecivido());
	}

	/**
	 * Buscar: a port that fails to open does not hide the instrument on the next one, and each port
	 * opened is closed again, also when the search is stopped while it is open.
	 */
	@Test
	void laBusquedaCierraCadaPuertoQueAbre() throws Exception {
		try (InstrumentoSimulado instrumento = new InstrumentoSimulado(1)) {
			String[] puertos = {"/dev/ttyNoExiste", instrumento.puerto};
			ChekDhacelConect[] chek = new ChekDhacelConect[1];
			boolean[] parar = {false};
			ProtocoloModbus p = new ProtocoloModbus(null) {
				public String[] getPortDisponibles() {
					return puertos;
				}
				public int getCantidadDePuertosDisponibles() {
					return puertos.length;
				}
				public boolean conectarse(String port) {
					boolean r = super.conectarse(port);
					if (r && parar[0])
						chek[0].stop();
					return r;
				}
			};
			chek[0] = new ChekDhacelConect(p);
			assertArrayEquals(new int[] {-1, 1}, chek[0].verificarConexiones((byte) 56, (byte) 0, 1));
			assertFalse(p.IsConected());
			assertArrayEquals(new int[] {-1, 1}, chek[0].verificarConexiones((byte) 56, (byte) 0));
			parar[0] = true;
			chek[0].verificarConexiones((byte) 56, (byte) 0, 1);
			assertFalse(p.IsConected());
			chek[0] = new ChekDhacelConect(p);
			chek[0].verificarConexiones((byte) 56, (byte) 0);
			assertFalse(p.IsConected());
		}
	}
}
