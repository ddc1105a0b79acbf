package instrumento;

import comun.CsvFile;
import instrumento.DataInstrumentTypes.DataType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * One instrument's value types, the subset of them that gets stored, one register address per
 * value, and a ';'-separated CSV whose first line is "Fecha;" followed by one column per value in
 * tipoValores order.
 */
public class ConfigInstrument {
	private int id;
	private int canal;
	private CsvFile fileDatas;
	private List<DataType> tipoValores;
	private List<DataType> tipoValoresAlmacenar;
	private List<String> Adress;
	private String nombre;
	private String unidad = "°C";
	private String progamador = "no";
	private Date comienzoProg;
	private String rutaProgExecute;
	private boolean prgRun = false;
	
	public final int MAX_CANT_ALARMAS = 3;
	private String[] nroAlarmas;
	
	public ConfigInstrument(String name, DataInstrumentTypes.DataType[] datosInstrument, DataInstrumentTypes.DataType[] datosInstrumentSave, int _id, int _canal){
		
		String encabezado = "Fecha;";
		nombre = name;
		nroAlarmas = new String[MAX_CANT_ALARMAS];
		tipoValores = new ArrayList<>();
		tipoValoresAlmacenar = new ArrayList<>();
		Adress = new ArrayList<>();
		id = _id;
		canal = _canal;
		Direcciones manejadorAdress = new Direcciones();
		for (int i = 0; i < datosInstrumentSave.length; i++){
			tipoValoresAlmacenar.add(datosInstrumentSave[i]);
		}
		
		
		// Alarm numbering: on a single channel the alarms are numbered 1, 2, 3 in order; on
		// channel N > 1 every alarm column uses N. For example, three POTENCIA_ALARMA on channel 1
		// give alarms 1, 2, 3, and on channel 2 they give 2, 2, 2.
		int al;
		if (canal > 1)
			al = canal;
		else
			al = 1;
		int a =0;
		for (int i = 0; i < datosInstrument.length; i++){
			tipoValores.add(datosInstrument[i]);
			if (datosInstrument[i] == DataType.PROGRAMA){
				if (i ==  datosInstrument.length - 1)
					encabezado = encabezado.concat("Programa" + "\n");
				else
					encabezado = encabezado.concat("Programa" + ";");
				Adress.add(manejadorAdress.getAdress("Programa"));
			} else if (datosInstrument[i] == DataType.POTENCIA_ALARMA) {
				// Records the alarm number of each POTENCIA_ALARMA as text. The array holds
				// MAX_CANT_ALARMAS (3) entries, so a fourth alarm here throws
				// ArrayIndexOutOfBoundsException.
				nroAlarmas[a] = Integer.toString(al);
				a++;
				if (i ==  datosInstrument.length - 1)
					encabezado = encabezado.concat(manejadorAdress.getNameAdress(datosInstrument[i], al) + "\n");
				else
					encabezado = encabezado.concat(manejadorAdress.getNameAdress(datosInstrument[i], al) + ";");
					// Despite the indentation, this line and the increment below run for every
					// alarm, whether or not it is the last column.
					Adress.add(manejadorAdress.getAdress(datosInstrument[i], al));
					if (canal == 1)
						al++; //aumento alarma solo cuando no es multicanal
			} else {
				if (i ==  datosInstrument.length - 1)
					encabezado = encabezado.concat(manejadorAdress.getNameAdress(datosInstrument[i], _canal) + "\n");
				else
					encabezado = encabezado.concat(manejadorAdress.getNameAdress(datosInstrument[i], _canal) + ";");
				Adress.add(manejadorAdress.getAdress(datosInstrument[i], _canal));
			}
		}
		fileDatas = new CsvFile(name, ";", false);
		// Errors opening the file are only printed, and construction continues.
		try {
			fileDatas.open(name, true);
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
		
		//si ya existe el archivo entonces compruebo que la primera linea sea igual al encabezado
		//que tiene el instrumento, sino lo reemplazo
		try {
			if (fileDatas.fileExists(name)){
				String encabezadoActual = fileDatas.read(0); //obtengo el encabezado que tiene el archivo
				// The header built here ends in "\n" once it has a column, but the line read back
				// has no newline, so one is appended before comparing. On a mismatch only line 0
				// is replaced, and the data rows stay as they are.
				if (encabezado.equals(encabezadoActual.concat("\n")) == false) {
					fileDatas.deleteLine(0, false); //borro el encabezado viejo
					// creo el encabezado nuevo con las columnas nuevas
					fileDatas.write(encabezado, 0);
				}
			} else
				fileDatas.addNewLine(encabezado); // lo creo con el encabezado seteado
		} catch (FileNotFoundException e1) {
			System.out.println(e1.getMessage());
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
		
	}
	
	public ConfigInstrument(String name, String[] nameAdress, int _id){
		String encabezado = "Fecha;";
		DataInstrumentTypes.DataType[] datosInstrument = new DataType[nameAdress.length];
		nombre = name;
		tipoValores = new ArrayList<>();
		tipoValoresAlmacenar = new ArrayList<>();
		Adress = new ArrayList<>();
		id = _id;
		nroAlarmas = new String[MAX_CANT_ALARMAS];
		if (nameAdress.length > 0) {
			// The channel is the last character of the first address name, so only channels 0-9
			// can be read. A non-digit makes Integer.parseInt throw NumberFormatException.
			String _canal = nameAdress[0].substring(nameAdress[0].length() - 1, nameAdress[0].length()); 
			canal = Integer.parseInt(_canal);
		} else
			canal = 1;
		Direcciones manejadorAdress = new Direcciones();
		for (int i = 0; i < nameAdress.length; i++){
			datosInstrument[i] = manejadorAdress.getNameType(nameAdress[i]);
		}
		int al;
		if (canal > 1)
			al = canal;
		else
			al = 1;
		int a =0;
		for (int i = 0; i < datosInstrument.length; i++){
			tipoValores.add(datosInstrument[i]);
			if (datosInstrument[i] == DataType.PROGRAMA){
				if (i ==  datosInstrument.length - 1)
					encabezado = encabezado.concat("Programa" + "\n");
				else
					encabezado = encabezado.concat("Programa" + ";");
				Adress.add(manejadorAdress.getAdress("Programa"));
			} else if (datosInstrument[i] == DataType.POTENCIA_ALARMA) {
				nroAlarmas[a] = Integer.toString(al);
				a++;
				if (i ==  datosInstrument.length - 1)
					encabezado = encabezado.concat(manejadorAdress.getNameAdress(datosInstrument[i], al) + "\n");
				else
					encabezado = encabezado.concat(manejadorAdress.getNameAdress(datosInstrument[i], al) + ";");
					Adress.add(manejadorAdress.getAdress(datosInstrument[i], al));
					if (canal == 1)
						al++; //aumento alarma solo cuando no es multicanal
			} else {
				if (i ==  datosInstrument.length - 1)
					encabezado = encabezado.concat(manejadorAdress.getNameAdress(datosInstrument[i], canal) + "\n");
				else
					encabezado = encabezado.concat(manejadorAdress.getNameAdress(datosInstrument[i], canal) + ";");
				Adress.add(manejadorAdress.getAdress(datosInstrument[i], canal));
			}
		}
		fileDatas = new CsvFile(name, ";", false);
		try {
			fileDatas.open(name, true);
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
		
		//si ya existe el archivo entonces compruebo que la primera linea sea igual al encabezado
		//que tiene el instrumento, sino lo reemplazo
		try {
			if (fileDatas.fileExists(name)){
				String encabezadoActual = fileDatas.read(0); //obtengo el encabezado que tiene el archivo
				if (encabezado.equals(encabezadoActual.concat("\n")) == false) {
					fileDatas.deleteLine(0, false); //borro el encabezado viejo
					// creo el encabezado nuevo con las columnas nuevas
					fileDatas.write(encabezado, 0);
				}
			} else
				fileDatas.addNewLine(encabezado); // lo creo con el encabezado seteado
		} catch (FileNotFoundException e1) {
			System.out.println(e1.getMessage());
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}
	
	public boolean isPrgRun(){
		return prgRun;
	}
	
	public void setPrgRun(boolean value){
		prgRun = value;
	}
	
	public void setDateComienzoProg(Date fecha){
		comienzoProg = fecha;
	}
	
	public Date getDateComienzoProg(){
		return comienzoProg;
	}
	
	public String[] getColumnFileDatas(String columnName){
		if (fileDatas.fileExists()){
			try {
				long lines = fileDatas.getCantLine();
				String[] result = new String[(int) lines];
				String encabezado = fileDatas.read(0);
				String [] column = encabezado.split("\\;");
				int nroCol = 0;
				while (nroCol < column.length && column[nroCol].equals(columnName) == false)
					nroCol++;
				// Returns null when no header field equals columnName exactly. It also returns
				// null when the file is missing or cannot be read.
				if (nroCol == column.length)
					return null;
				// Data row i+1 lands in result[i]. The last slot stays null because the header
				// line is not copied.
				for (int i = 0; i < lines -1; i++)
					result[i] = fileDatas.read(i +1, nroCol);
				return result;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} 
			
		}
		return null;
	}
	
	public String getNameValores(int index, int ncanal){
		String resul = "";
		Direcciones manejadorAdress = new Direcciones();
		// Returns "" for an index past the end. Otherwise it repeats the alarm numbering used for
		// the header, so the name matches that column.
		if (index >= tipoValores.size())
			return resul;
		int al;
		if (ncanal > 1)
			al = ncanal;
		else
			al = 1;
		for (int i = 0; i < tipoValores.size(); i++){
			if (tipoValores.get(i) == DataType.POTENCIA_ALARMA){
				if (i == index){
					resul = manejadorAdress.getNameAdress(tipoValores.get(i), al);
					return resul;
				}
				if (canal == 1) //aumento alarma solo cuando no es multicanal
					al++;
			} else {
				if (i == index){
					resul = manejadorAdress.getNameAdress(tipoValores.get(i), ncanal);
					return resul;
				}
			}
		}
		return resul;
	}
	
	/**
	 * Rebuilds the types, addresses and alarm numbers from scratch. tipoValoresAlmacenar is left
	 * unchanged.
	 */
	public void setNewValores(DataInstrumentTypes.DataType[] datosInstrument){
		tipoValores.clear();
		Adress.clear();
		Direcciones manejadorAdress = new Direcciones();
		
		//regenero el encabezado
		String encabezado = "Fecha;";
		int al;
		if (canal > 1)
			al = canal;
		else
			al = 1;
		int a = 0;
		for (int i = 0; i < datosInstrument.length; i++){
			tipoValores.add(datosInstrument[i]);
			if (datosInstrument[i] == DataType.POTENCIA_ALARMA) {
				nroAlarmas[a] = Integer.toString(al);
				a++;
				if (i ==  datosInstrument.length - 1)
					encabezado = encabezado.concat(manejadorAdress.getNameAdress(datosInstrument[i], al) + "\n");
				else
					encabezado = encabezado.concat(manejadorAdress.getNameAdress(datosInstrument[i], al) + ";");
					Adress.add(manejadorAdress.getAdress(datosInstrument[i], al));
					if (canal == 1)
						al++; //aumento alarma solo cuando no es multicanal
			} else {
				if (i ==  datosInstrument.length - 1)
					encabezado = encabezado.concat(manejadorAdress.getNameAdress(datosInstrument[i], canal) + "\n");
				else
					encabezado = encabezado.concat(manejadorAdress.getNameAdress(datosInstrument[i], canal) + ";");
				Adress.add(manejadorAdress.getAdress(datosInstrument[i], canal));
			}
		}
		
		//ahora que ya regenere el encabezado ya puedo escribir a los nuevos datos de valores
		//en caso de que no este el archivo creo el nuevo archivo con el encabezado
		//en caso de que solo cambie el encabezado le inserto el encabezado al archivo ya existente
		try {
			fileDatas.open(nombre, true);
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
		
		try {
			if (fileDatas.fileExists(nombre)){
				String encabezadoActual = fileDatas.read(0); //obtengo el encabezado que tiene el archivo
				if (encabezado.equals(encabezadoActual.concat("\n")) == false) {
					fileDatas.deleteLine(0, false); //borro el encabezado viejo
					// creo el encabezado nuevo con las columnas nuevas
					fileDatas.write(encabezado, 0);
				}
			} else
				fileDatas.addNewLine(encabezado); // lo creo con el encabezado seteado
		} catch (FileNotFoundException e1) {
			System.out.println(e1.getMessage());
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
		
	}
	
	public boolean[] getIsValorToAlmacenar(){
		boolean[] result = new boolean[tipoValores.size()];
		Direcciones manejadorAdress = new Direcciones();
		for (int i = 0; i < tipoValores.size(); i++){
			result[i] = false;
		}
		int al;
		if (canal > 1)
			al = canal;
		else
			al = 1;
		for (int i = 0; i < tipoValores.size(); i++){
			if (tipoValores.get(i) == DataType.POTENCIA_ALARMA && (al <= getCantAlarmas() || canal > 1)){ // canal > 1 es para que me salte las alarmas en caso de que sea multicanal
				for (int j = 0; j < tipoValoresAlmacenar.size(); j++){
					//regulo tambien segun el canal al cual pertenece la alarma asi si es multicanal el int al no importa ya que dara null
					String tmp = nroAlarmas[al-canal];
					if (tmp != null && i + (Integer.parseInt(tmp) - al) < result.length &&
							manejadorAdress.getNameAdress(tipoValores.get(i), Integer.parseInt(tmp)).equals(manejadorAdress.getNameAdress(tipoValoresAlmacenar.get(j), Integer.parseInt(tmp)))){
						// Shifts the mark to the column of the stored alarm number, which assumes
						// the alarm columns sit next to each other. For example, on channel 1 with
						// nroAlarmas ["3"], the first alarm at i=4 with al=1 marks result[4+2] =
						// result[6].
						result[i + (Integer.parseInt(tmp) - al)] = true;
						break;
					}
				}
				if (canal == 1) //aumento alarma solo cuando no es multicanal
					al++;
			} else if (tipoValores.get(i) != DataType.POTENCIA_ALARMA){
				for (int j = 0; j < tipoValoresAlmacenar.size(); j++){
					if (manejadorAdress.getNameAdress(tipoValores.get(i), canal).equals(manejadorAdress.getNameAdress(tipoValoresAlmacenar.get(j), canal))){
						result[i] = true;
						break;
					}
				}
			}
		}
		
		
		return result;
	}
	
	public String getNameValToAlmacenar(int index, int ncanal){
		String resul = "";
		Direcciones manejadorAdress = new Direcciones();
		if (index >= tipoValoresAlmacenar.size())
			return resul;
		int al;
		if (ncanal > 1)
			al = ncanal;
		else
			al = 1;
		for (int i = 0; i < tipoValoresAlmacenar.size(); i++){
			if (tipoValoresAlmacenar.get(i) == DataType.POTENCIA_ALARMA && (al <= getCantAlarmas() || ncanal > 1)){
				if (i == index){
					// Uses the same slot rule as getIsValorToAlmacenar. It falls back to the
					// running number al when no stored alarm number is set for that slot.
					String tmp = nroAlarmas[al-ncanal];
					if (tmp != null){
						resul = manejadorAdress.getNameAdress(tipoValoresAlmacenar.get(i), Integer.parseInt(tmp));
						return resul;
					}
					resul = manejadorAdress.getNameAdress(tipoValoresAlmacenar.get(i), al);
					return resul;
				}
				if (ncanal == 1) //aumento alarma solo cuando no es multicanal
					al++;
			} else {
				if (i == index){
					resul = manejadorAdress.getNameAdress(tipoValoresAlmacenar.get(i), ncanal);
					return resul;
				}
			}
		}
		return resul;
	}
	
	public void addDataToFile(String datos){
		try {
			// A missing file gets a header rebuilt from tipoValores, and the row is written as
			// received, with no widening.
			if (fileDatas.fileExists() == false){
				String encabezado = "Fecha;";
				Direcciones manejadorAdress = new Direcciones();
				int al;
				if (canal > 1)
					al = canal;
				else
					al = 1;
				for (int i = 0; i < tipoValores.size(); i++){
					if (tipoValores.get(i) == DataType.POTENCIA_ALARMA){
						if (i ==  tipoValores.size() - 1)
							encabezado = encabezado.concat(manejadorAdress.getNameAdress(tipoValores.get(i), al) + "\n");
						else
							encabezado = encabezado.concat(manejadorAdress.getNameAdress(tipoValores.get(i), al) + ";");
						if (canal == 1)
							al++; //aumento alarma solo cuando no es multicanal
					} else {
						if (i ==  tipoValores.size() - 1)
							encabezado = encabezado.concat(manejadorAdress.getNameAdress(tipoValores.get(i), canal) + "\n");
						else
							encabezado = encabezado.concat(manejadorAdress.getNameAdress(tipoValores.get(i), canal) + ";");
					}
				}
				fileDatas.addNewLine(encabezado);
				fileDatas.addNewLine(datos);
			}else{
				//los tipos de valores generales pueden ser distintos a los de almacenar
				if (tipoValores.size() != tipoValoresAlmacenar.size()){
					String[] vals = datos.split("\\;");
					String tmp = vals[0];
					tmp = tmp.concat(";");
					int nal = 0;
					boolean isAlarma = false;
					int j = 1;
					int a = canal > 1 ? canal : 1;
					for (int i = 0; i < tipoValores.size(); i++){
						if (tipoValores.get(i) == DataType.POTENCIA_ALARMA){
							// An alarm counts as stored only when its number a, numbered as in
							// the header, matches the next recorded alarm number.
							if (nroAlarmas[nal].equals(Integer.toString(a))){
								isAlarma = true;
								nal++;
							} else
								isAlarma = false;
							if (canal == 1)
								a++; //aumento alarma solo cuando no es multicanal
						}
						if (tipoValoresAlmacenar.contains(tipoValores.get(i)) 
								&& (tipoValores.get(i) != DataType.POTENCIA_ALARMA || isAlarma == true )){
							// After the last stored value is placed the loop stops, so any columns
							// after it get no field at all.
							if (j == tipoValoresAlmacenar.size()) {
								tmp = tmp.concat(vals[j]);
								break;
							}
							tmp = tmp.concat(vals[j] + ";");
							j++;
						} else {
							tmp = tmp.concat(" ;");
						}
					}
					fileDatas.addNewLine(tmp);
				} else
					fileDatas.addNewLine(datos);
			}
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}
	
	public void addTipoValores(DataInstrumentTypes.DataType dt, int max){
		DataInstrumentTypes dataTypes = new DataInstrumentTypes();
		DataInstrumentTypes.DataType[] datosInstrument = new DataType[tipoValores.size()];
		Direcciones manejadorAdress = new Direcciones();
		for (int i = 0; i < tipoValores.size(); i++)
			datosInstrument[i] = tipoValores.get(i);
		// A new value is added only while fewer than max of this type exist. It is numbered as in
		// the header: an alarm on channel 1 gets the next number, so with 2 existing and max 3 it
		// becomes number 3; any other value, and an alarm on channel N > 1, gets the channel.
		int cant = dataTypes.getCantidadDataType(datosInstrument, dt);
		if (cant < max){
			int numero = (dt == DataType.POTENCIA_ALARMA && canal <= 1) ? cant + 1 : canal;
			tipoValores.add(dt);
			Adress.add(manejadorAdress.getAdress(dt, numero));
			if (dt == DataType.POTENCIA_ALARMA)
				nroAlarmas[cant] = Integer.toString(numero); // como en los constructores
			try {
				String encabezado = fileDatas.read(0);
				// The stored header comes back without its newline, so ";name\n" is appended to it.
				encabezado = encabezado.concat(";" + manejadorAdress.getNameAdress(dt, numero) + "\n");
				fileDatas.deleteLine(0, false);
				fileDatas.write(encabezado, 0);
			} catch (FileNotFoundException e) {
				System.out.println(e.getMessage());
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
		}
	}
	
	public void removeTipoValores(DataInstrumentTypes.DataType dt){
		DataInstrumentTypes dataTypes = new DataInstrumentTypes();
		DataInstrumentTypes.DataType[] datosInstrument = new DataType[tipoValores.size()];
		Direcciones manejadorAdress = new Direcciones();
		for (int i = 0; i < tipoValores.size(); i++)
			datosInstrument[i] = tipoValores.get(i);
		int cant = dataTypes.getCantidadDataType(datosInstrument, dt);
		int indexLast = tipoValores.lastIndexOf(dt);
		// Only a last occurrence at index 1 or beyond is removed. A type that is absent (-1) or
		// sits only at index 0 leaves everything unchanged.
		if (indexLast > 0){
			tipoValores.remove(indexLast);
			// Removes the address of the last one of this type: numbered cant for an alarm on
			// channel 1, by the channel otherwise, as in the header.
			Adress.remove(Adress.lastIndexOf(manejadorAdress.getAdress(dt, (dt == DataType.POTENCIA_ALARMA && canal <= 1) ? cant : canal)));
			try {
				//regenero el encabezado
				String encabezado = "Fecha;";
				int al;
				if (canal > 1)
					al = canal;
				else
					al = 1;
				for (int i = 0; i < tipoValores.size(); i++){
					if (tipoValores.get(i) == DataType.POTENCIA_ALARMA){
						if (i ==  tipoValores.size() - 1)
							encabezado = encabezado.concat(manejadorAdress.getNameAdress(tipoValores.get(i), al) + "\n");
						else
							encabezado = encabezado.concat(manejadorAdress.getNameAdress(tipoValores.get(i), al) + ";");
						if (canal == 1)
							al++; //aumento alarma solo cuando no es multicanal
					} else {
						if (i ==  tipoValores.size() - 1)
							encabezado = encabezado.concat(manejadorAdress.getNameAdress(tipoValores.get(i), canal) + "\n");
						else
							encabezado = encabezado.concat(manejadorAdress.getNameAdress(tipoValores.get(i), canal) + ";");
					}
				}
				fileDatas.deleteLine(0, false);
				fileDatas.write(encabezado, 0);
			} catch (FileNotFoundException e) {
				System.out.println(e.getMessage());
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
		}
	}
	
	/**
	 * This returns the internal list itself, so changes made by the caller change this instrument.
	 */
	public List<DataType> getTipoValores(){
		return tipoValores;
	}
	
	public List<DataType> getTipoValoresAlmacenar(){
		return tipoValoresAlmacenar;
	}
	
	//remueve las alarmas de un lista dejando solo una
	private void removeAlarmas(List<DataType> lista){
		// Keeps the first POTENCIA_ALARMA and removes the rest.
		if (Collections.frequency(lista, DataType.POTENCIA_ALARMA) > 1){
			int indices[] = new int[Collections.frequency(lista, DataType.POTENCIA_ALARMA) - 1];
			Iterator<DataType> idIterator = lista.iterator();
			int i = 0;
			int j = 0;
			boolean fisrt = false;
			while (idIterator.hasNext()) {
				DataType elemento = idIterator.next();
				if (elemento == DataType.POTENCIA_ALARMA){
					if (fisrt == false)
						fisrt = true;
					else{
						indices[j] = i;
						j++;
					}
				}
				i++;
			}
			// Each removal shifts later elements left by one, hence the -k. For example, alarms at
			// 2, 4 and 6 give indices [4, 6], which removes 4 and then 5. An int argument makes
			// this removal by index, not by value.
			for (int k = 0; k < indices.length; k++)
				lista.remove(indices[k] - k);
		}
	}
	
	//me devuelve la cantidad de alarmas presentes para almacenar
	public int getCantAlarmas(){
		int cantidad = 0;
		for (int i = 0; i < tipoValoresAlmacenar.size(); i++)
			if (tipoValoresAlmacenar.get(i) == DataType.POTENCIA_ALARMA)
				cantidad++;
		return cantidad;
	}
	//me devuelve la cantidad de alarmas totales presentes
	public int getCantAlarmasTotales(){
		int cantidad = 0;
		for (int i = 0; i < tipoValores.size(); i++)
			if (tipoValores.get(i) == DataType.POTENCIA_ALARMA)
				cantidad++;
		return cantidad;
	}
	
	public void setTipoValoresAlmacenar(DataInstrumentTypes.DataType[] tipos){
		tipoValoresAlmacenar.clear();
		for(int i = 0; i < tipos.length; i++)
			tipoValoresAlmacenar.add(tipos[i]);
	}
	//se sobrecarga para obtener el numero de alarma que corresponde al adressName
		public void setTipoValoresAlmacenar(String[] nameAdress){
			if (nameAdress == null )
				return;
			Direcciones manejadorAdress = new Direcciones();
			DataInstrumentTypes.DataType[] datosInstrument = new DataType[nameAdress.length];
			int a =0;
			for (int i = 0; i < nameAdress.length; i++){
				datosInstrument[i] = manejadorAdress.getNameType(nameAdress[i]);
				if (datosInstrument[i] == DataType.POTENCIA_ALARMA && a < MAX_CANT_ALARMAS) {
					// Takes the alarm number from the last character of the address name. Only the
					// first MAX_CANT_ALARMAS alarms are recorded, and any slots beyond those keep
					// their earlier values.
					nroAlarmas[a] = nameAdress[i].substring(nameAdress[i].length() - 1, nameAdress[i].length());
					a++;
				}
			}
			setTipoValoresAlmacenar(datosInstrument);
		}
		
		public void setNroAlarmas(int nal, String al){
			// nal is 1-based here, while isAlarmaCorrecta takes a 0-based slot.
			nroAlarmas[nal-1] = al;
		}
		
		public void setNroAlarmas(String[] al){
			for (int i = 0; i < al.length && i < MAX_CANT_ALARMAS; i++)
				nroAlarmas[i] = al[i]; 
		}
		
		/**
		 * This returns the internal array, so writes into it change the stored alarm numbers.
		 */
		public String[] getNroAlarmas(){
			return nroAlarmas;
		}
		
		public boolean isAlarmaCorrecta(String adressName, int a){
			// Matches when the address name's last character equals the alarma number stored in
			// slot a.
			if (adressName.substring(adressName.length() - 1, adressName.length()).equals(nroAlarmas[a]))
				return true;
			return false;
		}
	
	public DataInstrumentTypes.DataType[] getArrayTipoValores(){
		DataInstrumentTypes.DataType[] tmp;
		tmp = new DataType[tipoValores.size()];
		for (int i = 0; i < tipoValores.size(); i++)
			tmp[i] = tipoValores.get(i);
		return tmp;
	}
	
	public String getNombre(){
		return nombre;
	}
	
	public DataInstrumentTypes.DataType[] getArrayTipoValoresAlmacenar(){
		DataInstrumentTypes.DataType[] tmp;
		tmp = new DataType[tipoValoresAlmacenar.size()];
		for (int i = 0; i < tipoValoresAlmacenar.size(); i++)
			tmp[i] = tipoValoresAlmacenar.get(i);
		return tmp;
	}
	
	public List<String> getAdress(){
		return Adress;
	}
	
	public int getIdInstrument(){
		return id;
	}
	
	public void setIdInstrument(int _id) {
		id = _id;
	}
	
	public int getCanalInstrument() {
		return canal;
	}
	
	public void setCanalInstrument(int _canal) {
		if (_canal == canal)
			return;
		//regenero el archivo que almacena los datos del instrumento
		canal = _canal;
		Direcciones manejadorAdress = new Direcciones();
		DataInstrumentTypes.DataType[] datosInstrument = getArrayTipoValores();
		//regenero el encabezado
		String encabezado = "Fecha;";
		Adress.clear();
		int al;
		if (_canal > 1)
			al = _canal;
		else
			al = 1;
		for (int i = 0; i < datosInstrument.length; i++){
			if (datosInstrument[i] == DataType.POTENCIA_ALARMA){
				Adress.add(manejadorAdress.getAdress(datosInstrument[i], al));
				if (i ==  datosInstrument.length - 1)
					encabezado = encabezado.concat(manejadorAdress.getNameAdress(datosInstrument[i], al) + "\n");
				else
					encabezado = encabezado.concat(manejadorAdress.getNameAdress(datosInstrument[i], al) + ";");
				
				if (_canal == 1)
					al++; //aumento alarma solo cuando no es multicanal
			} else {
				Adress.add(manejadorAdress.getAdress(datosInstrument[i], _canal));
				if (i ==  datosInstrument.length - 1)
					encabezado = encabezado.concat(manejadorAdress.getNameAdress(datosInstrument[i], _canal) + "\n");
				else
					encabezado = encabezado.concat(manejadorAdress.getNameAdress(datosInstrument[i], _canal) + ";");
			}
		}
		// Unlike the constructors, the existing header is not compared. A new CsvFile is opened
		// and the header line is added directly.
		fileDatas = new CsvFile(nombre, ";", true);
		try {
			fileDatas.open(nombre, true);
			fileDatas.addNewLine(encabezado);
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}
	
	public CsvFile getCsvFileInstrument(){
		return fileDatas;
	}
	
	public void deleteFileDatas(){
		fileDatas.delete();
	}
	
	public void newFileDatas(String name){
		fileDatas = new CsvFile(name, ";", false);
		try {
			fileDatas.open(name, true);
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}
	
	public void setUnidad(String nuevaUnidad){
		unidad = nuevaUnidad;
	}
	
	public String getUnidad(){
		return unidad;
	}
	
	public void setProgamador(String nuevoProgamador){
		progamador = nuevoProgamador;
		//seteo el path de la carpeta los programas a ejecutar
		File dirProg = new File(fileDatas.getFile().getAbsoluteFile().getParentFile(), "PROG-EXECUTE");
            //En caso de que no exista la ruta especificada
            dirProg.mkdirs();
		rutaProgExecute = dirProg.getAbsolutePath() + File.separator;
	}
	
	public String getRutaFileProgExecute(){
		return rutaProgExecute;
	}
	
	public String getProgamador(){
		return progamador;
	}
	
	public boolean isProgramador(){
		// Any value other than exactly "no", including the empty string, counts as having a
		// programmer.
		if (progamador.equals("no"))
			return false;
		return true;
	}
}
