/*
 * Loads a ";"-separated data file into a TablaDatos and a GraficoXY2 chart. The constructor reads
 * the header line: the first column is the time axis and the other columns become the Y series.
 * run reads every later line, adds it to the table and plots its values, then fires evento so
 * listeners learn that loading ended. getTabla and getGrafico hand out the table and chart
 * objects, which run keeps filling.
 */
package aplicacion;

import comun.ChangeEventListener;
import comun.CsvFile;
import comun.EventosControl;

import beldaLor.GraficoXY2;
import beldaLor.TablaDatos;

import instrumento.DataInstrument;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GraficadorTablaDatos implements Runnable {
	
	private TablaDatos tabla;
	private GraficoXY2 grafico;
	private CsvFile file;
	private String[] columnas;
	private long cantidadLineas;
	
	private EventosControl<GraficadorTablaDatos> evento;
	
	public GraficadorTablaDatos(File f) {
		// The last four characters of the path are cut before it goes to CsvFile, so
		// "C:\d\datos.csv" becomes "C:\d\datos".
		file = new CsvFile(f.getAbsolutePath().substring(0, f.getAbsolutePath().length() - 4), ";", false);
		evento = new EventosControl<GraficadorTablaDatos>(this, " ");
		try {
			String encabezado;
			encabezado = file.read(0);
			columnas = encabezado.split(";");
			
			// The series names skip column 0, so the header "Fecha;T1;T2" gives series
			// {"T1","T2"}.
			String[] ejesY = new String[columnas.length - 1];
			
			for(int i = 0; i < columnas.length - 1; i++) {
				ejesY[i] = columnas[i + 1];
			}
			
			tabla = new TablaDatos(columnas);
			
			cantidadLineas = file.getCantLine();
			
			grafico = new GraficoXY2("Datos", "Valores", "Tiempo", ejesY, null, true, true);
			grafico.getLinearChart().setAnimated(false);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			
		}
	}
	
	public void addListener(ChangeEventListener<GraficadorTablaDatos> listener) {
		evento.addEventListener(listener);
	}
	
	public TablaDatos getTabla() {
		return tabla;
	}
	
	public GraficoXY2 getGrafico() {
		return grafico;
	}

	@Override
	public void run() {
		
		String line;
		
		// The first column must follow this pattern, for example "05/03/2021 - 14:07:09".
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
		
		for(int i = 1; i < cantidadLineas; i++) {
		
			try {		
			
				line = file.read(i);
				// The program's data files keep a blank line under the header.
				if(line.isEmpty()) continue;
				String[] tmp = line.split(";");
				
				// The row enters the table before its date is parsed, so a bad date keeps the row
				// in the table but off the chart. A row shorter than the header fills the missing
				// cells with ERROR.
				tabla.setDatoTabla(new DataInstrument(tmp, columnas.length));
				
				Date date = sdf.parse(tmp[0]);
				
				for(int k = 1; k < tmp.length; k++) {
					
					// Empty or blank cells are left off the chart for that timestamp.
					if(tmp[k].equals("ERROR") || tmp[k].equals(" ") || tmp[k].equals("")) {
						
						continue;
					}
					
					if(tmp[k].equals("OF") || tmp[k].equals(" OF ")) {
						// Overflow is drawn at 3000.0 and underflow at -273.0, so such readings
						// still appear as points.
						grafico.addValue(columnas[k],date,3000.0, true,false);
						continue;
					}
					
					if(tmp[k].equals("UF") || tmp[k].equals(" UF ")) {
						grafico.addValue(columnas[k],date,-273.0, true,false);
						continue;
					}

					grafico.addValue(columnas[k],date,Double.parseDouble(tmp[k]), true,true);
				}
			
			} catch (FileNotFoundException | ParseException | NumberFormatException e) {
				// A bad line skips only the rest of that line, and any cells already plotted stay
				// on the chart.
				e.printStackTrace();
			}
		}
		// The event fires once after the last line, even when some lines failed.
		evento.setEvento();
	}
}
