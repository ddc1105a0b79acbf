/*
 * Writes a list of values to instrument addresses over a ConectorSerial and checks each one
 * against the data received back, all inside the constructor, which blocks until the work ends. It
 * calls PanelPrincipal.DetenerLector, swaps the connector's tracked reception listener for the
 * inner listener, runs run() on a thread and joins it, then restores the old listener and calls
 * IniciarLector. The inner listener keeps the latest received string and hands it over an
 * Exchanger when a reception finishes, and run() waits on that Exchanger after each write.
 * getIsCargaOk reports the outcome.
 */
package aplicacion;

import comun.ChangeEventListener;
import comun.Event;

import instrumento.ConfigInstrument;

import java.util.List;
import java.util.concurrent.Exchanger;

public class CargadorInstrumentos implements Runnable {
    private ChangeEventListener listenerOld = null;
    private ConectorSerial comunicador;
    private ConfigInstrument confInstr;
    private Thread hilo;
    private Exchanger<String> myDataExchanger ;
    private boolean isCargaOk;
    private List<String> direcciones;
    private List<String> valores;


    class   DatoRecividoListener implements ChangeEventListener<CargadorInstrumentos>{
        private String DatoActual;
        @Override
        public void onEvento(Event<CargadorInstrumentos> ev) {
            DatoActual = comunicador.getUltimoDato();
        }
        @Override
        public void onFinish(Event<CargadorInstrumentos> ev) {
            try {
                myDataExchanger.exchange(DatoActual);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public CargadorInstrumentos(ConectorSerial com,ConfigInstrument conf, List<String> Adress,List<String> values) {
        comunicador = com;
        confInstr = conf;
        isCargaOk = false;
        direcciones = Adress;
        valores = values;
        // Null lists give false. An empty list counts as success with nothing sent, and the
        // constructor returns before touching the reader or the listeners.
        if(Adress == null){
            isCargaOk = false;
            return;
        }
        if(values == null){
            isCargaOk = false;
            return;
        }
        if(Adress.isEmpty()){
            isCargaOk = true;
            return;
        }
        if(values.isEmpty()){
            isCargaOk = true;
            return;
        }
        PanelPrincipal.DetenerLector();
        if(comunicador.isListenerAdd()) {
            listenerOld = comunicador.getListenerAdd();
            comunicador.deleteListenerRecepcion();
        }
        comunicador.addListenerRecepcion(new DatoRecividoListener());
        myDataExchanger = new Exchanger<>() ;
        hilo = new Thread(this);
        hilo.start();
        try {
            hilo.join();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        comunicador.deleteListenerRecepcion();
        comunicador.addListenerRecepcion(listenerOld);
        PanelPrincipal.IniciarLector();
    }
    public boolean getIsCargaOk(){
        return isCargaOk;
            }
    @Override
    public void run() {
        // Addresses beyond the end of the values list are skipped: with addresses [10, 11] and
        // values [5], only address 10 is written, and the result is true if the data received back
        // is "5".
        for (int i = 0; i < direcciones.size(); i++) {
            if(valores.size() > i) {
                comunicador.escribir(direcciones.get(i), valores.get(i), confInstr.getIdInstrument());
                try {
                    // Blocks until onFinish trades in the latest received data, while the listener
                    // side gets the empty string. A mismatch ends the loop with false, and an
                    // interrupt just moves on to the next address.
                    String tmp= myDataExchanger.exchange("");
                    if(! tmp.equals(valores.get(i))) {
                        isCargaOk = false;
                        return;
                    }
                } catch (InterruptedException e) {

                }
            }
        }
        isCargaOk = true;
    }
}
