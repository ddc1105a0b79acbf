/*
 * Shows a console in a text area. The constructor redirects System.out into a CustomOutputStream
 * bound to the area. Each Enter key starts a new thread running the Read object, which was given
 * the area and the writer passed in at construction or later through setOut. flush waits for its
 * previous Impresor thread before starting one with the text drained from the stream.
 * restaurarSystemOut puts back the stream saved at construction.
 */
package aplicacion;

import java.io.PrintStream;
import java.io.PrintWriter;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;

public class CapturadorSTDInOut extends VBox{
    private CustomOutputStream baos;
    private PrintStream ps;
    private PrintStream old;
    private Thread hiloEsc;
    private TextArea termOutput = new TextArea();
    private Read read;
    public  CapturadorSTDInOut(double maxHeight, PrintWriter o){
        termOutput.setTooltip(new Tooltip("Consola"));

        read = new Read(termOutput, o);

        termOutput.setStyle("-fx-text-fill: black; -fx-font-size: 14;");
        termOutput.setMaxHeight(maxHeight);

        termOutput.setOnKeyPressed(new EventHandler<KeyEvent>() {
            // True at construction and again after each Enter, so the ">> " prompt is appended
            // once at the first key of each input line.
            private boolean fist = true;
            @Override
            public void handle(KeyEvent ke) {
                if(fist){
                    fist = false;
                    termOutput.appendText(">> ");
                }
                if (ke.getCode().equals(KeyCode.ENTER)) {

                    fist = true;
                    new Thread(read).start();
                }
            }
        });
        baos = new CustomOutputStream(termOutput);
        ps = new PrintStream(baos);
        // The current stream is saved before the redirect so restaurarSystemOut can put it back;
        // until then every System.out print in the process is written into this area.
        old = System.out;
        System.setOut(ps);

        setPadding(new Insets(5,5,5,5));
        getChildren().addAll(
                termOutput
        );

    }
    public void setOut(PrintWriter o){
        read.setOut(o);
    }
    public void flush(){
        if(hiloEsc != null)
            try {
                hiloEsc.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        hiloEsc = new Thread(new Impresor(baos.getMsj(),termOutput));
        hiloEsc.start();
    }
    public void restaurarSystemOut(){
        System.out.flush();
        System.setOut(old);
    }
}
