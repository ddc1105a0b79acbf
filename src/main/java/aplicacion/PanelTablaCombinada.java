/*
 * Builds a selection window with one grid column of check boxes per instrument, one box per stored
 * value type, and on "Mostrar Tabla" copies the checked columns from each instrument's table into
 * a new combined table window. Rows are merged by position: merged row i starts with column 0 of
 * the first instrument that has a row i, then the checked values of every instrument that has that
 * row. The chosen column positions per instrument are kept in ListIndices, so addNewValues can
 * later build matching rows from live readings and append them to the same combined table. Closing
 * the combined table removes this panel from the shared list passed in.
 */
package aplicacion;

import beldaLor.NewWin;
import beldaLor.TablaDatos;

import instrumento.ConfigInstrument;
import instrumento.DataInstrument;
import instrumento.DataInstrumentTypes;
import instrumento.Direcciones;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.WindowEvent;

public class PanelTablaCombinada
{
	private NewWin win;
	/**
	 * Texts of the checked boxes, in instrument order; they become the combined table's column
	 * names after the date column.
	 */
	private ArrayList<String> seleccion;
	/**
	 * One list per instrument, in instrument order, of checked value positions; each is the
	 * value's index among the stored types plus one, because position 0 of a table row holds the
	 * date. Empty until the button is pressed.
	 */
	private ArrayList<List<Integer>> ListIndices;
	
	/**
	 * Null until the button builds it; addNewValues skips the update while it is null.
	 */
	private TablaCombinada tableComb;
	
	public PanelTablaCombinada(List<ConfigInstrument> listOfConfInts, List<TablaDatos> listaTablas, List<PanelTablaCombinada> listaTablasCombinadas)
	{
		Direcciones manejadorAdress = new Direcciones();
		
		ListIndices = new ArrayList<List<Integer>>();
		seleccion = new ArrayList<String>();
		VBox ventana = new VBox();
		ventana.setPadding(new Insets(15));
		// un grilla para mostrar informacion de los instrumentos como label
		GridPane boxInfo = new GridPane();
		boxInfo.setHgap(10);
		boxInfo.setVgap(10);
		boxInfo.setPadding(new Insets(10, 10, 10, 10));
		
		// Total boxes is the sum of stored value types over all instruments, e.g. instruments with
		// 3 and 2 types give 5 boxes, the first owning indexes 0 to 2 and the second 3 to 4.
		int cantCheck = 0;
		// armo informacion a mostrar
		for (int i = 0; i < listOfConfInts.size(); i++)
			cantCheck += listOfConfInts.get(i).getArrayTipoValoresAlmacenar().length;
		
		CheckBox[] cbs = new CheckBox[cantCheck];
		
		// Running index into cbs across all instruments; the button handler walks cbs in this same
		// order, so both loops must stay in step.
		int indice = 0;
		Label Lselec = new Label("Seleccionar: ");
		Lselec.setFont(new Font(20));
		
		for (int inst = 0; inst < listOfConfInts.size(); inst++)
		{
			ConfigInstrument conf = listOfConfInts.get(inst);
			/*
			 * armo el nombre del instruemento como label
			 */
			Label instrumento1 = new Label("Intrumento " + (inst + 1));
			instrumento1.setFont(new Font(16));
			// Each instrument gets its own grid column, with its heading in row 0 and its check
			// boxes from row 1 down.
			boxInfo.add(instrumento1, inst, 0);
			
			int t = 0;
			int k = 1;
			while (t < conf.getArrayTipoValoresAlmacenar().length)
			{
				// PROGRAMA values are labelled "Programa"; any other type takes the name
				// Direcciones gives for that type and the 1-based instrument number.
				if (conf.getArrayTipoValoresAlmacenar()[t].equals(DataInstrumentTypes.DataType.PROGRAMA))
					cbs[indice] = new CheckBox("Programa");
				else
					cbs[indice] = new CheckBox(manejadorAdress.getNameAdress(conf.getArrayTipoValoresAlmacenar()[t], (inst + 1)));
				
				boxInfo.add(cbs[indice], inst, k);
				
				t++;
				k++;
				indice++;
			}
		}
		
		HBox boxBotones = new HBox();
		boxBotones.setPadding(new Insets(8, 8, 8, 8));
		boxBotones.setAlignment(Pos.CENTER);
		
		Button showTabla = new Button("Mostrar Tabla");
		showTabla.setContentDisplay(ContentDisplay.CENTER);
		showTabla.setOnAction(new EventHandler<ActionEvent>()
		{
			public void handle(ActionEvent arg0)
			{
				win.close();
				List<List<String[]>> datos = new ArrayList<List<String[]>>();
				
				int indice = 0;
				for (int inst = 0; inst < listOfConfInts.size(); inst++)
				{
					ConfigInstrument conf = listOfConfInts.get(inst);
					ArrayList<Integer> indices = new ArrayList<Integer>();
					// primer recorro todos los valores a almacenar para el instrumento ace
					for (int i = 0; i < conf.getArrayTipoValoresAlmacenar().length; i++)
					{
						if (cbs[indice].isSelected() == true)
						{
							seleccion.add(cbs[indice].getText());
							// i + 1 skips column 0 of the instrument table, which holds the date.
							indices.add(i + 1);
						}
						indice++;
					}
					
					/*
					 * tomo e intrumento para tomar los datos y recorrerlos a todos y almacenar en datos
					 */
					ArrayList<String[]> datosIstr = new ArrayList<String[]>();
					
					// indica cuanto datos de interes hay para analizar este instrumento
					int cantidadValOfThisInst = indices.size();
					// An instrument with nothing checked yields an empty list, but still gets an
					// entry in datos and ListIndices so positions keep matching instrument order.
					for (int k = 0; (k < listaTablas.get(inst).getSize() && cantidadValOfThisInst > 0); k++)
					{
						// Row layout is the date then the checked values, e.g. indices [2, 4] give
						// {col0, col2, col4}.
						String[] tmp = new String[cantidadValOfThisInst + 1];
						tmp[0] = listaTablas.get(inst).getDatoTabla(k).getString(0);
						for (int j = 1; j < tmp.length; j++)
						{
							tmp[j] = listaTablas.get(inst).getDatoTabla(k).getString(indices.get(j - 1));
						}
						datosIstr.add(tmp);
					}
					datos.add(datosIstr);
					ListIndices.add(indices);
				}
				
				// tabla combinada
				ArrayList<String[]> dataComb = new ArrayList<String[]>();
				ArrayList<List<String[]>> dataTmp = new ArrayList<List<String[]>>();
				// The longest per-instrument list sets how many merged rows are built.
				int cantMaxDatos = 0;
				
				// searching the max size of values to reapeat the loop
				for (int i = 0; i < datos.size(); i++)
					if (datos.get(i).size() > cantMaxDatos)
						cantMaxDatos = datos.get(i).size();
					
				// Groups row i of each instrument that has one; shorter instruments drop out of
				// later groups, and a group left empty is not added.
				for (int i = 0; i < cantMaxDatos; i++)
				{
					ArrayList<String[]> tmpList = new ArrayList<String[]>();
					for (int inst = 0; inst < listOfConfInts.size(); inst++)
					{
						if ((datos.get(inst).size() >= 0))
						{
							if (i < datos.get(inst).size())
							{
								String[] tmp = datos.get(inst).get(i);
								tmpList.add(tmp);
							}
						}
					}
					if (!tmpList.isEmpty()) dataTmp.add(tmpList);
				}
				
				for (int i = 0; i < dataTmp.size(); i++)
				{
					// Sized for the date plus every selected value; slots no instrument fills stay
					// null, and TablaCombinada.addData drops any row holding a null.
					String[] tmpdatosComb = new String[seleccion.size() + 1];
					ArrayList<String> tmp = new ArrayList<String>();
					boolean isFecha = true;
					
					for (int j = 0; j < dataTmp.get(i).size(); j++)
					{
						int k = 1;
						String[] tmps = dataTmp.get(i).get(j);
						// Only the first array in a group keeps its date, later ones start at 1,
						// e.g. {d, a} and {d, b, c} merge into {d, a, b, c}.
						if (isFecha == true)
						{
							k = 0;
							isFecha = false;
						}
						for (; k < tmps.length; k++)
							tmp.add(tmps[k]);
					}
					for (int y = 0; y < tmp.size(); y++)
						tmpdatosComb[y] = tmp.get(y);
				
					dataComb.add(tmpdatosComb);
				}
				
				tableComb = new TablaCombinada(seleccion, dataComb);
				
				tableComb.getVentana().setOnCloseRequest(new EventHandler<WindowEvent>() { 
			        public void handle(WindowEvent t)
			        { 
			        	listaTablasCombinadas.remove(PanelTablaCombinada.this);
			        }
				});
				
				tableComb.show();
			}
		});
		
		boxBotones.getChildren().addAll(showTabla);
		
		Separator separator0 = new Separator();
		Separator separator1 = new Separator();
		
		ventana.getChildren().addAll(Lselec, separator0, boxInfo, separator1, boxBotones);
		win = new NewWin("Tabla Combinada", ventana);
	}

	public void show()
	{
		win.show();
	}

	/**
	 * Builds one combined row from one reading per instrument, using the positions saved by the
	 * button, and hands it to the table on the JavaFX thread; data must follow the same instrument
	 * order as the configurations.
	 */
	public void addNewValues(ArrayList<DataInstrument> data)
	{
		if (ListIndices.size() == 0 || seleccion.size() == 0)
			return;
		
		ArrayList<String[]> tmpList = new ArrayList<String[]>();
		
		for (int inst = 0; inst < data.size(); inst++)
		{
			// Instruments with nothing checked add nothing, matching the layout the button built.
			if (ListIndices.get(inst).size() > 0)
			{
				String[] tmp = new String[ListIndices.get(inst).size() + 1];
				tmp[0] = data.get(inst).getString(0);
				List<Integer> ind = ListIndices.get(inst);
				for (int i = 1; i < tmp.length; i++)
					tmp[i] = data.get(inst).getString(ind.get(i - 1));
				
				tmpList.add(tmp);
			}
		}
		
		ArrayList<String> tmp = new ArrayList<String>();
		boolean isFecha = true;
		
		// Same merge as the button: the first array keeps its date, the others contribute only
		// their values.
		for (int i = 0; i < tmpList.size() && tmpList.get(i).length > 0; i++)
		{
			int k = 1;
			String[] tmps = tmpList.get(i);
			if (isFecha == true)
			{
				k = 0;
				isFecha = false;
			}
			for (; k < tmps.length; k++)
				tmp.add(tmps[k]);
		}
		
		String[] tmpdatosComb = new String[seleccion.size() + 1];
		
		for (int y = 0; y < tmp.size(); y++)
			tmpdatosComb[y] = tmp.get(y);
		
		// Called from the logging thread; the table and its chart change on the JavaFX thread.
		if (tableComb != null) Platform.runLater(() -> tableComb.addDataWithWait(tmpdatosComb));
	}	
}
