/*
 * Keeps a named list of listeners and a source value. setEvento, with or without a new source,
 * walks a copy of the list and calls onEvento, then onFinish, on each listener. Registration,
 * listener lookup, triggerEvent and both setEvento overloads synchronize on this object, so a
 * dispatch and a list change through these methods never overlap.
 */
package comun;

import java.util.ArrayList;
import java.util.ListIterator;

public class EventosControl<tipo>{
	private String Nombre;
	
	private ArrayList<ChangeEventListener<tipo>> listeners;
	
	private tipo _source;
     
    public EventosControl(tipo source,String name) {
    	Nombre = name;
    	this._source = source;
        listeners = new ArrayList<ChangeEventListener<tipo>>();
    }
    
     public synchronized void addEventListener(ChangeEventListener<tipo> listener)  {
        listeners.add(listener);
     }
     
     public synchronized void removeEventListener(ChangeEventListener<tipo> listener)   {
        listeners.remove(listener);
     }

     public synchronized void vaciarEventListener()   {
        listeners.clear();
     }
     
     /**
      * Returns the list field itself, not a copy, so changes made through it alter which listeners
      * the next dispatch reaches.
      */
     public synchronized ArrayList<ChangeEventListener<tipo>> getEventListeners()   {
         return listeners;
      }

	/**
	 * Builds a fresh Event for each listener, in list order. The walk goes over a copy, so a
	 * listener may add or remove listeners during dispatch; the change counts from the next event.
	 */
	private synchronized void triggerEvent() {
    	ListIterator<ChangeEventListener<tipo>> li = new ArrayList<>(listeners).listIterator();
    	while(li.hasNext()){
    		if(li != null){
    			ChangeEventListener<tipo> listener = li.next();
                 Event<tipo> readerEvObj = new Event<tipo>(_source,this);
                 listener.onEvento(readerEvObj);
                 listener.onFinish(readerEvObj);
              }
    	}
    }
    
    public void setSource(tipo t)
    {
    	this._source = t;
    }
    
    public String getName()
    {
    	return Nombre;
    }
    
    public void setName(String _Nombre)
    {
    	this.Nombre = _Nombre;
    }
    
    public synchronized void setEvento()
    {
    	triggerEvent();	
    }
    
    public tipo getTipo()
    {
    	return this._source;
    }
    
    /**
     * Replaces the source before dispatching, so every Event built in this round carries the new
     * value.
     */
    public synchronized void setEvento(tipo source)
    {	
    	this._source = source;
    	triggerEvent();	
    }
}
