/*
 * Instrument stand-in (not part of the program): a simulated Modbus RTU temperature controller on
 * one end of a pseudo-terminal pair, so that the program can run without a device. Started by
 * stubs/instrumento.sh; run alone with
 *   java stubs/InstrumentoModbus.java <pty> [ids...]      (default ids: 1 2)
 * Each id has its own register memory (65536 words): function 0x06 writes a word and answers with
 * the echo of the request, function 0x03 reads words. Requests are found in the byte stream by
 * their CRC, so stray bytes and frames split across reads are skipped or joined. The register map
 * is read from Direcciones.csv in the working directory: "id" holds the instrument's id, and every
 * half second each channel's "SetPoint Calc c" follows "SetPoint c" and "Valor Medido c" moves
 * toward it.
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class InstrumentoModbus {
	static final Map<Integer, int[]> memoria = new LinkedHashMap<>();
	static final Map<String, Integer> mapa = new HashMap<>();

	public static void main(String[] args) throws Exception {
		for (String l : Files.readAllLines(Path.of("Direcciones.csv"))) {
			String[] c = l.split(";");
			if (c.length > 1)
				mapa.put(c[0].trim(), Integer.parseInt(c[1].trim()));
		}
		String[] ids = args.length > 1 ? java.util.Arrays.copyOfRange(args, 1, args.length) : new String[] {"1", "2"};
		for (String s : ids) {
			int[] m = new int[65536];
			memoria.put(Integer.parseInt(s), m);
			poner(m, "id", Integer.parseInt(s));
			for (int c = 1; c <= 4; c++) {
				poner(m, "Decimales " + c, 1);
				poner(m, "Periodo " + c, 10);
				poner(m, "Valor Medido " + c, 200);
				poner(m, "SetPoint " + c, 350);
				poner(m, "Potencia Control " + c, 500);
			}
		}
		Thread proceso = new Thread(InstrumentoModbus::simular);
		proceso.setDaemon(true);
		proceso.start();
		try (FileInputStream in = new FileInputStream(args[0]); FileOutputStream out = new FileOutputStream(args[0])) {
			System.out.println("Instrument stand-in on " + args[0] + ", ids " + memoria.keySet());
			byte[] buf = new byte[512];
			int n = 0;
			while (true) {
				int r = in.read(buf, n, buf.length - n);
				if (r < 0)
					return;
				n += r;
				while (n >= 8) {
					int largo = responder(buf, out);
					int quitar = largo > 0 ? largo : 1;
					System.arraycopy(buf, quitar, buf, 0, n - quitar);
					n -= quitar;
				}
			}
		}
	}

	static void poner(int[] m, String nombre, int valor) {
		Integer dir = mapa.get(nombre);
		if (dir != null)
			m[dir] = valor & 0xFFFF;
	}

	/**
	 * Answers the request at the start of buf, once the request and the reply would have taken
	 * their time on a 9600 8N1 line (10 bits a byte); returns its length, or 0 when none starts there.
	 */
	static synchronized int responder(byte[] buf, FileOutputStream out) throws IOException, InterruptedException {
		int crc = crc(buf, 6);
		if ((buf[6] & 0xFF) != (crc & 0xFF) || (buf[7] & 0xFF) != (crc >> 8))
			return 0;
		int[] m = memoria.get(buf[0] & 0xFF);
		int fc = buf[1], dir = ((buf[2] & 0xFF) << 8) | (buf[3] & 0xFF), val = ((buf[4] & 0xFF) << 8) | (buf[5] & 0xFF);
		if (m == null || (fc != 3 && fc != 6))
			return 8;
		byte[] resp;
		if (fc == 6) {
			m[dir] = val;
			resp = java.util.Arrays.copyOf(buf, 8);
		} else {
			int cant = Math.min(val, 125);
			resp = new byte[5 + 2 * cant];
			resp[0] = buf[0];
			resp[1] = 3;
			resp[2] = (byte) (2 * cant);
			for (int i = 0; i < cant; i++) {
				resp[3 + 2 * i] = (byte) (m[(dir + i) & 0xFFFF] >> 8);
				resp[4 + 2 * i] = (byte) m[(dir + i) & 0xFFFF];
			}
			int c = crc(resp, resp.length - 2);
			resp[resp.length - 2] = (byte) c;
			resp[resp.length - 1] = (byte) (c >> 8);
		}
		Thread.sleep(((8 + resp.length) * 10 * 1000 + 9599) / 9600);
		out.write(resp);
		out.flush();
		return 8;
	}

	/** CRC-16/MODBUS of the first n bytes. */
	static int crc(byte[] b, int n) {
		int crc = 0xFFFF;
		for (int i = 0; i < n; i++) {
			crc ^= b[i] & 0xFF;
			for (int k = 0; k < 8; k++)
				crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
		}
		return crc;
	}

	/** The process: the working setpoint follows the setpoint and the measured value moves toward it. */
	static void simular() {
		while (true) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (InstrumentoModbus.class) {
				for (int[] m : memoria.values())
					for (int c = 1; c <= 4; c++) {
						Integer vm = mapa.get("Valor Medido " + c), sp = mapa.get("SetPoint " + c), calc = mapa.get("SetPoint Calc " + c);
						if (vm == null || sp == null)
							continue;
						int objetivo = (short) m[sp];
						if (calc != null)
							m[calc] = m[sp];
						int actual = (short) m[vm], paso = (objetivo - actual) / 8;
						if (paso == 0)
							paso = Integer.signum(objetivo - actual);
						m[vm] = (actual + paso) & 0xFFFF;
					}
			}
		}
	}
}
