/*
 * Reads a list of instrument memory addresses through a ConectorSerial and stores the answers in
 * order. The constructor pauses the main panel's reader and swaps the connector's reception
 * listener for a DatoRecividoListener. It then runs run on a thread and joins it, and afterwards
 * restores the previous listener and restarts the reader. run requests one address at a time and
 * blocks on the Exchanger until the listener's onFinish hands over the last received datum.
 */
package aplicacion;

import comun.ChangeEventListener;
import comun.Event;

import instrumento.ConfigInstrument;

import java.util.List;
import java.util.concurrent.Exchanger;

public class LectorAsincronico implements Runnable{
    /*Clase que lanza un thread leyendo todas las direcciones de memoria del instrumento
     * y almacena los valores leidos en la lista de valores
     */
	private ChangeEventListener listenerOld = null;
    private ConectorSerial comunicador;
    private ConfigInstrument confInstr;
    private Thread hilo;
    private Exchanger<String> myDataExchanger;
    private boolean isCargaOk;
    private List<String> direcciones;
    private List<String> valores;

	class DatoRecividoListener implements ChangeEventListener<CargadorInstrumentos> {

		/**
		 * Holds the latest datum from onEvento until onFinish passes it to run.
		 */
		private String DatoActual;

		@Override
		public void onEvento(Event<CargadorInstrumentos> ev) {
			DatoActual = comunicador.getUltimoDato();
		}

		@Override
		public void onFinish(Event<CargadorInstrumentos> ev) {
			try {
				// This blocks until run calls exchange, and the "" that run sends back is ignored.
				myDataExchanger.exchange(DatoActual);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

    public LectorAsincronico(ConectorSerial com,
    		                 ConfigInstrument conf,
    		                 List<String> Adress, 
    		                 List<String> values){
        comunicador=com;
        confInstr = conf;
        isCargaOk = false;
        direcciones=Adress;
        valores=values;
        // Null lists end construction with isCargaOk false and no thread started.
        if(direcciones == null) {
        	isCargaOk = false;
        	return;
        }
        if(valores == null) {
        	isCargaOk = false;
        	return;
        }
   
        // With no addresses there is nothing to read, so the load counts as done without touching
        // the connector.
        if(direcciones.isEmpty()) {
        	isCargaOk = true;
        	return;
        }
        

        PanelPrincipal.DetenerLector();
        
		if (comunicador.isListenerAdd()) {
			// The current listener is kept so that it can be put back once the addresses have been
			// read.
			listenerOld = comunicador.getListenerAdd();
			comunicador.deleteListenerRecepcion();
		}
		comunicador.addListenerRecepcion(new DatoRecividoListener());
		
		myDataExchanger = new Exchanger<String>();
		
        hilo=new Thread(this);
        hilo.start();

        try {
        	// The constructor blocks until every address has been answered, so the values are in
        	// valores when it returns.
        	hilo.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		comunicador.deleteListenerRecepcion();
		
		comunicador.addListenerRecepcion(listenerOld);
		
		PanelPrincipal.IniciarLector();
    }
    
    public boolean getIsCargaOk() {
    	// Waits at most 5 s for the reading thread before reporting.
    	if (hilo != null) {
    		try {
				hilo.join(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    	return isCargaOk;
    }
    
    public void run(){
        //leo las direcciones de memoria del instrumento y voy almacenando los valores en la lista de valores
        for(int i = 0; i <direcciones.size(); i++){
            comunicador.leer(direcciones.get(i),confInstr.getIdInstrument());
            try {
				// Each value is added in address order, one reply per request.
				String tmp = myDataExchanger.exchange("");
				valores.add(tmp);
			} catch (InterruptedException e) {
			}
        }    
        isCargaOk = true;
    }

}
