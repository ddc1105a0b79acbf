/*
 * Passes each received string or byte array to every registered listener, in registration order,
 * on the caller's thread. A listener added twice is called twice.
 */
package jalreVio;

import java.util.ArrayList;
import java.util.List;

public class Receptor 
{
    List<RecepcionListener> listeners = new ArrayList<RecepcionListener>();

    public void addListener(RecepcionListener toAdd) 
       {
        listeners.add(toAdd);
        }

    public void recepcionar(String datoRecivido)
       {
        for (RecepcionListener rl : listeners)
           rl.datoRecepcionListener(datoRecivido);
        }
    public void recepcionar(byte[] datoRecivido)
    {
           for (RecepcionListener rl : listeners)
              rl.datoRecepcionListener(datoRecivido);
    }
}
