/*
 * Reads and rewrites a delimited text file line by line and field by field. The object holds a
 * File named from a base name plus ".csv", or plus "." and a given extension, and an isclosed
 * flag. open, reOpen and the name-taking constructors clear the flag; colseFile and delete set it.
 * While the flag is set, file reads return "", -1, 0 or null and writes do nothing. No stream is
 * kept between calls, since each method opens and closes its own reader or writer. Edits by line
 * or column load every line through getAllContent, change one slot and rewrite the whole file.
 */
package comun;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CsvFile {
	/**
	 * Null until a name-taking constructor, open, reOpen or setFile sets it, and every file
	 * operation needs it set.
	 */
	private File archivoACrear = null;
	private String nombre;
	/**
	 * True means closed, and every read and write method checks it first. It starts true, so the
	 * separator-only constructors need open before use.
	 */
	private boolean isclosed = true;
    /**
     * Column delimiter. split calls prefix it with a backslash, so a one-character mark like ";"
     * or "|" matches literally rather than as a regex.
     */
    private String Separador = ";";
    /**
     * When null the file name gets ".csv", otherwise "." plus this value, e.g. "datos" with "txt"
     * gives "datos.txt".
     */
    private String extension = null;
    
	/**
	 * Builds name + ".csv" and marks the object open. The disk is touched only when delete is true
	 * and the file exists: the file is then removed, so the next write starts a new one.
	 */
	public CsvFile(String name, String separador, boolean delete)
    {
    	nombre = name;
    	isclosed = false;
    	this.Separador = separador;
    	archivoACrear = new File(name.concat(".csv"));
    	if ((!archivoACrear.exists())) {
			archivoACrear = new File(name.concat(".csv"));
		}else if (delete)
    	{
    		archivoACrear.delete();
    		archivoACrear = new File(name.concat(".csv"));
    	}
    };
    
    /**
     * Same steps as the constructor above, with "." + ext as the suffix.
     */
    public CsvFile(String name, String separador, String ext, boolean delete)//si se recibe la extencion corre parte
    {
    	nombre = name;
    	this.extension = ext;
    	isclosed = false;
    	this.Separador = separador;
    	archivoACrear = new File(name.concat(".".concat(extension)));
    	if ((!archivoACrear.exists())) {
			archivoACrear = new File(name.concat(".".concat(extension)));
		}else if (delete)
    	{
    		archivoACrear.delete();
    		archivoACrear = new File(name.concat(".".concat(extension)));
    	}
    };
    
    /**
     * Leaves the object closed with no file bound; a later open(name) then uses ext for the
     * suffix.
     */
    public CsvFile(String separador, String ext)
    {
    	extension = ext;
    	this.Separador = separador;
    };
    
    public CsvFile(String separador)
    {
    	this.Separador = separador;
    };
    
    public CsvFile()
    {
    	
    };
	
	public String getRuta()
	{
		return archivoACrear.getAbsolutePath();
	}
	
	public void setName(String name)
	{
		nombre = name;
	}
	
	public String getName()
	{
		return nombre;
	}
	
	/**
	 * Also marks the object closed, so later reads return defaults until open or reOpen.
	 */
	public void delete()
	{
		isclosed = true;
		if(archivoACrear != null)
		{
			if (archivoACrear.exists()) {
			archivoACrear.delete();
			}
		}
	}
	
	/**
	 * The name argument is used only while no File is set; once one is, that file's presence is
	 * returned instead.
	 */
	public boolean fileExists(String name)
	{
		if(archivoACrear != null)
		{
			return (archivoACrear.exists());
		}else
		{
			File archivo;
			if(extension != null)//si se recibe la extencion corre parte
			{
				archivo = new File(name.concat(".".concat(extension)));
			}else
			{
				archivo = new File(name.concat(".csv"));
			}
			return archivo.exists();
		}
	}
	/**
	 * Same check, but the fallback path is built from the stored name.
	 */
	public boolean fileExists()
	{
		if(archivoACrear != null)
		{
			return (archivoACrear.exists());
		}else
		{
			File archivo;
			if(extension != null)//si se recibe la extencion corre parte
			{
				archivo = new File(nombre.concat(".".concat(extension)));
			}else
			{
				archivo = new File(nombre.concat(".csv"));
			}
			return archivo.exists();
		}
	}
	
    public File getFile(){
        return archivoACrear;
    }
    
    public void setFile(File archivo){
        archivoACrear = archivo;
    }
    
    /**
     * Acts only while closed. It binds the name and marks the object open whether or not the file
     * exists, and returns true only when the file already exists. When already open it returns
     * false and keeps the current file. A missing file is created by the first write.
     */
    public boolean open(String name)throws IOException
    {
    	if(isclosed)
    	{
    		isclosed = false;
    		nombre = name;
    		if(extension != null)//si se recibe la extencion corre parte
    		{
    			archivoACrear = new File(name.concat(".".concat(extension)));
    		}else
    		{
    			archivoACrear = new File(name.concat(".csv"));
    		}
    		if (archivoACrear.exists()) {
			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Takes the same steps as open(String), so the file bound and the result match it.
     */
    public boolean open(String name,boolean append)throws IOException
    {
    	if(isclosed)
    	{
    		isclosed = false;
    		nombre = name;
    		if(extension != null)//si se recibe la extencion corre parte
    		{
    			archivoACrear = new File(name.concat(".".concat(extension)));
    		}else
    		{
    			archivoACrear = new File(name.concat(".csv"));
    		}
    		if (archivoACrear.exists()) {
			return true;
    		}
    	}
    	return false;
    }
    
    public void addNewLine(String nl)throws IOException{
        write(nl);
    }
    
    /**
     * Makes a ";"-separated .csv copy under nameDestino, overwriting any content there, and
     * returns it closed; call reOpen on the result before reading it.
     */
    public CsvFile copy (String nameDestino) 
    {
        CsvFile tmp = new CsvFile();
        try {
            tmp.open(nameDestino);
            String[] text = getAllContent();
            tmp.write(text);
            tmp.colseFile();
        } catch (IOException ex) {
            System.out.println(ex.getMessage());
        }
        return tmp;
    }
    
    /**
     * Same as copy(String), but the copy gets "." + ext and its separator is ";" whatever this
     * file uses.
     */
    public CsvFile copy (String nameDestino, String ext) 
    {
        CsvFile tmp = new CsvFile(";", ext);
        try {
            tmp.open(nameDestino);
            String[] text = getAllContent();
            tmp.write(text);
            tmp.colseFile();
        } catch (IOException ex) {
            System.out.println(ex.getMessage());
        }
        return tmp;
    }
    
    /**
     * Appends one line, and FileWriter in append mode creates the file if needed. Text that
     * already ends in "\n" leaves an empty line after it.
     */
    public void write (String newText)throws IOException
    {
    	if(!isclosed)
    	{
    		FileWriter escritor = new FileWriter(archivoACrear, true);
    		escritor.append(newText + "\n");
    		escritor.close();
    	}
    }
    
      /**
       * Truncates the file. An empty newText leaves it empty.
       */
      public void write (String [] newText)throws IOException{
        if(!isclosed)
        {
        	FileWriter escritor = new FileWriter(archivoACrear, false);
        	// Each element becomes one line ending in "\n", e.g. {"a","b"} writes "a\nb\n".
        	if (newText.length > 0) escritor.write(newText[0] + "\n");
        	for (int i = 1; i < newText.length; i++) {
        	    escritor.append(newText[i] + "\n");
        	    }
        	escritor.close();
        }
    }
    
    public void deleteLine (int line, boolean vaciar)throws IOException
    {
    	// The guard, getAllContent and the index search below each read the file, so one call
    	// makes several full passes.
    	if(!isclosed && line < getCantLine())
    	{
    		FileReader lector = new FileReader(archivoACrear);
        	BufferedReader br = new BufferedReader(lector);
        	String lineaLeida;
        	int nline = 0;
        	String[] contenido = getAllContent();
	    	try {
				// This pass only locates the target index, since contenido already holds every
				// line.
				while ((lineaLeida = br.readLine()) != null) {
					if (nline == line) {
						br.close();
						lector.close();
						if(!vaciar)
							contenido[nline] = "";
						else
		                    contenido[nline]= "\n";
						break;
					}
					nline++;
				}
				FileWriter escritor = new FileWriter(archivoACrear, false);
				// The target slot is written without a trailing newline, which is what lets an
				// emptied slot vanish from the output.
				if(line == 0)
				{
					escritor.write(contenido[0]);
				}else
				{
					escritor.write(contenido[0] + "\n");
				}
				for(int i = 1; i < contenido.length; i++)
                {
					if(line == i)
					{
						escritor.append(contenido[i]);
                    }else
                    {
                    	escritor.append(contenido[i] + "\n");
                    }
                }
				escritor.close();
				
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
    	}
    }
    
    public void write (String newText, int line)throws IOException
    {
    	if(!isclosed && line < getCantLine() )
    	{
    		FileReader lector = new FileReader(archivoACrear);
        	BufferedReader br = new BufferedReader(lector);
        	String lineaLeida;
        	int nline = 0;
        	String[] contenido = getAllContent();
	    	try {
				while ((lineaLeida = br.readLine()) != null) {
					if (nline == line) {
						br.close();
						lector.close();
						contenido[nline] = newText;
						break;
					}
					nline++;
				}
				FileWriter escritor = new FileWriter(archivoACrear, false);
				escritor.write(contenido[0] + "\n");
				for(int i = 1; i < contenido.length; i++)
                {
                    escritor.append(contenido[i] + "\n");
                }
				escritor.close();
				
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
    	}
    }
    
    /**
     * Replaces field col of one line by rebuilding the line field by field, keeping the separator
     * after every field except the last.
     */
    public void write (String newText, int line, int col)throws IOException
    {
    	if(!isclosed && Separador != null && line < getCantLine())
    	{
    		FileReader lector = new FileReader(archivoACrear);
        	BufferedReader br = new BufferedReader(lector);
        	String lineaLeida;
        	String[] lineaLeidaContent;
        	String newContent="";
        	int nline = 0;
        	String[] contenido = getAllContent();
	    	try {
				while ((lineaLeida = br.readLine()) != null) {
					if (nline == line) {
						br.close();
						lector.close();
						lineaLeidaContent = lineaLeida.split("\\" + Separador);
						if (col < lineaLeidaContent.length) {
							// With "a;b;c" and "X", col 1 builds "a;" + "X;" + "c" = "a;X;c", and
							// col 2 builds "a;" + "b;" + "X" = "a;b;X".
							for(int i = 0; i < lineaLeidaContent.length;i++)
							{
								if(i < col && i != lineaLeidaContent.length - 1)//si no estamos llegando a la columna propuesta lee normal
								{
									newContent = newContent.concat(lineaLeidaContent[i] + Separador);
									
								}else if(i == col && i != lineaLeidaContent.length - 1)//pero cuando llegamos a la columna
								{										//solicitada se agraga nuestro text
									newContent = newContent.concat(newText+ Separador);
		
								}else if(i == col && i == lineaLeidaContent.length - 1)//y si esta por defuera del rango
								{										//es ultima se la agrega a texto ya leido lo escrito
									newContent = newContent.concat(newText);
								
								}else if(i < col && i == lineaLeidaContent.length - 1)//marcando fin de lectura
								{
									newContent = newContent.concat(lineaLeidaContent[i]);
								
								}else if(i > col && i == lineaLeidaContent.length - 1)//luego seguimos leyendo y 
								{										
									newContent = newContent.concat(lineaLeidaContent[i]);
		
								}else if(i > col && i != lineaLeidaContent.length - 1)//finalizando siempre el texto ya leido
								{
									newContent = newContent.concat(lineaLeidaContent[i] + Separador);
									
								}
							}
						}else
						{
							// When col is past the last field, newText is joined with Separador,
							// e.g. "a;b" gives "a;b;X".
							if(lineaLeida.contains("\n"))
							{
								lineaLeida = lineaLeida.replace("\n", "");
							}
							// split drops trailing empty fields, so "a;;" splits to one field and
							// col 1 lands here, giving "a;;;X".
							newContent = lineaLeida.concat(Separador + newText);
						}
						
						contenido[nline] = newContent;
						break;
					}
					nline++;
				}
				FileWriter escritor = new FileWriter(archivoACrear, false);
				// Every line, including the edited one, is rewritten with a trailing "\n".
				escritor.write(contenido[0] + "\n");
				for(int i = 1; i < contenido.length; i++)
                {
                    escritor.append(contenido[i] + "\n");
                }
				escritor.close();
				
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
    	}
    }
    
    /**
     * Counts the lines first to size the array, then reads again to fill it. A missing file throws
     * FileNotFoundException from the counting pass.
     */
    public String[] getAllContent()throws FileNotFoundException
    {
    	if(!isclosed)
    	{
    		String[] relsult = new String[(int) getCantLine()];
    		FileReader lector = new FileReader(archivoACrear);
        	BufferedReader br = new BufferedReader(lector);
        	String lineaLeida;
        	int nline = 0;
	    	try {
				while ((lineaLeida = br.readLine()) != null) {
					relsult[nline] = lineaLeida;
					nline++;
				}
				br.close();
				lector.close();
				return relsult;
				
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
    	}
    	return null;
    }
    
    /**
     * Zero-based index of the first line that starts with comienzo, or -1 when none matches or the
     * object is closed.
     */
    public int getLine(String comienzo)throws FileNotFoundException
    {
    	if(!isclosed)
    	{
    		FileReader lector = new FileReader(archivoACrear);
        	BufferedReader br = new BufferedReader(lector);
        	String lineaLeida;
        	int nline = 0;
        	try {
				while ((lineaLeida = br.readLine()) != null) {
					if (lineaLeida.startsWith(comienzo)) {
						br.close();
						lector.close();
						return nline;
					}
				nline++;
			}
		} catch (IOException e) {
			System.out.println(e.getMessage());
		} 
    	}
    	return -1;
    }
    
    /**
     * Counts the way readLine splits: "a\nb" and "a\nb\n" both give 2, and an empty file gives 0.
     */
    public long getCantLine()throws FileNotFoundException
    {
    	long nline = 0;
        String lineaLeida;
    	if(!isclosed)
    	{
    		FileReader lector = new FileReader(archivoACrear);
            BufferedReader br = new BufferedReader(lector);
        	try {
            	while ((lineaLeida = br.readLine()) != null) {
            		nline++;
            	}
            	br.close();
				lector.close();
            	return nline;
            
           	} catch (IOException e) {
            	System.out.println(e.getMessage());
           	} 
    	}
    	return nline;
    }
    
    /**
     * Zero-based. It returns "" past the end or while closed, which a caller can't tell apart from
     * a blank line.
     */
    public String read(int line)throws FileNotFoundException
    {
    	if(!isclosed)
    	{
    		FileReader lector = new FileReader(archivoACrear);
        	BufferedReader br = new BufferedReader(lector);
        	String lineaLeida;
        	int nline = 0;
	    	try {
				while ((lineaLeida = br.readLine()) != null) {
					if (nline == line) {
						br.close();
						lector.close();
						return lineaLeida;
					}
					nline++;
				}
				
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
    	}
    	return "";
    }
    
    /**
     * split drops trailing empty fields, so for "a;b;;" col 2 returns "" through the length check
     * rather than throwing.
     */
    public String read(int line, int col)throws FileNotFoundException//leemos una linea pero una columna en particular
    {
    	if(!isclosed)
    	{
    		FileReader lector = new FileReader(archivoACrear);
        	BufferedReader br = new BufferedReader(lector);
        	String lineaLeida;
        	int nline = 0;
	    	try {
				while ((lineaLeida = br.readLine()) != null) {
					if (nline == line) {
						br.close();
						lector.close();
						String[] ncol = lineaLeida.split("\\" + Separador);
						if (ncol.length <= col) {
							return "";
						}
						return ncol[col];
					}
					nline++;
				}
				
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
    	}
    	return "";
    }
    
    /**
     * A line that starts with toComp also contains it, so this returns the first line containing
     * toComp anywhere.
     */
    public String read(String toComp)throws FileNotFoundException
    {
    	if(!isclosed)
    	{
    		FileReader lector = new FileReader(archivoACrear);
        	BufferedReader br = new BufferedReader(lector);
        	String lineaLeida;
	    	try {
				while ((lineaLeida = br.readLine()) != null) {
					if (lineaLeida.startsWith(toComp) || lineaLeida.contains(toComp)) {
						br.close();
						lector.close();
						return lineaLeida;
					}
				}
				
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
    	}
    	return "";
    }
    
    /**
     * Returns field col of the first line containing toComp, or the whole line when it has too few
     * fields, e.g. "k;v" with col 5 returns "k;v".
     */
    public String read(String toComp, int col)throws FileNotFoundException//leemos una linea pero una columna en particular
    {
    	if(!isclosed && Separador != null)
    	{
    		FileReader lector = new FileReader(archivoACrear);
        	BufferedReader br = new BufferedReader(lector);
        	String lineaLeida;
        	String[] lineaLeidaContent;
	    	try {
				while ((lineaLeida = br.readLine()) != null) {
					if (lineaLeida.startsWith(toComp) || lineaLeida.contains(toComp)) {
						br.close();
						lector.close();
						lineaLeidaContent = lineaLeida.split("\\" + Separador);
						if (lineaLeidaContent.length > col) {
							return lineaLeidaContent[col];
						}
						return lineaLeida;
					}
				}
				
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
    	}
    	return "";
    }
	public String read(String titulo, String toComp, int col)throws FileNotFoundException//formato asi es la lectura
	{																//titulo(es igual)
    	if(!isclosed && Separador != null)								//       toComp(comprara subcadena de titulo)
    	{
    		FileReader lector = new FileReader(archivoACrear);
        	BufferedReader br = new BufferedReader(lector);
        	String lineaLeida;
        	String[] lineaLeidaContent;
	    	try {
				while ((lineaLeida = br.readLine()) != null) {
					// Only lines after the first exact titulo match are searched. If none of them
					// match, the inner loop has consumed the file and "" is returned. E.g. lines
					// "[S]", "x;1", "k;2" with titulo "[S]", toComp "k" and col 1 give "2".
					if (lineaLeida.equals(titulo)) {
						while ((lineaLeida = br.readLine()) != null) {
							if (lineaLeida.startsWith(toComp) || lineaLeida.contains(toComp)) {
								br.close();
								lector.close();
								lineaLeidaContent = lineaLeida.split("\\" + Separador);
								if (lineaLeidaContent.length > col) {
									return lineaLeidaContent[col];
								}
								return lineaLeida;
							}
						}
					}
				}
				
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
    	}
    	return "";
    }
	
	public String[] readCol(String toComp)throws FileNotFoundException
    {
		
    	if(!isclosed && Separador != null)
    	{
    		int col = 0;
    		String enc;
    		String[] resultados = new String[(int) getCantLine()];//se crea un vertor de igual tamaño al de lineas
    		try {
				enc = read(0);
				if (!enc.contains(toComp)) {
					return null;
				}
				String[] encs = enc.split("\\" + Separador);
				for (int i = 0; i < encs.length; i++) {
					if (encs[i].equals(toComp))
					{
						col = i;
						break;
					}
					
				}
				FileReader lector = new FileReader(archivoACrear);
				BufferedReader br = new BufferedReader(lector);
				String lineaLeida;
				String[] lineaLeidaContent;
				int index = 0;
		    	
					while ((lineaLeida = br.readLine()) != null) {
						lineaLeidaContent = lineaLeida.split("\\" + Separador);
						if(lineaLeidaContent.length > col)
						{
							// Slot 0 holds the header field itself. Rows with too few fields leave
							// null at their index, so positions match line numbers.
							resultados[index] = lineaLeidaContent[col];
						}
						index++;
					}
					br.close();
					lector.close();
					return resultados;
				
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
    	}
    	return null;
    }
	
	/**
	 * Unlike readCol(String), there is no header lookup and short rows are skipped, so after the
	 * first skip list positions no longer match line numbers.
	 */
	public List<String> readCol(int col)throws FileNotFoundException
    {
		
    	if(!isclosed && Separador != null)
    	{
    		List<String> resultados = new ArrayList<String>();
    		try {
		    		FileReader lector = new FileReader(archivoACrear);
					BufferedReader br = new BufferedReader(lector);
					String lineaLeida;
					String[] lineaLeidaContent;
		    		
				while ((lineaLeida = br.readLine()) != null) {
					lineaLeidaContent = lineaLeida.split("\\" + Separador);
					if(lineaLeidaContent.length > col)
					{
						resultados.add(lineaLeidaContent[col]);
					}
				}
				br.close();
				lector.close();
				return resultados;
				
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
    	}
    	return null;
    }
    
    /**
     * Joins the first cantDatos entries with separador and ends with "\n": {"a","b","c"}, 2, ","
     * gives "a,b\n", and 0 gives "\n". Passing the result to write(String) or addNewLine adds a
     * second newline.
     */
    public String getStringCsv(String[] datos, int cantDatos, String separador){
    	String tmp = "";
    	for(int i = 0; i < cantDatos ; i++){
    		tmp = tmp.concat(datos[i]);
    		if(i < cantDatos -1)
    		{
    			tmp = tmp.concat(separador);
    		}
    	}
    	tmp = tmp.concat("\n");//agregamos el salto de linea
    	return tmp;
    }
    
    /**
     * Same join over all of datos, using this object's Separador.
     */
    public String getStringCsv(String[] datos){
    	String tmp = "";
    	for(int i = 0; i < datos.length ; i++){
    		tmp = tmp.concat(datos[i]);
    		if(i < datos.length -1)
    		{
    			tmp = tmp.concat(Separador);
    		}
    	}
    	tmp = tmp.concat("\n");//agregamos el salto de linea
    	return tmp;
    }
    
    /**
     * Only sets the flag; there is no open stream to release.
     */
    public void colseFile(){
        if(!isclosed)
        {
        	isclosed = true;
        }
    }
    
    /**
     * Rebinds the file from the stored name and extension after colseFile or delete, without
     * checking that it exists. It does nothing if the object is already open.
     */
    public void reOpen()throws IOException
    {
    	if(isclosed)
    	{
    		isclosed = false;
    		if(extension != null)//si se recibe la extencion corre parte
    		{
    			archivoACrear = new File(nombre.concat(".".concat(extension)));
    		}else
    		{
    			archivoACrear = new File(nombre.concat(".csv"));
    		}
    	}
    }
}
