/*
 * Holds one row of instrument data as a fixed number of JavaFX string properties, one per column,
 * so table cells can bind to each value. Either constructor sizes the row and then fills it
 * through set, and the getters read or write single columns by index.
 */
package instrumento;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class DataInstrument
{

    /**
     * The length is fixed at construction and sets the valid index range 0..size()-1 for every
     * accessor.
     */
    private final StringProperty datas[];

    /**
     * Only the length of tdatos is used to size the row; the types themselves are not kept.
     */
    public DataInstrument(DataInstrumentTypes.DataType[] tdatos, String[] s)
    {
    	this.datas = new StringProperty[tdatos.length];

    	for(int i=0; i<tdatos.length;i++)
    		datas[i] = new SimpleStringProperty();
    	
        this.set(s);
    }
    
    public DataInstrument(String[] s, int cantColumnas)
    {
    	this.datas = new StringProperty[cantColumnas];

    	for(int i=0; i<cantColumnas;i++)
    		datas[i] = new SimpleStringProperty();
    	
        
        this.set(s);
    }

    public void set(String[] s)
    {
        if (s != null)
        {
            for(int i = 0; i < s.length; i++)
            	datas[i].set(s[i]);
        }
        // Las columnas sin valor quedan marcadas como error
        if(s != null && s.length < datas.length)
        {
        	for(int i = s.length; i<datas.length; i++)
        		datas[i].set("ERROR");
    		return;
        }        	
    }

    public StringProperty getProperty(int index)
    {
    	return datas[index];
    }
    
    public String getString(int index)
    {
        return this.datas[index].get();
    }

    public void setString(String text, int index)
    {
    	this.datas[index].set(text);
    }
    
    public String[] getStrings()
    {
    	String[] resul = new String[size()];
    	 
    	for(int i = 0; i<size( ); i++)
    		resul[i] = getString(i);
    	
    	return resul;
    }


	public int size() 
	{
		return this.datas.length;
	}
}
