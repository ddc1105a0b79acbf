package jalreVio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ProtocoloModbusTest {
	/** CRC-16/MODBUS, sent low byte first: 01 03 00 00 00 01 84 0A; over a whole frame it leaves 0. */
	@Test
	void crcDeUnaTramaModbus() {
		ProtocoloModbus p = new ProtocoloModbus(null);
		assertEquals(0x0A84, p.crc_control(new byte[] {1, 3, 0, 0, 0, 1}, 6));
		assertEquals(0, p.crc_control(new byte[] {1, 3, 0, 0, 0, 1, (byte) 0x84, 0x0A}, 8));
	}

	@Test
	void unPuertoQueNoAceptaEscriturasNoPasaLaComprobacion() {
		ProtocoloModbus p = new ProtocoloModbus(null);
		assertFalse(p.portOpen("/dev/ttyNoExiste", 9600));
		assertFalse(p.isPortOk());
	}
}
