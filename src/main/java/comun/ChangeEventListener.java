/*
 * Listener callbacks: EventosControl calls onEvento, then onFinish, for each event.
 */
package comun;

import java.util.EventListener;

public interface ChangeEventListener<tipo> extends EventListener{
	public abstract void onEvento(Event<tipo> readerEvObj);
     
    public void onFinish(Event<tipo> readerEvObj);
}
