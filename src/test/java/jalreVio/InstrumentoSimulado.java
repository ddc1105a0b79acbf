package jalreVio;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the instrument stand-in (stubs/instrumento.sh) on a free /dev/ttyUSBn for a test and stops
 * it, with its socat and simulator, on close. The test JVM needs LD_PRELOAD set to
 * stubs/build/libmodemlines.so (the pom's surefire setting) to open the pty.
 */
public class InstrumentoSimulado implements AutoCloseable {
	public final String puerto;
	private final Process proceso;

	public InstrumentoSimulado(int... ids) throws Exception {
		String pre = System.getenv("LD_PRELOAD");
		if (pre == null || !pre.contains("libmodemlines") || !new File(pre).exists())
			throw new IllegalStateException("LD_PRELOAD must name stubs/build/libmodemlines.so (sh stubs/instrumento.sh build)");
		int n = 10;
		while (new File("/dev/ttyUSB" + n).exists())
			n++;
		puerto = "/dev/ttyUSB" + n;
		List<String> cmd = new ArrayList<>(List.of("sh", "stubs/instrumento.sh", puerto));
		for (int id : ids)
			cmd.add(Integer.toString(id));
		proceso = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(this::parar));
		BufferedReader salida = new BufferedReader(new InputStreamReader(proceso.getInputStream()));
		String linea;
		while ((linea = salida.readLine()) != null && !linea.startsWith("Instrument stand-in on"))
			System.out.println(linea);
		if (linea == null)
			throw new IllegalStateException("the instrument stand-in did not start");
		Thread vaciar = new Thread(() -> {
			try {
				while (salida.readLine() != null)
					;
			} catch (IOException cerrado) {
			}
		});
		vaciar.setDaemon(true);
		vaciar.start();
	}

	@Override
	public void close() throws Exception {
		parar();
		proceso.waitFor(10, TimeUnit.SECONDS);
	}

	private void parar() {
		proceso.descendants().forEach(ProcessHandle::destroy);
		proceso.destroy();
	}
}
