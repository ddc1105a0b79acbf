/*
 * Shows combined rows in a read-only table plus a time chart with one series per value column,
 * column 0 being the date. Rows go through addData, which stores the row and plots each usable
 * value against the parsed date; addDataWithWait holds rows back while a CSV save runs and replays
 * them in order before the next row. The Archivo menu saves the table as semicolon-separated CSV
 * with a header line.
 */
package aplicacion;

import comun.CsvFile;

import beldaLor.GraficoXY2;
import beldaLor.NewWin;
import beldaLor.TablaDatos;

import instrumento.DataInstrument;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;

public class TablaCombinada
{
	private TablaDatos tabla;
	private GraficoXY2 grafico;
	private String[] columnas;
	
	private NewWin win;
	private List<String[]> toAddLater;
	/**
	 * True only while the save handler writes the file; addDataWithWait queues rows while it is
	 * set.
	 */
	private boolean waitToSave;
	
	public TablaCombinada (ArrayList<String> nombres, ArrayList<String[]> datos)
	{
		VBox ventana = new VBox();
		ventana.setPadding(new Insets(15));
		toAddLater = new ArrayList<String[]>();
		waitToSave = false;
		
		// Names [A, B] give columns [Fecha, A, B].
		columnas = new String[nombres.size() + 1];
		columnas[0] = "Fecha";
		
		for (int i = 1; i < (nombres.size() + 1); i++)
			columnas[i] = nombres.get(i - 1);
		
		tabla = new TablaDatos(columnas);
		tabla.Editable(false);
		
		// 150 pixels per column, so three columns need at least 450.
		tabla.setMinWidth((tabla.getCantColumns()) * 150);
		
		for (int i = 0; i < tabla.getCantColumns(); i++)
			tabla.setMinWidhtColumns(i, 150);
		
		// Every column except the date becomes a chart series.
		String[] ejesY = new String[columnas.length -1];
		for (int i = 0; i < (columnas.length -1); i++)
			ejesY[i] = columnas[i+1];

		grafico = new GraficoXY2("Datos","Valores","Tiempo", ejesY, null, true, true);
		
		// Initial rows are added directly, not through the wait queue.
		if (datos != null)
		{
			for (int i = 0; i < datos.size(); i++) {
				addData(datos.get(i));
			}
		}
		Button graficar = new Button("Graficar");
		graficar.setContentDisplay(ContentDisplay.CENTER);
		graficar.setOnAction(new EventHandler<ActionEvent>()
		{
			public void handle(ActionEvent arg0)
			{
				PanelGraficoInstrument pg = new PanelGraficoInstrument(null, null, "0", grafico, tabla, true);
				pg.show();
			}
		});
		
		MenuBar menuBar = new MenuBar();
		Menu menuArc = new Menu("Archivo");
		MenuItem iGuardar = new MenuItem("Guardar");
		
		iGuardar.setOnAction(new EventHandler<ActionEvent>()
		{
			public void handle(ActionEvent arg0)
			{
				FileChooser fileChooser = new FileChooser();
				fileChooser.setTitle("Archivos Tabla");
				
				fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("CSV", "*.csv"));
				
				VBox ventana = new VBox();
				NewWin win = new NewWin("Salvar", ventana);
				File file = fileChooser.showSaveDialog(win);
				
				if (file != null)
				{
					waitToSave = true; // not allow new data to be add
					// quito la extension .csv solo si la tiene
					String ruta = file.getAbsolutePath();
					// A trailing ".csv" in any case is stripped before the path goes to CsvFile,
					// e.g. "datos.CSV" becomes "datos".
					if (ruta.toLowerCase().endsWith(".csv"))
						ruta = ruta.substring(0, ruta.length() - 4);
					CsvFile fileTabla = new CsvFile(ruta, ";", true);
					
					String Encabezado = "";
					// Header joins column names with ";" and no separator after the last one; data
					// lines below follow the same rule.
					for (int i = 0; i < tabla.getNameColum().length; i++)
					{
						if (i == (tabla.getNameColum().length - 1))
							Encabezado = Encabezado.concat(tabla.getNameColum()[i]);
						else
							Encabezado = Encabezado.concat(tabla.getNameColum()[i] + ";");
					}
					
					try
					{
						fileTabla.addNewLine(Encabezado);
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
					}
					
					for(int i=0;i<tabla.getSize();i++)
					{
						String text = "";
						for(int j=0;j<tabla.getNameColum().length;j++)
						{
							if(j==(tabla.getNameColum().length - 1))
								text = text.concat(tabla.getDatoTabla(i).getString(j));
								else
							{
								text = text.concat(tabla.getDatoTabla(i).getString(j)+";");
							}
						}
						try
						{
							fileTabla.addNewLine(text);
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					fileTabla.colseFile();
					waitToSave = false; // allow to add new data
				}
			}
		});
		
		menuArc.getItems().add(iGuardar);
		menuBar.getMenus().addAll(menuArc);
		menuBar.setBackground(new Background(new BackgroundFill(Color.OLDLACE, CornerRadii.EMPTY, Insets.EMPTY)));
		
		HBox BotonesBox = new HBox();
		BotonesBox.setPadding(new Insets(15, 2, 2, 2));
		BotonesBox.setSpacing(5);
		BotonesBox.setAlignment(Pos.CENTER);
		
		BotonesBox.getChildren().addAll(graficar);
		
		Separator separator0 = new Separator();
		Separator separator1 = new Separator();
		
		ventana.getChildren().addAll(menuBar, tabla, separator0, BotonesBox);
		
		win = new NewWin("Tabla Combinada", ventana);
	}
	
	public void show()
	{
		win.show();
	}
	
	public NewWin getVentana()
	{
		return win;
	}
	
	/**
	 * Rows arriving during a save are queued; the next call after the save adds the queue first
	 * and then d, keeping arrival order, so queued rows wait until another row comes in.
	 */
	public void addDataWithWait(String[] d)
	{
		if (waitToSave == true)
		{
			toAddLater.add(d);
			return;
		}
		
		if (toAddLater.size() > 0)
		{
			for (int i = 0; i < toAddLater.size(); i++)
				addData(toAddLater.get(i));	
			toAddLater.clear();
		}
		
		addData(d);
	}
	
	private void addData(String[] d)
	{
		// chequeo que todos los datos esten
		for (int i = 0; i < d.length; i++)
			if (d[i] == null) return;

		tabla.setDatoTabla(new DataInstrument(d, columnas.length));
		// Column 0 must match this pattern; if it does not parse, the row stays in the table but
		// nothing is plotted.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss");
		try
		{
			Date date = sdf.parse(d[0]);
			for (int k = 1; k < d.length; k++)
			{
				if (d[k] != null)
				{
					// "ERROR", a single space and empty values are kept in the table but not
					// plotted.
					if (!d[k].equals("ERROR") && !d[k].equals(" ") && !d[k].equals(""))
					{
						// "OF" is plotted at 3000.0 and "UF" at -273.0, both with the last flag
						// false; any other value must parse as a double.
						if (d[k].equals("OF") || d[k].equals(" OF "))
							grafico.addValue(columnas[k], date, 3000.0, true, false);
						else
						{
							if (d[k].equals("UF") || d[k].equals(" UF "))
								grafico.addValue(columnas[k], date, -273.0, true, false);
							else
								grafico.addValue(columnas[k], date, Double.parseDouble(d[k]), true, true);
						}
					}
				}
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
	}

}
