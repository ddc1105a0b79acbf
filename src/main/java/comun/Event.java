/*
 * Carries the source value and the EventosControl that fired it; EventosControl builds a new one
 * for each listener on every dispatch.
 */
package comun;

import java.util.EventObject;

public class Event<tipo> extends EventObject {
    private tipo _source;
	private EventosControl<tipo> _EventosControl;
     
    public Event(tipo source,EventosControl<tipo> eventosControl) 
    {
        super(source);
        _source = source;
        _EventosControl = eventosControl;
    }
    
    public synchronized EventosControl<tipo> getEventosControl()
    {
    	return _EventosControl;
    }
    
    public synchronized tipo getSource()
    {
    	return _source;
    }
}
