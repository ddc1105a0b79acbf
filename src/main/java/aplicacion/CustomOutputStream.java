/*
 * Collects the bytes written to it into a string buffer. For each byte it schedules a job on the
 * JavaFX thread that waits for the previous Impresor thread and then starts a new one with the
 * drained buffer and the text area.
 */
package aplicacion;

import java.io.OutputStream;

import javafx.application.Platform;
import javafx.scene.control.TextArea;

class CustomOutputStream extends OutputStream {
    private Thread hiloEsc;
    private String buffer = "";
    private TextArea textArea;
    
    public CustomOutputStream(TextArea ta) {
        this.textArea = ta;
    }
    /**
     * Synchronized with write, so no byte is lost between reading and emptying the buffer; later
     * jobs from the same burst can drain an empty string.
     */
    public synchronized String getMsj(){
        String r;
        r = buffer;
        buffer = "";
        return  r;
    }
    @Override
    public synchronized void write(int b)  {
        buffer = buffer.concat(String.valueOf((char)b));
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if(hiloEsc != null)
                    try {
                        hiloEsc.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                hiloEsc = new Thread(new Impresor(getMsj(),textArea));
                hiloEsc.start();

            }
        });
    }
}
