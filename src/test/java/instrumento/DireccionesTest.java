/*
 * Checks that Direcciones lookups agree with each other: every address asked for, by type and
 * channel or by name, must be numeric, unique within the test, and map back to its own name.
 */
package instrumento;

import static org.junit.jupiter.api.Assertions.*;

import instrumento.DataInstrumentTypes.DataType;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

/** Direcciones.csv: every name the code looks up finds its own line and register. */
class DireccionesTest {
	final Direcciones dir = new Direcciones();
	final Set<Integer> usadas = new HashSet<>();

	/**
	 * JUnit makes a fresh instance for each test method, so usadas only gathers addresses from one
	 * test; any address from 0x4100 to 0x4FFF is refused.
	 */
	void propia(String nombre, String adress) {
		assertTrue(adress.matches("\\d+"), nombre + " -> " + adress);
		int a = Integer.parseInt(adress);
		assertTrue(usadas.add(a) && (a < 0x4100 || a > 0x4FFF), nombre + " -> " + a);
		assertEquals(nombre, dir.getNameAdress(adress), "address " + adress);
	}

	@Test
	void cadaNombreEncuentraSuLinea() {
		assertEquals("56", dir.getAdress(Direcciones.Parametro.ID));
		propia("id", "56");
		DataType[] porCanal = {DataType.ESTATUS, DataType.DECIMALES, DataType.PERIODO, DataType.VALOR, DataType.SP,
				DataType.SPRAM, DataType.POTENCIA_CONTROL, DataType.POTENCIA_ALARMA};
		// Four channels times eight types give 32 addresses, and these must all differ from id and
		// from the six named lines.
		for (int c = 1; c <= 4; c++)
			for (DataType t : porCanal)
				propia(dir.getNameAdress(t, c), dir.getAdress(t, c));
		for (String n : new String[] {"Programa", "Segmento", "Tiempo", "Etapa", "TimeH", "TimeL"})
			propia(n, dir.getAdress(n));
		assertEquals(dir.getAdress(DataType.SPRAM, 1),
				dir.getAdress(Direcciones.Parametro.SP, Direcciones.ParametroSubName.RAM, 1));
	}

	/** The programmer's stage and elapsed time, asked for by value type, read the lines LectorProgramador reads. */
	@Test
	void etapaYTiempoPorTipoLeenSuLinea() {
		assertEquals(dir.getAdress("Etapa"), dir.getAdress(DataType.ETAPA, 1));
		assertEquals(dir.getAdress("TimeH"), dir.getAdress(DataType.TIEMPO_HI, 1));
		assertEquals(dir.getAdress("TimeL"), dir.getAdress(DataType.TIEMPO_LOW, 1));
	}
}
