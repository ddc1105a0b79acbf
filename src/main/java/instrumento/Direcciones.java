/*
 * Keeps the table of instrument parameter addresses in a semicolon-separated file named
 * "Direcciones", opened once in the constructor, along with a backup named "CopyDirecciones".
 * Lookups build a text key from a Parametro name, an optional ParametroSubName and a channel
 * number, joined by single spaces, and pass it to the CsvFile read or write with column 1;
 * getNameAdress(String) reads column 0 instead. DataInstrumentTypes kinds map onto the same keys
 * through getAdress and getNameAdress, and getNameType turns a key back into a kind. reestablecer
 * overwrites the address file with the backup contents.
 */
package instrumento;

import comun.CsvFile;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Direcciones
{
	/**
	 * Shared by every getter, setter and reestablecer; it is assigned and opened only in the
	 * constructor.
	 */
	private CsvFile fileAdress;
	/**
	 * Records whether the constructor's open call succeeded; it stays false if open throws.
	 */
	private boolean isOpen = false;

	private final String nameCopyDeSeguridad = "CopyDirecciones";
	private final String nameDirecciones = "Direcciones";
	
	/**
	 * Name is the text that starts each lookup key built below, e.g. PER with 2 gives "Periodo 2".
	 */
	public enum Parametro
	{
		VM("Valor Medido"),
		SP("SetPoint"),
		ESTADO("Estatus"),
		LIMITE("Limite"),
		DECIMALES("Decimales"),
		SENSOR("Sensor"),
		POTENCIA("Potencia"),
		ALARMA("Alarma"),
		AB("Histeresis"),
		GAN("Ganancia"),
		AJ("Ajuste"),
		PER("Periodo"),
		OFS("Offset"),
		FIL("Filtro"),
		TOUT("Tipo"),
		VER("Version"),
		ID("id"),
		ANL("ANL"),
		ANH("ANH"),
		COD("Codigo"),
		RES("Reset"),
		IN("Integral"),
		DR("Derivada"),
		AS("Autosintonia");

		public final String Name;

		private Parametro(String _NAME ) 
		{
			this.Name = _NAME;
		}
	}
	
	/**
	 * Name is the middle part of a three-part key, e.g. POTENCIA with CTRL and 1 gives "Potencia
	 * Control 1".
	 */
	public enum ParametroSubName 
	{
		AL("Alarma"),
		CTRL("Control"),
		SUP("sup"),
		INF("inf"),
		CERO("Cero"),
		GAN("Ganancia"),
		CPT("CPT"),
		GPT("GPT"),
		TAMB("TAmb"),
		ACA("AcA"),
		RAM("Calc");
		
		public final String Name;
		
		private ParametroSubName(String _NAME )
		{
			this.Name = _NAME;
		}
	}
	
	public Direcciones()
	{
		try 
		{// Hace oculto el archivo de seguridad
			// If the command cannot be started, the IOException is only printed and the address
			// file is still opened.
			Runtime.getRuntime().exec("attrib +H " + this.nameCopyDeSeguridad);
		} catch (IOException e)
		{
			System.out.println(e.getMessage());
		}

		// The semicolon is the column separator passed to CsvFile.
		this.fileAdress = new CsvFile(";");

		try
		{
			// On an IOException the message is printed and isOpen stays false.
			this.isOpen = this.fileAdress.open(this.nameDirecciones, false);
		}
		catch (IOException e)
		{
			System.out.println(e.getMessage());
		}
	}
    
    /**
     * Lists the sub-names that combine with param in three-part keys, e.g. POTENCIA gives CTRL,
     * AL, SUP, INF. Parameters with no sub-names get null, not an empty array, so callers must
     * check for null; a null param throws from the switch.
     */
    public ParametroSubName[] getSubNamePosibles(Parametro param)
    {
    	ParametroSubName[] result = null;
    	
    	switch (param) 
    	{
		case SP:
			result = new ParametroSubName[1];
			result[0] = ParametroSubName.RAM;	
			break;
		case LIMITE:
			result = new ParametroSubName[2];
			result[0] = ParametroSubName.SUP;
			result[1] = ParametroSubName.INF;			
			break;
		case POTENCIA:
			result = new ParametroSubName[4];
			result[0] = ParametroSubName.CTRL;
			result[1] = ParametroSubName.AL;			
			result[2] = ParametroSubName.SUP;
			result[3] = ParametroSubName.INF;			
		break;
		case AB:
			result = new ParametroSubName[1];
			result[0] = ParametroSubName.AL;			
			break;
		case AJ:
			result = new ParametroSubName[5];
			result[0] = ParametroSubName.CERO;			
			result[1] = ParametroSubName.GAN;			
			result[2] = ParametroSubName.CPT;			
			result[3] = ParametroSubName.GPT;			
			result[4] = ParametroSubName.TAMB;			
			break;
		case TOUT:
			result = new ParametroSubName[3];
			result[0] = ParametroSubName.CTRL;			
			result[1] = ParametroSubName.AL;			
			result[2] = ParametroSubName.ACA;			
			break;	
		default:
			break;
		}
    	
    	return result;
    }

    /**
     * Single-part key: the Parametro name alone, e.g. VM reads "Valor Medido". A
     * FileNotFoundException from the read is printed and null is returned, as in the other
     * getAdress overloads.
     */
    public String getAdress(Direcciones.Parametro parametro)
    {
        try
        {
            return this.fileAdress.read(parametro.Name, 1);
        } catch (FileNotFoundException e)
        {
            System.out.println(e.getMessage());
            return null;
        }
    }

    /**
     * Two-part key, e.g. (DECIMALES, 2) reads "Decimales 2".
     */
    public String getAdress(Direcciones.Parametro parametro, int numero)
    {
        try 
        {
            return this.fileAdress.read(parametro.Name + " " + Integer.toString(numero), 1);
        } catch (FileNotFoundException e)
        {
            System.out.println(e.getMessage());
            return null;
        }
    }

    /**
     * Three-part key, e.g. (LIMITE, SUP, 2) reads "Limite sup 2"; the sub-name text keeps its
     * case.
     */
    public String getAdress(Parametro parametro, ParametroSubName subName, int numero)
    {
        try
        {
            return this.fileAdress.read(parametro.Name + " " + subName.Name + " " + Integer.toString(numero), 1);
        } catch (FileNotFoundException e)
        {
            System.out.println(e.getMessage());
            return null;
        }
    }

    /**
     * Reads with a key the caller has already built, such as one from getNameAdress.
     */
    public String getAdress(String nombreCompleto)
    {
        try
        {
            return this.fileAdress.read(nombreCompleto, 1);
        } catch (FileNotFoundException e)
        {
            System.out.println(e.getMessage());
            return null;
        }
    }

    /**
     * Builds the same key as getNameAdress for the mapped types and reads its address. Example:
     * (POTENCIA_CONTROL, 3) reads "Potencia Control 3". PROGRAMA, ETAPA, TIEMPO_HI and TIEMPO_LOW
     * read their single line, named without a number. Returns "" for a null type and null when
     * the file is missing.
     */
    public String getAdress(DataInstrumentTypes.DataType dtype, int numero)
    {
  
    	String respons="";
    	
    	if(dtype == null)
    		return respons;
    	
    	switch (dtype) 
    	{
		case FECHA:
			respons = "";
			break;
		case VALOR:
			respons = Parametro.VM.Name;
			break;
		case SP:
			respons = Parametro.SP.Name;
			break;
		case POTENCIA_ALARMA:
			respons = Parametro.POTENCIA.Name.concat(" ").concat(ParametroSubName.AL.Name);
			break;
		case POTENCIA_CONTROL:
			respons = Parametro.POTENCIA.Name.concat(" ").concat(ParametroSubName.CTRL.Name);
			break;
		case DECIMALES:
			respons = Parametro.DECIMALES.Name;
			break;
		case PERIODO:
			respons = Parametro.PER.Name;
			break;
		case ESTATUS:
			respons = Parametro.ESTADO.Name;
			break;
		case PROGRAMA:
			return getAdress("Programa");
		case ETAPA:
			return getAdress("Etapa");
		case TIEMPO_HI:
			return getAdress("TimeH");
		case TIEMPO_LOW:
			return getAdress("TimeL");
		case SPRAM:
			respons = Parametro.SP.Name.concat(" ").concat(ParametroSubName.RAM.Name);
			break;
		default:
			break;
	}
    	
        try
        {
            // Every other kind reaches here and gets a space and numero appended, e.g. SPRAM with
            // 1 reads "SetPoint Calc 1".
            return this.fileAdress.read(respons.concat(" ").concat(Integer.toString(numero)), 1);
        } catch (FileNotFoundException e)
        {
            System.out.println(e.getMessage());
            return null;
        }
    }

    /**
     * Builds the key text for a data kind without touching the file. A space and numero are
     * appended to every kind except PROGRAMA, e.g. (ETAPA, 1) gives "Etapa 1" and (SPRAM, 2) gives
     * "SetPoint Calc 2". A null kind gives an empty string.
     */
    public String getNameAdress(DataInstrumentTypes.DataType dtype, int numero)
    {
        String respons = "";
        
        if(dtype == null)
        	return respons;
        
    	switch (dtype)
    	{
		case FECHA:
			respons = "";
			break;
		case VALOR:
			respons = Parametro.VM.Name;
			break;
		case SP:
			respons = Parametro.SP.Name;
			break;
		case POTENCIA_ALARMA:
			respons = Parametro.POTENCIA.Name.concat(" ").concat(ParametroSubName.AL.Name);
			break;
		case POTENCIA_CONTROL:
			respons = Parametro.POTENCIA.Name.concat(" ").concat(ParametroSubName.CTRL.Name);
			break;
		case DECIMALES:
			respons = Parametro.DECIMALES.Name;
			break;
		case PERIODO:
			respons = Parametro.PER.Name;
			break;
		case ESTATUS:
			respons = Parametro.ESTADO.Name;
			break;
		case PROGRAMA: // one program value per instrument, named without a number
			return "Programa";
		case ETAPA:
			respons = "Etapa";
			break;
		case TIEMPO_HI:
			respons = "TimeH";
			break;
		case TIEMPO_LOW:
			respons = "TimeL";
			break;
		case SPRAM:
			respons = Parametro.SP.Name.concat(" ").concat(ParametroSubName.RAM.Name);
			break;
		default:
			break;
		}
    	
            return respons.concat(" ").concat(Integer.toString(numero));
        

    }

	/**
	 * Reverse lookup: passes adress as the key with column 0 rather than 1. When the file is
	 * missing the message is printed and the empty string is returned, unlike the address getters,
	 * which return null.
	 */
	public String getNameAdress(String adress)
    {
        String respons = "";
        
        try
        {
        	respons = this.fileAdress.read(adress,0);
        } catch (FileNotFoundException e)
        {
            System.out.println(e.getMessage());
        }

        return respons;
    }

    /**
     * Every check runs and the last match wins, so more specific texts come after the ones they
     * contain: "SetPoint Calc 1" first matches SetPoint and is then set to SPRAM. Text matching
     * none gives null, and a null argument throws from contains.
     */
    public DataInstrumentTypes.DataType getNameType(String nombreCompleto)
    {
        DataInstrumentTypes.DataType respons = null;

        if(nombreCompleto.contains(Parametro.VM.Name))
            respons = DataInstrumentTypes.DataType.VALOR;
        
        if(nombreCompleto.contains(Parametro.POTENCIA.Name.concat(" ").concat(ParametroSubName.AL.Name)))
        	respons  = DataInstrumentTypes.DataType.POTENCIA_ALARMA;
        
        if(nombreCompleto.contains(Parametro.POTENCIA.Name.concat(" ").concat(ParametroSubName.CTRL.Name)))
        	respons  = DataInstrumentTypes.DataType.POTENCIA_CONTROL;
        
        if(nombreCompleto.contains(Parametro.SP.Name))
        	respons = DataInstrumentTypes.DataType.SP;
        
        if(nombreCompleto.contains(Parametro.SP.Name.concat(" ").concat(ParametroSubName.RAM.Name)))
        	respons = DataInstrumentTypes.DataType.SPRAM;
        
        if(nombreCompleto.contains(Parametro.DECIMALES.Name))
        	respons = DataInstrumentTypes.DataType.DECIMALES;

        if(nombreCompleto.contains(Parametro.PER.Name))
        	respons = DataInstrumentTypes.DataType.PERIODO;

        if(nombreCompleto.contains(Parametro.ESTADO.Name))
        	respons = DataInstrumentTypes.DataType.ESTATUS;

        if(nombreCompleto.contains("Etapa"))
        	respons = DataInstrumentTypes.DataType.ETAPA;

        if(nombreCompleto.contains("Programa"))
        	respons = DataInstrumentTypes.DataType.PROGRAMA;
		
        if(nombreCompleto.contains("TimeH"))
        	respons = DataInstrumentTypes.DataType.TIEMPO_HI;

        if(nombreCompleto.contains("TimeL"))
        	respons = DataInstrumentTypes.DataType.TIEMPO_LOW;

        return respons;
    }

    /**
     * Finds the line number for the one-part key with getLine, then writes adress into column 1 of
     * that line.
     */
    public void setAdress(Direcciones.Parametro parametro, String adress)
    {
        try
        {
            this.fileAdress.write(adress,this.fileAdress.getLine(parametro.Name),1);

        } catch (FileNotFoundException e)
        {
            System.out.println(e.getMessage());
            return;
        } catch (IOException e)
        {
            System.out.println(e.getMessage());
            return;
        }
    }

    /**
     * Works like the one-part setter with the key "name numero", e.g. (PER, 1) writes to the line
     * "Periodo 1".
     */
    public void setAdress(Direcciones.Parametro parametro, int numero, String adress)
    {
        try
        {
            this.fileAdress.write(adress,this.fileAdress.getLine(parametro.Name + " " + Integer.toString(numero)),1);
        } catch (FileNotFoundException e)
        {
            System.out.println(e.getMessage());
            return;
        } catch (IOException e)
        {
            System.out.println(e.getMessage());
            return;
        }
    }

    /**
     * Uses the three-part key, matching getAdress(Parametro, ParametroSubName, int).
     */
    public void setAdress(Direcciones.Parametro parametro, Direcciones.ParametroSubName subName, int numero, String adress)
    {
        try
        {
            this.fileAdress.write(adress,this.fileAdress.getLine(parametro.Name + " " + subName.Name + " " + Integer.toString(numero)),1);
        } catch (FileNotFoundException e)
        {
            System.out.println(e.getMessage());
            return;
        } catch (IOException e)
        {
            System.out.println(e.getMessage());
            return;
        }
    }

    public void reestablecer()
    {
        // Reestablece la copia de seguridad
        CsvFile fileAdressCopy = new CsvFile(";");

        try
        {
            // If open throws, the stack trace is printed and the method still goes on to read the
            // copy.
            fileAdressCopy.open(this.nameCopyDeSeguridad, false);
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            // All lines of the backup are read first and then handed to write on the address file
            // in one call; a read failure skips the write.
            String[] contenido = fileAdressCopy.getAllContent();

            try
            {
                this.fileAdress.write(contenido);
            } catch (IOException e)
            {
                System.out.println(e.getMessage());
            }
        } catch (FileNotFoundException e)
        {
            System.out.println(e.getMessage());
        }

        // Reached whether or not the read or write failed, because every checked exception above
        // is caught.
        fileAdressCopy.colseFile();
    }
}
