/*
 * Checks CsvFile on files in a temporary folder: an empty file copies to an empty file, and a
 * field past the end of a line is appended.
 */
package comun;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CsvFileTest {

	@TempDir
	Path dir;

	@Test
	void copiarUnArchivoVacioDejaOtroVacio() throws Exception {
		Files.createFile(dir.resolve("vacio.csv"));
		CsvFile csv = new CsvFile(dir.resolve("vacio").toString(), ";", false);
		csv.copy(dir.resolve("copia").toString());
		assertEquals(List.of(), Files.readAllLines(dir.resolve("copia.csv")));
	}

	@Test
	void unCampoMasAllaDelUltimoSeUneConElSeparadorDelArchivo() throws Exception {
		Files.writeString(dir.resolve("comas.csv"), "a,b\nc,d\n");
		CsvFile csv = new CsvFile(dir.resolve("comas").toString(), ",", false);
		csv.write("X", 0, 5);
		assertEquals(List.of("a,b,X", "c,d"), Files.readAllLines(dir.resolve("comas.csv")));
	}
}
