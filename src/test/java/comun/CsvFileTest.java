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
}
