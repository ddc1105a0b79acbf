/*
 * Keeps a semicolon-separated ini file that describes a set of instruments in step with an
 * in-memory list of ConfigInstrument objects. Each row starts with a key. Single settings keep
 * their value in field 1, per-instrument rows such as Ids or Canal keep instrument k in field k,
 * and the "Valores k", "Almacenar k" and "Colores k" rows hold one instrument's address names. The
 * constructors load the rows into listOfConfInts, or write a template when there is nothing to
 * load, and the setters write each change straight to the file. Most setters find the in-memory
 * instrument at list index nroInst-1 and its file data at field nroInst, so the two must stay
 * aligned.
 */
package aplicacion;

import comun.CsvFile;

import instrumento.ConfigInstrument;
import instrumento.DataInstrumentTypes;
import instrumento.DataInstrumentTypes.DataType;
import instrumento.Direcciones;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

public class ConfigFile {
	
	private String nameFile;
	private CsvFile fileConfig;
	private List<ConfigInstrument> listOfConfInts; 
	/**
	 * Rows written when a new ini is created: the instrument count starts at 0, sampling at 5 (the
	 * same value getTiempoMuestreo falls back to), and each per-instrument row starts with a
	 * single placeholder field.
	 */
	private final String[] inicializacion = {"Instrumentos;0",
			 								 "Ids;0",
			 								 "Canal;0",
			 								 "DatosFileName;0",
			 								 "Muestreo;5",
			 								 "Unidad;°C",
			 								 "Programador;no",
			 								 "Email;xxx@gmail.com",
			 								 "Eclave;xxxx",
			 								 "Emodo;0",
			 								 "Econdicion;0",
			 								 "Evalor;0",
			 								 "Etiempo;0",
			 								 "Eenable;0"};
	
	/**
	 * Opens the named file. When open reports success, it builds one ConfigInstrument per counted
	 * instrument; otherwise it writes the template rows. Only IOException is caught, so a
	 * non-numeric Instrumentos, Ids or Canal field lets NumberFormatException reach the caller.
	 */
	public ConfigFile(String name){
		
		listOfConfInts = new ArrayList<ConfigInstrument>();
		nameFile = name;
		fileConfig = new CsvFile(";", "ini");
		
		try {
			if(fileConfig.open(nameFile,false)){
				// "dd-MM-yy" always yields 8 characters, which is the length of the prefix the
				// date check below replaces.
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
				Calendar calendar = new GregorianCalendar();
				String fecha =  sdf.format(calendar.getTime());
				
				// Field 1 of Instrumentos is the count, and instrument i is read from field i+1 of
				// each per-instrument row because field 0 holds the key.
				int cantInst = Integer.parseInt(fileConfig.read("Instrumentos", 1));
				
				for(int i = 0; i < cantInst; i++){
					int id = Integer.parseInt(fileConfig.read("Ids", i+1));
					int canal = Integer.parseInt(fileConfig.read("Canal", i+1));
					String nameFd = fileConfig.read("DatosFileName", i+1);
					// Skipped instruments add nothing to listOfConfInts, so the list can end up
					// shorter than the Instrumentos count.
					if(nameFd == null || nameFd.equals("")){
						continue;
					}
					/*controlo que no se corra fecha*/
					String[] nc = nameFd.split("[\\\\/]");
					// Keeps the data file name on today's date. The last separator-delimited
					// segment must begin with the "dd-MM-yy" date. Those 8 characters are
					// replaced, while the rest of the segment and the folder prefix stay. The new
					// name is written back to field i+1 of DatosFileName.
					if(!nc[nc.length -1].startsWith(fecha)){
						/*no es de hoy, entonces cambio la fecha del nombre en el config file*/
						nc[nc.length -1] = fecha.concat(nc[nc.length-1].substring(fecha.length(),nc[nc.length -1].length()));
						// The prefix is the old name minus the length of the new last segment;
						// this works because swapping one 8-character date for another keeps the
						// length the same, so "dir/<old date>-t" becomes "dir/<today>-t".
						nameFd = nameFd.substring(0, nameFd.length() - nc[nc.length-1].length()).concat(nc[nc.length -1]);
						fileConfig.write(nameFd, fileConfig.getLine("DatosFileName"), i+1);
					}
					
					// The row is read whole and its "Valores k;" prefix is cut off, so "Valores
					// 2;A;B" leaves "A;B", which is then split into the address names.
					String line = fileConfig.read("Valores "+Integer.toString(i+1));
					line = line.substring(("Valores "+Integer.toString(i+1)).length()+1, line.length());
					if(line == null || line.equals("")){
						continue;
					}
					
					String[] direc = line.split("\\;");
					line = fileConfig.read("Almacenar "+Integer.toString(i+1));
					String[] almacenar = null;
					// Address names are split only when something follows "Almacenar k;". A
					// placeholder row "Almacenar k;0" gives {"0"}, and a row holding only the key
					// leaves almacenar null.
					if(line.length() > ("Almacenar "+Integer.toString(i+1)).length()+1){
						line = line.substring(("Almacenar "+Integer.toString(i+1)).length()+1, line.length());
						almacenar = line.split("\\;");
					}
					
					ConfigInstrument confInst = new ConfigInstrument(nameFd,direc,id);
						
					confInst.setCanalInstrument(canal);
					confInst.setUnidad(fileConfig.read("Unidad", i+1));
					confInst.setProgamador(fileConfig.read("Programador", i+1));
					
					confInst.setTipoValoresAlmacenar(almacenar);
					listOfConfInts.add(confInst);
				}
			}else{
				// Reached when open returns false, so a missing file is started from the template
				// rows.
				fileConfig.write(inicializacion);
			}
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * Same loading as the one-argument constructor, except that when delete is true it first
	 * removes every data file named in the old ini and then always writes the template. When
	 * delete is false and the file exists, data-file names are used without the empty-name check.
	 */
	public ConfigFile(String name, boolean delete){
		/*si voy a borrar el archivo ini, borro todos los csv de cada archivo ini*/
		
		listOfConfInts = new ArrayList<ConfigInstrument>();
		nameFile = name;
		if(delete){
			CsvFile csv = new CsvFile(";");
			CsvFile tmp = new CsvFile(";");
			try {
				if(csv.open(nameFile)){
					String nameFds = csv.read("DatosFileName");
					String[] nameFdss = nameFds.split("\\;");
					// Starts at 1 because field 0 of the DatosFileName row is the key itself.
					for(int i = 1; i < nameFdss.length; i++){
						if(tmp.open(nameFdss[i])){
							tmp.delete();
						}
					}					
				}
			} catch (FileNotFoundException e) {
				System.out.println(e.getMessage());
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
		}
		fileConfig = new CsvFile(nameFile,";","ini",delete);
		
		try {
			// Loads only when not deleting and the file exists; in every other case the else
			// branch writes the template rows.
			if(!delete && fileConfig.fileExists(nameFile)){
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
				Calendar calendar = new GregorianCalendar();
				String fecha =  sdf.format(calendar.getTime());
				
				int cantInst = Integer.parseInt(fileConfig.read("Instrumentos", 1));
				
				for(int i = 0; i < cantInst; i++){
					int id = Integer.parseInt(fileConfig.read("Ids", i+1));
					int canal = Integer.parseInt(fileConfig.read("Canal", i+1));
					// Unlike the one-argument constructor, an empty name is not skipped here, so
					// it goes straight into the date check.
					String nameFd = fileConfig.read("DatosFileName", i+1);
					/*controlo que no se corra fecha*/
					String[] nc = nameFd.split("[\\\\/]");
					if(!nc[nc.length -1].startsWith(fecha)){
						/*no es de hoy, entonces cambio la fecha del nombre en el config file*/
						nc[nc.length -1] = fecha.concat(nc[nc.length-1].substring(fecha.length(),nc[nc.length -1].length()));
						nameFd = nameFd.substring(0, nameFd.length() - nc[nc.length-1].length()).concat(nc[nc.length -1]);
						fileConfig.write(nameFd, fileConfig.getLine("DatosFileName"), i+1);
					}
					String line = fileConfig.read("Valores "+Integer.toString(i+1));
					line = line.substring(("Valores "+Integer.toString(i+1)).length()+1, line.length());
					
					if(line == null || line.equals("")){
						continue;
					}
					
					String[] direc = line.split("\\;");
					line = fileConfig.read("Almacenar "+Integer.toString(i+1));
					String[] almacenar = null;
					if(line.length() > ("Almacenar "+Integer.toString(i+1)).length()+1){
						line = line.substring(("Almacenar "+Integer.toString(i+1)).length()+1, line.length());
						almacenar = line.split("\\;");
					}
					
					ConfigInstrument confInst = new ConfigInstrument(nameFd,direc,id);
						
					confInst.setCanalInstrument(canal);
					confInst.setUnidad(fileConfig.read("Unidad", i+1));
					confInst.setProgamador(fileConfig.read("Programador", i+1));
					
					confInst.setTipoValoresAlmacenar(almacenar);
					listOfConfInts.add(confInst);
				}
			}else{
				fileConfig.write(inicializacion);
			}
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}
	
	public List<ConfigInstrument> getListConfs(){
		return listOfConfInts;
	}
	
	/**
	 * Returns true only when idtocmp belongs to more than one loaded instrument and the channel of
	 * the first of them appears exactly once among all channels. For ids [3,3,5] with channels
	 * [2,1,1], id 3 occurs twice and the first channel 2 occurs once, so the result is true. A
	 * single occurrence of the id returns false.
	 */
	public boolean checkIdsCanales(int idtocmp){
		int cantidad = listOfConfInts.size();
		List<Integer> ides = new ArrayList<Integer>();
		List<Integer> canales = new ArrayList<Integer>();
		for(int i = 0; i < cantidad; i++){
			ides.add(listOfConfInts.get(i).getIdInstrument());
			canales.add(listOfConfInts.get(i).getCanalInstrument());
		}
		int ocurrences = Collections.frequency(ides, idtocmp);
		if(ocurrences > 1){
			/*Hay varios instrumentos con el mismo id, miro si el canal del primero es unico*/
			int ocurrenceCanal = Collections.frequency(canales, canales.get(ides.indexOf(idtocmp)));
			if(ocurrenceCanal == 1){
				return true;
			}
		}
		return false;
		
	}
	
	/**
	 * Rebuilds the "Valores nroInstr" row in place from datosInstrument, using the channel stored
	 * in the file, and then resets the matching Almacenar row to its "0" placeholder.
	 */
	void actualizarValoresInfile(int nroInstr, DataType[] datosInstrument){
		Direcciones manejadorAdress = new Direcciones();
		try {
			// The row is deleted and rewritten at the same line number with a "0" placeholder, and
			// the loop then writes over fields from 1 on.
			int line = fileConfig.getLine("Valores "+Integer.toString(nroInstr));
			fileConfig.deleteLine(line,true);
			fileConfig.write("Valores "+Integer.toString(nroInstr)+";"+"0",line);
			String ch = fileConfig.read("Canal", nroInstr);
			int canal = Integer.parseInt(ch);
			// Alarm numbering: with a channel above 1 every alarm address uses that channel. With
			// channel 1 the alarms are numbered 1, 2, 3… in order. With channel 0 or less every
			// alarm gets 1 because al is never incremented.
			int al;
			if(canal >1){
				al = canal;
			}else{
				al = 1;
			}
			
			// Example: channel 1 with types [X, POTENCIA_ALARMA, POTENCIA_ALARMA] writes X for
			// channel 1 in field 1, alarm 1 in field 2 and alarm 2 in field 3; with channel 3,
			// both alarms use 3.
			for(int i = 0; i < datosInstrument.length; i++){
				if(datosInstrument[i] == DataType.POTENCIA_ALARMA){
					fileConfig.write(manejadorAdress.getNameAdress(datosInstrument[i], al),line,i+1);
					if(canal == 1){
						al = al+1;
					}
				}else{
					fileConfig.write(manejadorAdress.getNameAdress(datosInstrument[i], canal),line,i+1);
				}
			}
			
			// The store list is not rebuilt here, only cleared to "Almacenar n;0";
			// setValoresAlmacenar rewrites it from the in-memory types.
			int linea = fileConfig.getLine("Almacenar "+Integer.toString(nroInstr));
			fileConfig.deleteLine(linea,true);
			fileConfig.write("Almacenar "+Integer.toString(nroInstr)+";"+"0",linea);
			
		} catch (FileNotFoundException e) {
			System.out.println(e.getMessage());
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * Registers a new instrument. Its data goes in a "Datos-<ini name>" folder beside the ini
	 * file, in a subfolder "Instrumento<id>", in a file named "<today>-<nameDatas>". Paths are
	 * built with the platform's separator.
	 */
	public void newConfAdd(String nameDatas, int id, int canal, DataType[] datosInstrument, DataType[] datosInstrumentSave){
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
		Calendar calendar = new GregorianCalendar();
		String fecha =  sdf.format(calendar.getTime());
		
		// Splits on both slash kinds so that the last element is the ini file name whatever
		// separator the path uses.
		String[] nc = fileConfig.getRuta().split("[\\\\/]");
		
		/*hago la carpeta donde estaran todos lo archivos csv que tendran los datos*/
		File dir = new File(fileConfig.getRuta().substring(0,fileConfig.getRuta().length() - nc[nc.length-1].length())
				+File.separator+"Datos-"+nc[nc.length - 1]);
		dir.mkdirs();
		
		/*~/Datos-misinstrumentos/fecha-datos.csv*/
		String rutaDatosFile = dir.getAbsolutePath()+File.separator;
		
		/*hago una carpeta especifica para el instrumento X*/
		File dir2 = new File(rutaDatosFile+"Instrumento"+Integer.toString(id));
		dir2.mkdirs();
		
		/*~/Datos-misinstrumentos/Instrumento(id)/fecha-datos.csv*/
		rutaDatosFile = dir2.getAbsolutePath() + File.separator;
		
		ConfigInstrument conf = new ConfigInstrument(rutaDatosFile+fecha+"-"+
											 nameDatas,
											 datosInstrument,
											 datosInstrumentSave, 
											 id,
											 canal);
		
		Direcciones manejadorAdress = new Direcciones();
		try {
			// The incremented count n becomes the new instrument's field index in every
			// per-instrument row and the number in its own Valores, Almacenar and Colores row
			// keys.
			String inst = fileConfig.read("Instrumentos", 1);
			int n = Integer.parseInt(inst);
			n++;
			fileConfig.write(Integer.toString(n), fileConfig.getLine("Instrumentos"), 1);
			fileConfig.write(Integer.toString(id), fileConfig.getLine("Ids"), n);
			fileConfig.write(Integer.toString(canal), fileConfig.getLine("Canal"), n);
			fileConfig.write(rutaDatosFile+fecha+"-"+nameDatas,
							 fileConfig.getLine("DatosFileName"), n);
			
			fileConfig.write("°C", fileConfig.getLine("Unidad"), n);
			fileConfig.write("no", fileConfig.getLine("Programador"), n);
			
			// The Valores row is appended with a "0" placeholder first, so getLine can find it,
			// and is then filled with the same alarm numbering as actualizarValoresInfile.
			fileConfig.write("Valores "+Integer.toString(n)+";"+"0");
			
			int line = fileConfig.getLine("Valores "+Integer.toString(n));
			int al;
			if(canal >1){
				al = canal;
			}else{
				al = 1;
			}
			
			for(int i = 0; i < datosInstrument.length; i++){
				if(datosInstrument[i] == DataType.POTENCIA_ALARMA){
					fileConfig.write(manejadorAdress.getNameAdress(datosInstrument[i], al),line,i+1);
					
					if(canal == 1){
						al = al+1;
					}
				}else{
					fileConfig.write(manejadorAdress.getNameAdress(datosInstrument[i], canal),line,i+1);
				}
			}
			
			// Both rows start as "0" placeholders; getColores treats a first value of "0" as
			// having no colours.
			fileConfig.write("Almacenar "+Integer.toString(n)+";"+"0");
			fileConfig.write("Colores "+Integer.toString(n)+";"+"0");
			
		} catch (FileNotFoundException e) {
			System.out.println(e.getMessage());
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
		
		// The instrument is added to the list even when a file write above failed, since the
		// exceptions are only printed.
		listOfConfInts.add(conf);	
	}
	
	/**
	 * Removes the last instrument. The last field is dropped from each per-instrument row, its
	 * Valores, Almacenar and Colores rows are deleted, and the last list entry is removed,
	 * optionally deleting its data file first.
	 */
	public void  deleteLastOne(boolean deleteFile){
		
		try {
			String inst = fileConfig.read("Instrumentos", 1);
			// A count that does not look numeric ends the method before anything in the file or
			// list changes.
			if(!inst.matches("-?\\d+(\\.\\d+)?")){
				//NO es un numero.
				return;
			}
			
			int n = Integer.parseInt(inst);
			n--;

			fileConfig.write(Integer.toString(n), fileConfig.getLine("Instrumentos"), 1);
			// Each trimming loop rejoins fields 0 to length-2 with ";", dropping the last one, so
			// "Ids;4;7" becomes "Ids;4".
			String id = fileConfig.read(fileConfig.getLine("Ids"));
			String[] ids = id.split("\\;");
			String nids = "";
			for(int i = 0; i < ids.length-1; i++){
				if(i == ids.length -2){
					/*estoy en el ulitmo*/
					nids = nids.concat(ids[i]);
				}else{
					nids = nids.concat(ids[i]+";");
				}
			}
			
			fileConfig.write(nids, fileConfig.getLine("Ids"));
			
			String canal = fileConfig.read(fileConfig.getLine("Canal"));
			String[] canales = canal.split("\\;");
			String ncanales = "";
			for(int i = 0; i < canales.length-1; i++){
				if(i == canales.length -2){
					/*estoy en el ulitmo*/
					ncanales = ncanales.concat(canales[i]);
				}else{
					ncanales = ncanales.concat(canales[i]+";");
				}
			}
			
			fileConfig.write(ncanales, fileConfig.getLine("Canal"));
			
			String data = fileConfig.read(fileConfig.getLine("DatosFileName"));
			String[] datas = data.split("\\;");
			String ndata = "";
			for(int i = 0; i < datas.length-1; i++){
				if(i == datas.length -2){
					/*estoy en el ulitmo*/
					ndata = ndata.concat(datas[i]);
				}else{
					ndata = ndata.concat(datas[i]+";");
				}
			}
			
			fileConfig.write(ndata, fileConfig.getLine("DatosFileName"));
			
			/*borro las ultimas lineas de Valores, Almacenar y Colores*/
			fileConfig.deleteLine(fileConfig.getLine("Valores "+Integer.toString(n+1)),false);
			fileConfig.deleteLine(fileConfig.getLine("Almacenar "+Integer.toString(n+1)),false);
			fileConfig.deleteLine(fileConfig.getLine("Colores "+Integer.toString(n+1)),false);
			
			// The Unidad and Programador loops take their bound from the Ids field count, so these
			// rows are cut to the same number of fields as Ids.
			String unidad = fileConfig.read(fileConfig.getLine("Unidad"));
			String[] unidades = unidad.split("\\;");
			String nunidades = "";
			for(int i = 0; i < ids.length-1; i++){
				if(i == unidades.length -2){
					/*estoy en el ulitmo*/
					nunidades = nunidades.concat(unidades[i]);
				}else{
					nunidades = nunidades.concat(unidades[i]+";");
				}
			}
			fileConfig.write(nunidades, fileConfig.getLine("Unidad"));
			
			String programador = fileConfig.read(fileConfig.getLine("Programador"));
			String[] Programadores = programador.split("\\;");
			String nprogramador = "";
			for(int i = 0; i < ids.length-1; i++){
				if(i == Programadores.length -2){
					/*estoy en el ulitmo*/
					nprogramador = nprogramador.concat(Programadores[i]);
				}else{
					nprogramador = nprogramador.concat(Programadores[i]+";");
				}
			}
			fileConfig.write(nprogramador, fileConfig.getLine("Programador"));
			
			// The data file is deleted only on request and when there is a list entry, but the
			// removal after this runs either way, so an empty list throws
			// IndexOutOfBoundsException, which the catches here do not handle.
			if(deleteFile && listOfConfInts.size() > 0){
				listOfConfInts.get(listOfConfInts.size()-1).deleteFileDatas();
			}	
			listOfConfInts.remove(listOfConfInts.size()-1);
			} catch (FileNotFoundException e) {
				System.out.println(e.getMessage());
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
	}

	/**
	 * Copies the ini to nameDestino and then repoints each instrument's data path from its old
	 * "Datos-…" folder to "Datos-<destination name>.ini". Each "<path>.csv" data file is copied to
	 * the new folder, the loaded instrument is switched to the copy, and the new path is written
	 * back.
	 */
	public void copyConfigFile(String nameDestino)
	{
		
		String[] ncOrigen = null;
		try {
			// The original data paths must be read before fileConfig is replaced by the copy,
			// because afterwards reads come from the destination file.
			String nameFdOrigen = fileConfig.read("DatosFileName");
			ncOrigen = nameFdOrigen.split("\\;");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		
		/*copiio del original todo y me queda cerrado*/
		this.fileConfig = this.fileConfig.copy(nameDestino, "ini");
		this.nameFile = nameDestino;
		// The last element of the destination path is the name used for the new Datos folder.
		String[] ncdd = nameDestino.split("[\\\\/]");
		
		/*abro el archivo ini pero nuevo*/
		try {
			fileConfig.open(this.nameFile,false);
			
			int cantInst = Integer.parseInt(fileConfig.read("Instrumentos", 1));
			
			String nameFd = fileConfig.read("DatosFileName");
			String[] nc = nameFd.split("\\;");
			for(int i = 0; i < cantInst; i++){
				// nc[i+1] is instrument i's data path, since field 0 is the key. Example:
				// "base/Datos-old.ini/Instrumento3/f" with destination "dir/new" becomes
				// "base<sep>Datos-new.ini<sep>Instrumento3<sep>f".
				String[] ncd = nc[i+1].split("[\\\\/]");
				// Only the first segment containing ".ini" is treated as the Datos folder; later
				// segments are left as they are.
				for(int j = 0; j < ncd.length; j++){
					if(ncd[j].contains(".ini")){
						ncd[j] = "Datos-".concat(ncdd[ncdd.length -1].concat(".ini"));
						break;
					}
				}
				int line = fileConfig.getLine("DatosFileName");
				String tmp = "";
				File dir = null;
				// Segments are rejoined with the platform separator. When the last segment is
				// reached, the path built so far, minus its trailing separator, is the folder that
				// mkdirs creates before the file name is added.
				for(int k = 0; k < ncd.length; k++){
					if(k < ncd.length-1){
						tmp = tmp.concat(ncd[k]+File.separator);
					}else{
						dir = new File(tmp.substring(0,tmp.length()-1));
						dir.mkdirs();
						tmp = tmp.concat(ncd[k]);
					}
				}
				// ncOrigen is null only when reading the original rows failed; then only the paths
				// are rewritten and no data is copied.
				if(ncOrigen != null){
					/*copio solo el csv*/
					File fd = new File(tmp+".csv");
					File fs = new File(ncOrigen[i+1]+".csv");
					
					Files.copy(fs.toPath(), fd.toPath(), StandardCopyOption.REPLACE_EXISTING);
					
					// Assumes list index i is the instrument in field i+1, so the two must be
					// aligned for the right instrument to get the new file.
					getListConfs().get(i).getCsvFileInstrument().setFile(fd);;
				}
				
				fileConfig.write(tmp, line, i+1);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Copies each data file named in the DatosFileName row to nameDestino followed by "-1", "-2",
	 * … in field order, then points fileConfig at nameDestino.
	 */
	public void copy(String nameDestino){
		
		try {
			String data = fileConfig.read(fileConfig.getLine("DatosFileName"));
			String[] datas = data.split("\\;");
			
			// Starts at 1 to skip the key field, so the suffix number equals the instrument's
			// field index.
			for(int i = 1; i < datas.length; i++){
				
				String newName = nameDestino.concat("-"+Integer.toString(i));
				CsvFile tmp = new CsvFile(";");
				if(tmp.open(datas[i])){
					tmp.copy(newName);
				}
				
			}
			
		} catch (FileNotFoundException e1) {
			
			System.out.println(e1.getMessage());
			
		} catch (IOException e) {
			
			System.out.println(e.getMessage());
		}
		
		try {
			// Runs even if the copies failed, so afterwards fileConfig refers to nameDestino.
			fileConfig.open(nameDestino);
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
		
	}
	
	/**
	 * nroInst is the field index, 1 for the first instrument. Returns the folder of that data file
	 * without the trailing separator, so "a/b/f" gives "a/b". Returns "" when nroInst is out of
	 * range or a read fails.
	 */
	public String getRutaFileData(int nroInst){
		String tmp = "";
		
		try {
			String names = fileConfig.read(fileConfig.getLine("DatosFileName"));
			String[] datas = names.split("\\;");
			
			if(nroInst >= datas.length){
				return tmp;
			}
			tmp = datas[nroInst];
			String[] r = tmp.split("[\\\\/]");
			// Cuts the last segment and the one separator before it.
			tmp = tmp.substring(0,tmp.length() - (r[r.length-1].length()+1));
			
		} catch (FileNotFoundException e1) {
			
			System.out.println(e1.getMessage());
			
		} catch (IOException e) {
			
			System.out.println(e.getMessage());
			
		}
		
		return tmp;
	}
	
	public String getName(){
		return nameFile;
	}
	
	/**
	 * Returns 0 when the count can't be read or parsed, after printing the stack trace.
	 */
	public int getCantidadInstrumentos(){
		int tmp = 0;
		try{
		tmp = Integer.parseInt(fileConfig.read("Instrumentos",1));
		}catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}	
		
		return tmp;
	}
	
	/**
	 * nroInst is 1-based; only the upper bound is checked against the stored count before the Ids
	 * field is overwritten.
	 */
	public void setNewId(int nroInst, int newId){
		
		try {
			int cantInst = Integer.parseInt(fileConfig.read("Instrumentos", 1));
			
			if(nroInst <= cantInst){
				
				fileConfig.write(Integer.toString(newId), fileConfig.getLine("Ids"), nroInst); 
				
			}
		} catch (NumberFormatException e) {
			
			System.out.println(e.getMessage());
			
		} catch (FileNotFoundException e) {
			
			System.out.println(e.getMessage());
			
		} catch (IOException e) {
			
			System.out.println(e.getMessage());
			
		}
		
	}
	
	/**
	 * Writes the new channel, then rebuilds the Valores fields and the Almacenar fields from the
	 * in-memory type lists of instrument nroInst-1, so the list must be aligned with the file.
	 */
	public void setNewCanal(int nroInst, int newCanal){
		
		try {
			int cantInst = Integer.parseInt(fileConfig.read("Instrumentos", 1));
			if(nroInst <= cantInst){
				int line, al;
				fileConfig.write(Integer.toString(newCanal), fileConfig.getLine("Canal"), nroInst);
				line = fileConfig.getLine("Valores "+Integer.toString(nroInst));
				// Valores fields are overwritten from field 1 without clearing the row first,
				// unlike setValores.
				DataType[] datosInstrument = listOfConfInts.get(nroInst-1).getArrayTipoValores();
				Direcciones manejadorAdress = new Direcciones();
				if(newCanal >1){
					al = newCanal;
				}else{
					al = 1;
				}
				for(int i = 0; i < datosInstrument.length; i++){
					
					if(datosInstrument[i] == DataType.POTENCIA_ALARMA){
						fileConfig.write(manejadorAdress.getNameAdress(datosInstrument[i], al),line,i+1);
						if(newCanal == 1){
							al++;
						}
					}else{
						fileConfig.write(manejadorAdress.getNameAdress(datosInstrument[i], newCanal),line,i+1);
					}
					
				}
				
				// For stored values, an alarm with channel 1 takes its number from
				// getNroAlarmas()[al-1], with al counting 1, 2, … over the alarms. For example,
				// {"4","6"} gives alarm numbers 4 and 6. Any other entry uses newCanal.
				line = fileConfig.getLine("Almacenar "+Integer.toString(nroInst));
				DataType[] datosInstrumentAlm = listOfConfInts.get(nroInst-1).getArrayTipoValoresAlmacenar();
				String[] nal = listOfConfInts.get(nroInst-1).getNroAlarmas();
				if(newCanal >1){
					al = newCanal;
				}else{
					al = 1;
				}
				for(int i = 0; i < datosInstrumentAlm.length; i++){
					
					if(datosInstrumentAlm[i] == DataType.POTENCIA_ALARMA && newCanal == 1){
						fileConfig.write(manejadorAdress.getNameAdress(datosInstrumentAlm[i], Integer.parseInt(nal[al-1])),line,i+1);
						if(newCanal == 1){
							al++;
						}
					}else{
						fileConfig.write(manejadorAdress.getNameAdress(datosInstrumentAlm[i], newCanal),line,i+1);
					}
					
				}
				
			}
		} catch (NumberFormatException e) {
			System.out.println(e.getMessage());
		} catch (FileNotFoundException e) {
			System.out.println(e.getMessage());
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
		
	}
	
	/**
	 * Returns the Canal field of each counted instrument in order as strings, or null when the
	 * count can't be read or parsed.
	 */
	public String[] getCanales(){
		try{
			int cantInst = Integer.parseInt(fileConfig.read("Instrumentos", 1));
			String[] resultados = new String[cantInst];
			for(int i = 0; i < cantInst; i++){
				resultados[i] = fileConfig.read("Canal", i+1);
			}
			return resultados;
		}catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Falls back to 5, the template's sampling value, when the field can't be read or parsed.
	 */
	public int getTiempoMuestreo(){
		try {
			return  Integer.parseInt(fileConfig.read("Muestreo", 1));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return 5;
	}
	
	public void setTiempoMuestreo(int t){
		try
		{
			fileConfig.write(Integer.toString(t),fileConfig.getLine("Muestreo"), 1);
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same bounds rule as setNewId: 1-based, and only checked against the stored count.
	 */
	public void setNewUnidad(int nroInst, String newUnidad){
		
		try {
			int cantInst = Integer.parseInt(fileConfig.read("Instrumentos", 1));
			
			if(nroInst <= cantInst){
				
				fileConfig.write(newUnidad, fileConfig.getLine("Unidad"), nroInst); 
				
			}
		} catch (NumberFormatException e) {
			
			System.out.println(e.getMessage());
			
		} catch (FileNotFoundException e) {
			
			System.out.println(e.getMessage());
			
		} catch (IOException e) {
			
			System.out.println(e.getMessage());
			
		}
		
	}
	
	/**
	 * Returns "" when nroInst is above the count or a read fails.
	 */
	public String getUnidad(int nroInst){
		String tmp = "";
		try {
			int cantInst = Integer.parseInt(fileConfig.read("Instrumentos", 1));
			
			if(nroInst <= cantInst){
				
				tmp = fileConfig.read(fileConfig.getLine("Unidad"), nroInst); 
				return tmp;
			}
		} catch (NumberFormatException e) {
			
			System.out.println(e.getMessage());
			
		} catch (FileNotFoundException e) {
			
			System.out.println(e.getMessage());
			
		} catch (IOException e) {
			
			System.out.println(e.getMessage());
			
		}
		
		return tmp;
	}
	
	public void setNewProgramador(int nroInst, String newProgramador){
		
		try {
			int cantInst = Integer.parseInt(fileConfig.read("Instrumentos", 1));
			
			if(nroInst <= cantInst){
				
				fileConfig.write(newProgramador, fileConfig.getLine("Programador"), nroInst); 
				
			}
		} catch (NumberFormatException e) {
			
			System.out.println(e.getMessage());
			
		} catch (FileNotFoundException e) {
			
			System.out.println(e.getMessage());
			
		} catch (IOException e) {
			
			System.out.println(e.getMessage());
			
		}
	}
	
	public String getProgramador(int nroInst){
		String tmp = "";
		try {
			int cantInst = Integer.parseInt(fileConfig.read("Instrumentos", 1));
			
			if(nroInst <= cantInst){
				
				tmp = fileConfig.read(fileConfig.getLine("Programador"), nroInst); 
				return tmp;
			}
		} catch (NumberFormatException e) {
			
			System.out.println(e.getMessage());
			
		} catch (FileNotFoundException e) {
			
			System.out.println(e.getMessage());
			
		} catch (IOException e) {
			
			System.out.println(e.getMessage());
			
		}
		
		return tmp;
	}
	
	/**
	 * modo, cond and valor must hold at least as many entries as the stored instrument count.
	 * Entry i goes to field i+1 of the Emodo, Econdicion and Evalor rows, while the account, time
	 * and enable flag use field 1.
	 */
	public void setConfEmail(String cuenta, String pass,  String[] modo, String[] cond, String[] valor, String tiempo, String enable){
		try
		{
			int cantInst = Integer.parseInt(fileConfig.read("Instrumentos", 1));
			
			fileConfig.write(cuenta, fileConfig.getLine("Email"), 1); 
			
			/*la clave (pass) no se guarda en el archivo*/
			
			for(int i = 0; i < cantInst; i++){
				
				fileConfig.write(modo[i], fileConfig.getLine("Emodo"), i+1);
				fileConfig.write(cond[i], fileConfig.getLine("Econdicion"), i+1);
				fileConfig.write(valor[i], fileConfig.getLine("Evalor"), i+1);
				
			}
			fileConfig.write(tiempo, fileConfig.getLine("Etiempo"), 1);
			fileConfig.write(enable, fileConfig.getLine("Eenable"), 1);
			
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a ConfEmail sized to the instrument count from the Email, Eclave and E-prefixed rows,
	 * or returns null when the count or a row can't be read.
	 */
	public ConfEmail getConfEmail(){
		String tmp = "";
		try
		{
			int cantInst = Integer.parseInt(fileConfig.read("Instrumentos", 1));
			ConfEmail resul = new ConfEmail(cantInst);
			
			tmp = fileConfig.read(fileConfig.getLine("Email"), 1);
			resul.email = tmp;
			tmp = fileConfig.read(fileConfig.getLine("Eclave"), 1);
			resul.pass = tmp;
			
			for(int i = 0; i < cantInst; i++){
				
				tmp = fileConfig.read(fileConfig.getLine("Emodo"), i+1);
				// An empty field leaves that array entry as ConfEmail set it, rather than storing
				// "".
				if(!tmp.isEmpty()) resul.modo[i] = tmp;
				tmp = fileConfig.read(fileConfig.getLine("Econdicion"), i+1);
				if(!tmp.isEmpty()) resul.condicion[i] = tmp;
				tmp = fileConfig.read(fileConfig.getLine("Evalor"), i+1);
				if(!tmp.isEmpty()) resul.valor[i] = tmp;
				
			}
			tmp = fileConfig.read(fileConfig.getLine("Etiempo"), 1);
			resul.tiempo = tmp;
			tmp = fileConfig.read(fileConfig.getLine("Eenable"), 1);
			resul.enable = tmp;
			
			return resul;
		} catch (NumberFormatException e)
		{
			System.out.println(e.getMessage());
			
		} catch (FileNotFoundException e)
		{
			System.out.println(e.getMessage());
		} catch (IOException e)
		{
			System.out.println(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Returns null in three cases: the row holds nothing after its key, its first value is the "0"
	 * placeholder, or the row can't be read. Example: "Colores 2;red;blue" gives {"red","blue"}.
	 */
	public String[] getColores(int nroInst){
		String line;
		String[] colores = null;
		try
		{
			line = fileConfig.read("Colores "+Integer.toString(nroInst));
			if(line.length() > ("Colores "+Integer.toString(nroInst)).length()+1){
				line = line.substring(("Colores "+Integer.toString(nroInst)).length()+1, line.length());
				colores = line.split("\\;");
				// The "0" written by newConfAdd marks an instrument with no colours yet.
				if(!colores[0].equals("0")){
					return colores;
				}
				return null;
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		
		return colores;
	}
	
	/**
	 * Replaces the "Colores nroInst" row: the key is written at field 0 and colour i at field i+1.
	 */
	public void setColores(String[] colores, int nroInst){
		listOfConfInts.get(nroInst-1).getArrayTipoValoresAlmacenar();
		int line;
		try
		{
			// Deleting first means fields beyond the new array's length from an older, longer row
			// don't remain.
			line = fileConfig.getLine("Colores "+Integer.toString(nroInst));
			fileConfig.deleteLine(line, true);
			fileConfig.write("Colores "+Integer.toString(nroInst), line, 0);
			
			for(int i = 0; i < colores.length; i++){
					
				fileConfig.write(colores[i], line, i+1);
				
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the "Almacenar nroInst" row and rewrites it from the in-memory store types, using the
	 * channel read from the file and the same alarm-number rule as setNewCanal.
	 */
	public void setValoresAlmacenar(int nroInst){
		try {
			int cantInst = Integer.parseInt(fileConfig.read("Instrumentos", 1));
			if(nroInst <= cantInst){
				int line = fileConfig.getLine("Almacenar "+Integer.toString(nroInst));
				int canal = Integer.parseInt(fileConfig.read("Canal",nroInst));
				DataType[] datosInstrumentAlm = listOfConfInts.get(nroInst-1).getArrayTipoValoresAlmacenar();
				String[] nal = listOfConfInts.get(nroInst-1).getNroAlarmas();
				Direcciones manejadorAdress = new Direcciones();
				int al;
				
				fileConfig.deleteLine(line, true);
				fileConfig.write("Almacenar "+Integer.toString(nroInst), line, 0);
				if(canal >1){
					al = canal;
				}else{
					al = 1;
				}

				// Only with channel 1 does an alarm take its number from getNroAlarmas(); nal
				// needs at least as many entries as there are alarms in the list.
				for(int i = 0; i < datosInstrumentAlm.length; i++){
					
					if(datosInstrumentAlm[i] == DataType.POTENCIA_ALARMA && canal == 1){
						fileConfig.write(manejadorAdress.getNameAdress(datosInstrumentAlm[i], Integer.parseInt(nal[al-1])),line,i+1);
						if(canal == 1){
							al++;
						}
					}else{
						fileConfig.write(manejadorAdress.getNameAdress(datosInstrumentAlm[i], canal),line,i+1);
					}
					
				} 
			}
		} catch (NumberFormatException e) {
			System.out.println(e.getMessage());
		} catch (FileNotFoundException e) {
			System.out.println(e.getMessage());
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}	
	}
	
	/**
	 * Appends one address for valor after the last current field of the Valores row, so a row
	 * "A;B" gets the new name at field 3.
	 */
	public void addValores(int nroInst, DataType valor){
		try {
			int cantInst = Integer.parseInt(fileConfig.read("Instrumentos", 1));
			if(nroInst <= cantInst){
				int nline = fileConfig.getLine("Valores "+Integer.toString(nroInst));
				
				String line = fileConfig.read("Valores "+Integer.toString(nroInst));
				line = line.substring(("Valores "+Integer.toString(nroInst)).length()+1, line.length());
				String[] direc = line.split("\\;");
				
				int canal = Integer.parseInt(fileConfig.read("Canal",nroInst));
				Direcciones manejadorAdress = new Direcciones();
				DataInstrumentTypes dataTypes = new DataInstrumentTypes();
				
				// cant is how many times valor appears in the instrument's in-memory type list.
				// When that count is 1, the address uses the channel instead, so a list already
				// holding valor three times gives address number 3.
				int cant = dataTypes.getCantidadDataType(listOfConfInts.get(nroInst-1).getArrayTipoValores(), valor);
				if(cant == 1){
					cant = canal;
				}
				fileConfig.write(manejadorAdress.getNameAdress(valor, cant)
						,nline, direc.length+1);
			}
		} catch (NumberFormatException e) {
			System.out.println(e.getMessage());
		} catch (FileNotFoundException e) {
			System.out.println(e.getMessage());
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}	
	}
	
	/**
	 * Rebuilds the "Valores nroInst" row from the in-memory type list, using the channel read from
	 * the file and the same alarm numbering as actualizarValoresInfile.
	 */
	public void setValores(int nroInst){
		try {
			int cantInst = Integer.parseInt(fileConfig.read("Instrumentos", 1));
			if(nroInst <= cantInst){
				int line = fileConfig.getLine("Valores "+Integer.toString(nroInst));
				int canal = Integer.parseInt(fileConfig.read("Canal",nroInst));
				DataType[] datosInstrument = listOfConfInts.get(nroInst-1).getArrayTipoValores();
				Direcciones manejadorAdress = new Direcciones();
				int al;
				
				// The row is cleared and its key rewritten at field 0, so a shorter type list
				// leaves no old trailing fields.
				fileConfig.deleteLine(line, true);
				fileConfig.write("Valores "+Integer.toString(nroInst), line, 0);
				
				if(canal >1){
					al = canal;
				}else{
					al = 1;
				}
				for(int i = 0; i < datosInstrument.length; i++){
					
					if(datosInstrument[i] == DataType.POTENCIA_ALARMA){
						fileConfig.write(manejadorAdress.getNameAdress(datosInstrument[i], al),line,i+1);
						if(canal == 1){
							al++;
						}
					}else{
						fileConfig.write(manejadorAdress.getNameAdress(datosInstrument[i], canal),line,i+1);
					}

				} 
			}
		} catch (NumberFormatException e) {
			System.out.println(e.getMessage());
		} catch (FileNotFoundException e) {
			System.out.println(e.getMessage());
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}	
	}		
}
