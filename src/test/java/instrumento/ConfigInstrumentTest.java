/*
 * Builds ConfigInstrument objects in a temporary folder and checks how adding and removing value
 * types changes the data-file header, the address list and the lines written.
 */
package instrumento;

import static instrumento.DataInstrumentTypes.DataType.*;
import static org.junit.jupiter.api.Assertions.*;

import comun.CsvFile;
import instrumento.DataInstrumentTypes.DataType;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An instrument's values, addresses and data file as per-instrument Config's New/Remove Alarm change them. */
class ConfigInstrumentTest {
	/**
	 * The seven types each instrument starts with; ALMACENAR names the three whose values are
	 * stored at first.
	 */
	static final DataType[] TIPOS = {ESTATUS, DECIMALES, PERIODO, VALOR, SP, POTENCIA_CONTROL, POTENCIA_ALARMA};
	static final DataType[] ALMACENAR = {VALOR, SP, POTENCIA_CONTROL};
	final Direcciones dir = new Direcciones();
	@TempDir
	Path carpeta;

	ConfigInstrument instrumento(String nombre, DataType[] tipos, int canal) {
		// Each name gives its own file base in the temporary folder, so the instruments in these
		// tests never share a data file.
		return new ConfigInstrument(carpeta.resolve(nombre).toString(), tipos, ALMACENAR, 1, canal);
	}

	/** An alarm added later keeps the header whole, and its stored value reaches the data file. */
	@Test
	void unaAlarmaNuevaQuedaEnElEncabezadoYSuValorSeGuarda() throws Exception {
		ConfigInstrument conf = instrumento("canal1", TIPOS, 1);
		conf.addTipoValores(POTENCIA_ALARMA, 3);
		CsvFile datos = conf.getCsvFileInstrument();
		assertEquals("Fecha;Estatus 1;Decimales 1;Periodo 1;Valor Medido 1;SetPoint 1;Potencia Control 1;"
				+ "Potencia Alarma 1;Potencia Alarma 2", datos.read(0));
		conf.setTipoValoresAlmacenar(new DataType[] {VALOR, SP, POTENCIA_CONTROL, POTENCIA_ALARMA, POTENCIA_ALARMA});
		// Only the five stored types take values: Estatus, Decimales and Periodo each get a blank
		// " ", and 200, 350, 500, 10 and 20 fill Valor Medido through Potencia Alarma 2.
		conf.addDataToFile("fecha;200;350;500;10;20");
		assertEquals("fecha; ; ; ;200;350;500;10;20", datos.read((int) datos.getCantLine() - 1));
	}

	/** On channel 2 or above values are added and removed by that channel's address, alarms included. */
	@Test
	void enUnCanalMayorQueUnoSeAgreganYQuitanLasDireccionesDelCanal() throws Exception {
		ConfigInstrument conf = instrumento("canal2", TIPOS, 2);
		conf.removeTipoValores(VALOR);
		assertFalse(conf.getAdress().contains(dir.getAdress(VALOR, 2)));
		assertEquals(conf.getTipoValores().size(), conf.getAdress().size());
		assertFalse(conf.getCsvFileInstrument().read(0).contains("Valor Medido"));

		conf = instrumento("canal3", TIPOS, 3);
		conf.addTipoValores(POTENCIA_ALARMA, 3);
		// The alarm added after the seven starting types sits at index 7 with channel 3's alarm
		// address, and the header names both alarms with the channel number.
		assertEquals(dir.getAdress(POTENCIA_ALARMA, 3), conf.getAdress().get(7));
		assertTrue(conf.getCsvFileInstrument().read(0).endsWith("Potencia Alarma 3;Potencia Alarma 3"));
		conf = instrumento("canal3b", new DataType[] {VALOR, POTENCIA_ALARMA, POTENCIA_ALARMA}, 3);
		// With two alarms listed, removing the type takes out just one of them, which leaves a
		// single alarm address after the value's.
		conf.removeTipoValores(POTENCIA_ALARMA);
		assertEquals(java.util.List.of(dir.getAdress(VALOR, 3), dir.getAdress(POTENCIA_ALARMA, 3)), conf.getAdress());
	}
}
