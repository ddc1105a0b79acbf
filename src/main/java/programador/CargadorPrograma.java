/*
 * Sends a program of Etapa or Segmento entries to an instrument over ConectorSerial, one value at
 * a time, checking each against the value echoed back. Each constructor runs the whole transfer
 * synchronously: it calls PanelPrincipal.DetenerLector, swaps in DatoRecividoListener, starts a
 * worker running run() and joins it, then restores the listener and restarts the reader. Worker
 * and listener meet through an Exchanger: after each escribir the worker blocks in exchange until
 * onFinish hands over the last received text. Each value gets up to ten tries; the first value
 * that never echoes correctly ends the transfer with getIsCargaOk false.
 */
package programador;

import aplicacion.ConectorSerial;
import aplicacion.PanelPrincipal;

import comun.ChangeEventListener;
import comun.Event;

import instrumento.ConfigInstrument;

import java.util.concurrent.Exchanger;

public class CargadorPrograma implements Runnable{

    /**
     * Base of the stage-count targets, one per program, two apart.
     */
    private final int ETAPAS_P=0x4202;
    /**
     * Base of the stage parameters: 60 per program and 6 per stage, with velocity, temperature and
     * time at +0, +2 and +4.
     */
    private final int PARAM_P=0x423e;
    /**
     * Base of the segment block, 0x100 per program, laid out by setValSegmento.
     */
    private final int DIR_INI_P=0x4200;
    /**
     * Listener present before the transfer, re-added afterwards; stays null when there was none.
     */
    private ChangeEventListener listenerOld=null;
    private ConectorSerial comunicador;
    private ConfigInstrument confInstr;
    private Thread hilo;
    /**
     * Created per transfer. The worker and DatoRecividoListener both call exchange, so each side
     * waits for the other.
     */
    private Exchanger<String> myDataExchanger;
    private Etapa[] datoACargar;
    private Segmento[] datoACargarP;
    private String nroPrograma;
    /**
     * Set true only at the very end of run(), after every write echoed back.
     */
    private boolean isCargaOk;

    /**
     * The caller is blocked until the worker finishes, because of join. A null array or a program
     * number with a non-digit character returns before the reader or the listener is touched.
     */
    public CargadorPrograma(ConectorSerial com, ConfigInstrument conf, Etapa[] datos, String nroProg)
    {
        comunicador=com;
        confInstr=conf;
        datoACargar=datos;
        nroPrograma=nroProg;
        isCargaOk=false;

        if(datos==null)
        {
            isCargaOk=false;
            return;
        }
        if(!nroPrograma.matches("\\d*"))
        {
            isCargaOk=false;
            return;
        }

        // Paired with IniciarLector after the listener is restored, so the reader is off for the
        // whole transfer.
        PanelPrincipal.DetenerLector();
        if(comunicador.isListenerAdd()){
            listenerOld=comunicador.getListenerAdd();
            comunicador.deleteListenerRecepcion();
        }
        // The echo listener takes the place of the current one, if any. After the transfer the
        // previous listener, if there was one, is put back, whatever the outcome.
        comunicador.addListenerRecepcion(new DatoRecividoListener());
        myDataExchanger=new Exchanger<>();
        hilo=new Thread(this);
        hilo.start();
        try {
            hilo.join();
        }catch (InterruptedException e){e.printStackTrace();}
        comunicador.deleteListenerRecepcion();
        comunicador.addListenerRecepcion(listenerOld);
        PanelPrincipal.IniciarLector();
    }

    /**
     * Same sequence as the Etapa constructor. run() takes the Segmento path when the instrument's
     * programmer type is not "VF".
     */
    public CargadorPrograma(ConectorSerial com, ConfigInstrument conf, Segmento[] datos, String nroProg){
        comunicador=com;
        confInstr=conf;
        datoACargarP=datos;
        nroPrograma=nroProg;
        isCargaOk=false;

        if(datos==null)
        {
            isCargaOk=false;
            return;
        }
        if(!nroPrograma.matches("\\d*"))
        {
            isCargaOk=false;
            return;
        }

        PanelPrincipal.DetenerLector();
        if(comunicador.isListenerAdd()){
            listenerOld=comunicador.getListenerAdd();
            comunicador.deleteListenerRecepcion();
        }
        comunicador.addListenerRecepcion(new DatoRecividoListener());
        myDataExchanger=new Exchanger<>();
        hilo=new Thread(this);
        hilo.start();
        try {
            hilo.join();
        }catch (InterruptedException e){e.printStackTrace();}
        comunicador.deleteListenerRecepcion();
        comunicador.addListenerRecepcion(listenerOld);
        PanelPrincipal.IniciarLector();
    }

    /**
     * onEvento keeps the newest text from getUltimoDato, and onFinish hands it to the worker,
     * blocking until the worker is waiting in its own exchange.
     */
    class DatoRecividoListener implements ChangeEventListener<CargadorPrograma>{

        private String DatoActual;

        @Override
        public void onEvento(Event<CargadorPrograma> ev) {
            DatoActual=comunicador.getUltimoDato();
        }

        @Override
        public void onFinish(Event<CargadorPrograma> ev) {
            try {
                myDataExchanger.exchange(DatoActual);
            }catch (InterruptedException e){e.printStackTrace();}
        }
    }

    /**
     * Target is DIR_INI_P + 0x100*(nProg-1) + segment offset + 2*index. The salto/correcion pair
     * gives offset 0 for segment 0 and 10*nSeg-2 from segment 1 on: 8, 18, 28 (27+1), 38 (36+2).
     * So program 1, segment 3, index 2 is 0x4200+28+4 = 0x4220. Indices 0 to 4 give five words per
     * segment.
     */
    private int setValSegmento(int nProg,int nSeg,int index,int val){
        int correcion,salto;correcion=0;
        if(nSeg==1)
        {
            salto=8;
        }
        else
        {
            salto=9;
        }
        if(nSeg>2){correcion=nSeg-2;}
        comunicador.escribir((DIR_INI_P+((nProg-1)*0x100)+(salto*nSeg)+(index*2))+correcion,val,confInstr.getIdInstrument());
        return val;
    }

    /**
     * Program 3 writes to 0x4202+4 = 0x4206. It returns val so that the caller can compare the
     * echo with what was sent.
     */
    private int setValEtapa(int nProg,int val){
        comunicador.escribir(ETAPAS_P+(2*(nProg-1)),val,confInstr.getIdInstrument());
        return val;
    }

    /**
     * Program 2, stage index 1 gives 0x423e+60+6 = 0x4280. The same stage's temperature and time
     * follow at 0x4282 and 0x4284.
     */
    private int setValVel(int nProg,int xEtapas,int val){
        comunicador.escribir(PARAM_P+(60*(nProg-1))+(6*xEtapas),val,confInstr.getIdInstrument());
        return val;
    }

    private int setValTemp(int nProg,int xEtapas,int val){
        comunicador.escribir(PARAM_P+(60*(nProg-1))+(6*xEtapas)+2,val,confInstr.getIdInstrument());
        return val;
    }

    private int setValTiem(int nProg,int xEtapas,int val){
        comunicador.escribir(PARAM_P+(60*(nProg-1))+(6*xEtapas)+4,val,confInstr.getIdInstrument());
        return val;
    }

    public boolean getIsCargaOk(){return isCargaOk;}

    /**
     * Every check follows one pattern: write, wait in exchange, and accept only a digit string
     * whose int value equals what was written, retrying up to 10 times. A caught
     * InterruptedException counts as a failed try. exchange has no timeout, so each write needs an
     * onFinish from the listener before the worker moves on.
     */
    @Override
    public void run() {
        boolean isok=false;int intentos=0;
        if(confInstr.getProgamador().equals("VF")){
            int resp;
            do{
                // The stage count goes first, then velocity, temperature and time for each stage
                // in that order.
                resp=setValEtapa(Integer.parseInt(nroPrograma),datoACargar.length);
                try {
                    String tmp=myDataExchanger.exchange("");
                    if(tmp.matches("\\d+")){
                        if(Integer.parseInt(tmp)==resp){
                            isok=true;
                        }
                    }
                }catch (InterruptedException e){}
                intentos++;
            }while (!isok&&intentos<10);
            if(!isok){
                return;
            }

            double valor = 0;
            for(int i=0;i<datoACargar.length;i++){
                String tmpVal=datoACargar[i].getVelocidad();
                if(tmpVal.contains(".")){
                    // A velocity with a dot is multiplied by ten, then cut by the int cast: "12.5"
                    // is sent as 125, and "12.55" also as 125.
                    valor=Double.parseDouble(tmpVal)*10;
                }else {
                    valor=Double.parseDouble(tmpVal);
                }
                isok=false;intentos=0; do {

                    resp=setValVel(Integer.parseInt(nroPrograma),i,(int)valor);
                    try {
                        String tmp=myDataExchanger.exchange("");
                        if(tmp.matches("\\d+")){
                            if(Integer.parseInt(tmp)==resp){
                                isok=true;
                            }
                        }
                    }catch (InterruptedException e){}
                    intentos++;
                }while (!isok&&intentos<10);
                if(!isok){
                    return;
                }
                tmpVal=datoACargar[i].getTemperatura();
                if(tmpVal.contains(".")){
                    String[] dec=tmpVal.split("\\.");
                    // Scaled by ten per decimal digit, so "12.5" is sent as 125 and "12.55" as
                    // 1255.
                    valor=Math.round(Double.parseDouble(tmpVal)*Math.pow(10,dec[1].length()));
                }else {
                    valor=Double.parseDouble(tmpVal);
                }
                isok=false;intentos=0; do {

                    resp=setValTemp(Integer.parseInt(nroPrograma),i,(int)valor);
                    try {
                        String tmp=myDataExchanger.exchange("");
                        // Temperatures may echo back negative, so a leading minus followed by
                        // digits also counts.
                        if(tmp.matches("\\d+")||tmp.startsWith("-")&&tmp.substring(1,tmp.length()).matches("\\d+")){
                            if(Integer.parseInt(tmp)==resp){
                                isok=true;
                            }
                        }
                    }catch (InterruptedException e){}
                    intentos++;
                }while (!isok&&intentos<10);
                if(!isok){
                    return;
                }
                // The int cast sends whole units: "7.9" goes as 7.
                tmpVal=datoACargar[i].getTiempo();valor=Double.parseDouble(tmpVal);
                isok=false;intentos=0; do {

                    resp=setValTiem(Integer.parseInt(nroPrograma),i,(int)valor);
                    try {
                        String tmp=myDataExchanger.exchange("");
                        if(tmp.matches("\\d+")){
                            if(Integer.parseInt(tmp)==resp){
                                isok=true;
                            }
                        }
                    }catch (InterruptedException e){}
                    intentos++;
                }while (!isok&&intentos<10);
                if(!isok){
                    return;
                }

            }

            // Reached only when every stage passed all three checks.
            isCargaOk=true;
        }else {
            int resp;

            isok = false;intentos = 0;

            do {
                // Before any segment, the fixed value 1028 goes to index 0 of segment 0, the first
                // word of the program block.
                resp = setValSegmento(Integer.parseInt(nroPrograma), 0, 0, 1028);
                try {
                    String tmp = myDataExchanger.exchange("");
                    if (tmp.matches("\\d+")) {
                        if (Integer.parseInt(tmp) == resp) {
                            isok = true;
                        }
                    }
                } catch (InterruptedException e) {
                }
                intentos++;
            } while (!isok && intentos < 10);
            if (!isok) {
                return;
            }

            isok = false;
            intentos = 0;

            for (int i = 0; i < datoACargarP.length; i++) {

                // condicion de emergencia en el byte alto, tipo de tolerancia en el bajo
                int tmpcett = datoACargarP[i].getCondEmerg();
                // Example: condicion 1 and tipo 2 give 256+2 = 258, and the echo must be 258.
                tmpcett = (tmpcett << 8) + datoACargarP[i].getTipoTol();

                isok = false;intentos = 0;

                do {
                    // Entry i is written as segment i+1 for type, packed pair, time and tolerance,
                    // at indices 0, 1, 3 and 4.
                    resp = setValSegmento(Integer.parseInt(nroPrograma), i + 1, 0, datoACargarP[i].getTipoSegmento());
                    try {
                        String tmp = myDataExchanger.exchange("");
                        if (tmp.matches("\\d+")) {
                            if (Integer.parseInt(tmp) == resp) {
                                isok = true;
                            }
                        }
                    } catch (InterruptedException e) {
                    }
                    intentos++;
                } while (!isok && intentos < 10);
                if (!isok) {
                    return;
                }

                isok = false;intentos = 0;

                do {
                    resp = setValSegmento(Integer.parseInt(nroPrograma), i + 1, 1, tmpcett);
                    try {
                        String tmp = myDataExchanger.exchange("");
                        if (tmp.matches("\\d+")) {
                            if (Integer.parseInt(tmp) == resp) {
                                isok = true;
                            }
                        }
                    } catch (InterruptedException e) {
                    }
                    intentos++;
                } while (!isok && intentos < 10);
                if (!isok) {
                    return;
                }

                isok = false;intentos = 0;

                do {
                    // Both branches give offset 10*i+2. For i=0, segment 0 index 1 is 0+2; for
                    // i=2, segment 2 index 2 is 18+4 = 22. So the final temperature of entry i
                    // lands in segment i, one block below the rest of that entry.
                    if (i == 0) {
                        resp = setValSegmento(Integer.parseInt(nroPrograma), i, 1, datoACargarP[i].getTempFinal());
                    } else {
                        resp = setValSegmento(Integer.parseInt(nroPrograma), i, 2, datoACargarP[i].getTempFinal());
                    }
                    try {
                        String tmp = myDataExchanger.exchange("");
                        if (tmp.matches("\\d+") || tmp.startsWith("-") && tmp.substring(1, tmp.length()).matches("\\d+")) {
                            if (Integer.parseInt(tmp) == resp) {
                                isok = true;
                            }
                        }
                    } catch (InterruptedException e) {
                    }
                    intentos++;
                } while (!isok && intentos < 10);
                if (!isok) {
                    return;
                }

                isok = false;intentos = 0;

                do {
                    resp = setValSegmento(Integer.parseInt(nroPrograma), i + 1, 3, datoACargarP[i].getTiempo());
                    try {
                        String tmp = myDataExchanger.exchange("");
                        if (tmp.matches("\\d+")) {
                            if (Integer.parseInt(tmp) == resp) {
                                isok = true;
                            }
                        }
                    } catch (InterruptedException e) {
                    }
                    intentos++;
                } while (!isok && intentos < 10);
                if (!isok) {
                    return;
                }

                isok = false;intentos = 0;

                int tol = datoACargarP[i].getTolerancia();
                do {
                    // Only the magnitude is sent, so a tolerance of -5 goes as 5.
                    resp = setValSegmento(Integer.parseInt(nroPrograma), i + 1, 4, Math.abs(tol));
                    try {
                        String tmp = myDataExchanger.exchange("");
                        if (tmp.matches("\\d+") || tmp.startsWith("-") && tmp.substring(1, tmp.length()).matches("\\d+")) {
                            if (Integer.parseInt(tmp) == resp) {
                                isok = true;
                            }
                        }
                    } catch (InterruptedException e) {
                    }
                    intentos++;
                } while (!isok && intentos < 10);
                if (!isok) {
                    return;
                }
            }

            // Clears all five words of each later segment up to 23. With 5 entries, segments 6 to
            // 23 get 18*5 = 90 zero writes; with 23 or more entries, nothing is cleared.
            for (int i = datoACargarP.length; i < 23; i++) {
                for (int j = 0; j < 5; j++) {

                    isok = false;intentos = 0;

                    do {
                        resp = setValSegmento(Integer.parseInt(nroPrograma), i + 1, j, 0);
                        try {
                            String tmp = myDataExchanger.exchange("");
                            if (tmp.matches("\\d+")) {
                                if (Integer.parseInt(tmp) == resp) {
                                    isok = true;
                                }
                            }
                        } catch (InterruptedException e) {
                        }
                        intentos++;
                    } while (!isok && intentos < 10);
                    if (!isok) {
                        return;
                    }
                }
            }
            // Set only when every segment and every padding zero was confirmed.
            isCargaOk=true;
        }
    }

}
