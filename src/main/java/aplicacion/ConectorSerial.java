/*
 * Wraps a Terminal_V01 for the rest of the application: it opens and closes ports, searches for
 * instruments and sends read and write commands whose address and value integers are turned into
 * byte pairs by the terminal. Received text reaches the inner receptor, which keeps the last
 * string and fires the reception event set through setEventoRecepcion, so listeners on that event
 * read the data with getUltimoDato. Connection attempts either block and report through an alert,
 * or run on their own thread and fire the connection event when done. The search, read and write
 * methods are synchronized, so callers on different threads reach the terminal one at a time.
 */
package aplicacion;

import comun.ChangeEventListener;
import comun.EventosControl;

import instrumento.Direcciones;

import javafx.scene.control.Alert;

import jalreVio.ChekDhacelConect;
import jalreVio.RecepcionListener;
import jalreVio.Terminal_V01;

public class ConectorSerial {
    /**
     * Registered with the terminal by both constructors; only the string callback does anything,
     * byte arrays are ignored.
     */
    class receptor implements RecepcionListener{
        private String lastDato = null;
        @Override
        public void datoRecepcionListener(String d){
            // The string is stored before the event fires, so listeners that call getUltimoDato
            // during the event see this value.
            lastDato = d;
            if(eventoDeRecepcion!=null)
                eventoDeRecepcion.setEvento();
        }
        @Override
        public void datoRecepcionListener(byte[] d){
        }
        public String getLastDato(){return lastDato;}
    }
    private Terminal_V01 terminal;
    private String currentPort = null;
    /**
     * Stays null until setEventoRecepcion is called; until then adding or deleting reception
     * listeners does nothing.
     */
    private EventosControl<?> eventoDeRecepcion = null;
    private EventosControl<ConectorSerial> eventoDeConexion = null;
    private receptor captura;
    private ChangeEventListener listenerChange = null;
    private boolean isConectado = false;
    /**
     * A single alert is reused, and conectarse checks isShowing before showing it, so repeated
     * failures don't open more windows.
     */
    private Alert alert = new Alert(Alert.AlertType.INFORMATION);
    public ConectorSerial(int protocolo){
        alert.setTitle("Informacion");
        alert.setHeaderText(null);
        eventoDeConexion = new EventosControl<>(this,"Conexion");
        captura = new receptor();
        terminal = new Terminal_V01(protocolo);
        terminal.addListener(captura);
    }
    public ConectorSerial(){
        alert.setTitle("Informacion");
        alert.setHeaderText(null);
        eventoDeConexion = new EventosControl<>(this,"Conexion");
        captura = new receptor();
        terminal = new Terminal_V01(0);
        terminal.addListener(captura);
    }
    public void addListenerConexion(ChangeEventListener<ConectorSerial> cl){
        if(eventoDeConexion != null){
            eventoDeConexion.addEventListener(cl);
        }
    }
    public void vaciarListenesDeConexion(){
        eventoDeConexion.vaciarEventListener();
    }
    public Terminal_V01 getTerminal(){
        return terminal;
    }
    public void setEventoRecepcion(EventosControl _eventoDeRecepcion){
        eventoDeRecepcion = _eventoDeRecepcion;
    }
    /**
     * Only the last added listener is tracked. The no-argument deleteListenerRecepcion() removes
     * only that one. A null listener, as put back when none was registered, only clears it.
     */
    public void addListenerRecepcion(ChangeEventListener cl){
        if(eventoDeRecepcion != null) {
            listenerChange = cl;
            if(cl != null)
                eventoDeRecepcion.addEventListener(cl);
        }
    }
    public void deleteListenerRecepcion(ChangeEventListener cl){
        if(eventoDeRecepcion != null) {
            listenerChange = null;
            eventoDeRecepcion.removeEventListener(cl);
        }
    }
    public void deleteListenerRecepcion(){
        if(eventoDeRecepcion != null && listenerChange != null) {
            eventoDeRecepcion.removeEventListener(listenerChange);
            listenerChange = null;
        }
    }
    public boolean isListenerAdd(){
        if( listenerChange != null)
            return true;
        return false;
    }
    public ChangeEventListener getListenerAdd(){return listenerChange;}
    /**
     * Returns at once with device id 1. The attempt runs on a new thread, and listeners added
     * through addListenerConexion are notified when it ends; they can then read getIsConectado.
     */
    public void conectarse2(String port){
        currentPort = port;
        terminal.setId((byte)1);
        Thread hiloconexion = new Thread(new Runnable() {
            @Override
            public void run() {
                isConectado = terminal.iniciarConexion(port);
                eventoDeConexion.setEvento();
            }
        });
        hiloconexion.start();
    }
    /**
     * Same as the one-argument form but with a chosen device id; the byte cast keeps only the low
     * 8 bits, so 300 becomes 44.
     */
    public void conectarse2(String port,int id){
        currentPort = port;
        terminal.setId((byte)id);
        Thread hiloconexion = new Thread(new Runnable() {
            @Override
            public void run() {
                isConectado = terminal.iniciarConexion(port);
                eventoDeConexion.setEvento();
            }
        });
        hiloconexion.start();
    }
    /**
     * Blocks until the terminal reports the result. On failure it shows the alert unless it is
     * already showing; on success it closes an alert left open by an earlier failure.
     */
    public boolean conectarse(String port) {
        currentPort = port;
        terminal.setId((byte)1);
        boolean r = terminal.iniciarConexion(port);
        isConectado = r;
        if(!r && !alert.isShowing() ){
            alert.setContentText( "No es posible conectarse al puerto " +port+
                    "\n intentelo nuevamente, si no es posible," +
                    "\nintente con 'Buscar Instrumento' o cambie el puerto manualmente");
            alert.show();
            isConectado = false;
        } else if(r && alert.isShowing()) {
            alert.close();
        }
        return  r;
    }
    /**
     * Same blocking attempt with a chosen id, but it shows no alert either way.
     */
    public boolean conectarse(String port,int id) {
        currentPort = port;
        terminal.setId((byte)id);
        boolean r = terminal.iniciarConexion(port);
        isConectado = r;
        return  r;
    }
    /**
     * Does nothing unless connected. When a port is set, it spins until the terminal's receiver
     * thread has ended and only then ends the communication.
     */
    public void desconectarse(){
        if(!isConectado)
            return;
        isConectado = false;
        if(currentPort != null) {
            currentPort = null;
            if(terminal.getHiloReceptor() != null)
                while (terminal.getHiloReceptor().isAlive());
            terminal.TerminarComunicacion();
        }
    }
    public boolean getIsConectado(){return  isConectado;}
    public String getCurrentPort(){
        return  currentPort;
    }
    public String getUltimoDato(){
        return captura.getLastDato();
    }
    public void terminarLast(){
        terminal.TerminarUltimaTx();
    }
    public String[] getPuertos(){
        return  terminal.getPuertos();
    }
    /**Esta funsion permite establecer el tiempo maximo de espera para obtener una respuesta del instrumento
     * @param t el tiempo maximo de espera
     */
    public void setTimeOut(int t){
        terminal.getProtocoloClass().setTimeOut(t);
    }
    public void addListenerFinalBusqueda(ChangeEventListener<ChekDhacelConect> listener){
        terminal.addListenerFinalBusqueda(listener);
            }
    /**
     * All three branches start a new search using the ID parameter address from Direcciones, and
     * Integer.parseInt throws if that address is not a number. The only difference is that a
     * search thread still alive is joined first, so this method does not start a search while the
     * previous one is running.
     */
    public  synchronized Thread buscar(){
        if(terminal.getHiloBuscador() != null){
            if(terminal.getHiloBuscador().isAlive()){
                try {
                    terminal.getHiloBuscador().join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                        Direcciones manejadorAdress = new Direcciones();
                        String adress = manejadorAdress.getAdress(Direcciones.Parametro.ID);
                        byte[] tmp = terminal.converIntToBytes(Integer.parseInt(adress));
                        return terminal.busquedaEquipos(tmp[0], tmp[1]);

            }else {
                Direcciones manejadorAdress = new Direcciones();
                String adress = manejadorAdress.getAdress(Direcciones.Parametro.ID);
                byte[] tmp = terminal.converIntToBytes(Integer.parseInt(adress));
                return terminal.busquedaEquipos(tmp[0], tmp[1]);
            }
        }else {
            Direcciones manejadorAdress = new Direcciones();
            String adress = manejadorAdress.getAdress(Direcciones.Parametro.ID);
            byte[] tmp = terminal.converIntToBytes(Integer.parseInt(adress));
            return terminal.busquedaEquipos(tmp[0], tmp[1]);
        }
    }
    /**
     * Blocks the caller until the current search thread ends; returns at once if no search was
     * started or it has already ended.
     */
    public void waitBusquedaFinish(){
        if(terminal.getHiloBuscador() != null){
            if(terminal.getHiloBuscador().isAlive()){
                try {
                    terminal.getHiloBuscador().join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Returns true only while a search thread is alive, and false before any search or after it
     * has ended.
     */
    public boolean isbusquedafinish(){
        if(terminal.getHiloBuscador() != null){
            if(terminal.getHiloBuscador().isAlive()){
                return true;
            }
        }
        return false;
    }
    public String[] getPuertosConEquipos(){
       return terminal.getPuertosConEquipos();
    }
    /**
     * Null or non-digit addresses are ignored, and because "\\d+" allows no sign, negative
     * addresses are ignored too. A digit string too long for an int still throws
     * NumberFormatException from parseInt.
     */
    public  synchronized void leer(String adress, int id) {
        if(adress == null)
            return;
        if(! adress.matches("\\d+"))
            return;
        terminal.setId((byte)id);
        byte[] tmp = terminal.converIntToBytes(Integer.parseInt(adress));
        terminal.leerDato(tmp[0], tmp[1]);
    }
    public  synchronized void leer(int adress, int id) {
        terminal.setId((byte)id);
        byte[] tmp = terminal.converIntToBytes(adress);
        terminal.leerDato(tmp[0], tmp[1]);
    }
    /**
     * Both strings must parse as ints, otherwise NumberFormatException is thrown after the id is
     * set but before anything is sent.
     */
    public  synchronized void escribir(String adress, String value, int id) {
        terminal.setId((byte)id);
        byte[] tmpDir = terminal.converIntToBytes(Integer.parseInt(adress));
        byte[] tmpVal = terminal.converIntToBytes(Integer.parseInt(value));
        terminal.escribirDato(tmpDir[0], tmpDir[1], tmpVal[0], tmpVal[1]);
    }
    public  synchronized void escribir(int adress,String value, int id) {
        terminal.setId((byte) id);
        byte[] tmpDir = terminal.converIntToBytes(adress);
        byte[] tmpVal = terminal.converIntToBytes(Integer.parseInt(value));
        terminal.escribirDato(tmpDir[0], tmpDir[1], tmpVal[0], tmpVal[1]);
    }
    public  synchronized void escribir(int adress,int value, int id) {
        terminal.setId((byte) id);
        byte[] tmpDir = terminal.converIntToBytes(adress);
        byte[] tmpVal = terminal.converIntToBytes(value);
        terminal.escribirDato(tmpDir[0], tmpDir[1], tmpVal[0], tmpVal[1]);
    }
}
