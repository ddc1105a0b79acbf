/*
 * Maps the instrument data kinds to the column titles shown to the user and back, and counts how
 * often a kind occurs in a column layout. getTitulo appends the channel number to per-channel
 * kinds, and getDataType(String) recognises a title by substring, so the two must stay in step.
 * All methods are instance methods and hold no state.
 */
package instrumento;

public class DataInstrumentTypes
{
	public enum DataType 
	{
		FECHA,
		VALOR,
		SP,
		POTENCIA_ALARMA,
		POTENCIA_CONTROL,
		DECIMALES,
		PERIODO,
		ESTATUS,
		PROGRAMA,
		ETAPA,
		TIEMPO_HI,
		TIEMPO_LOW,
		SPRAM
	}

	/**
	 * Example: (VALOR, 2) gives "Valor Medido 2". FECHA, PROGRAMA, ETAPA, TIEMPO_HI and TIEMPO_LOW
	 * take no channel, and a null type gives an empty string.
	 */
	public String getTitulo(DataType type, int canal)
	{
		String respons = "";
		
		if(type == null)
			return respons;
		
				
		switch (type) 
		{
		case FECHA:
			respons = "Fecha";
			break;
		case VALOR:
			respons = "Valor Medido ";
			break;
		case SP:
			respons = "SetPoint ";
			break;
		case POTENCIA_ALARMA:
			respons  = "Potencia Alarma ";
			break;
		case POTENCIA_CONTROL:
			respons  = "Potencia Control ";
			break;
		case DECIMALES:
			respons = "Decimales ";
			break;
		case PERIODO:
			respons = "Periodo ";
			break;
		case ESTATUS:
			respons = "Estatus ";
			break;
		case PROGRAMA:
			respons = "Programa";
			break;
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
			respons = "SetPoint Calc ";
			break;
		default:
			break;
		}
		
		if(type == DataType.FECHA || type == DataType.PROGRAMA || type == DataType.ETAPA || type == DataType.TIEMPO_HI || type == DataType.TIEMPO_LOW)
			return respons;
		
		return respons.concat(Integer.toString(canal));
	}

	public DataType getDataType(DataType[] datosTipos, int index)
	{
		return datosTipos[index];
	}
	
	public DataType getDataType(String name)
	{
		DataType tmp = null;
		
		// Every check runs and the last match wins, so order matters: "SetPoint Calc 1" first
		// matches SP and is then overridden to SPRAM, while a title such as "Fecha" matches none
		// and yields null.
		if(name.contains("Valor Medido"))
			tmp = DataType.VALOR;

		if(name.contains("SetPoint"))
			tmp = DataType.SP;

		if(name.contains("Potencia Alarma"))
			tmp = DataType.POTENCIA_ALARMA;

		if(name.contains("Control"))
			tmp = DataType.POTENCIA_CONTROL;

		if(name.contains("Decimales"))
			tmp = DataType.DECIMALES;

		if(name.contains("Periodo"))
			tmp = DataType.PERIODO;
		
		if(name.contains("Estatus"))
			tmp = DataType.ESTATUS;

		if(name.contains("Programa"))
			tmp = DataType.PROGRAMA;

		if(name.contains("Etapa"))
			tmp = DataType.ETAPA;
		
		if(name.contains("TimeH"))
			tmp = DataType.TIEMPO_HI;

		if(name.contains("TimeL"))
			tmp = DataType.TIEMPO_LOW;

		if(name.contains("SetPoint Calc"))
			tmp = DataType.SPRAM;

		return tmp;
	}

	/**
	 * Example: the layout {FECHA, VALOR, VALOR} with VALOR gives 2, and an empty layout gives 0.
	 */
	public int getCantidadDataType(DataType[] datosTipos, DataType type)
	{
		int resultado = 0;
		
		for (int i=0; i<datosTipos.length; i++)
		{
			if(datosTipos[i] == type)
				resultado++;
		}
		
		return resultado;
		
	}
	
}
