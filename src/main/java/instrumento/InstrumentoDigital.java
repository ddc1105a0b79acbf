/*
 * A JavaFX panel for one digital instrument, stacking a title row with its unit, two seven-segment
 * displays, four round LEDs and a row of buttons. Callers push values into the displays and a
 * state string per LED through setters, and read them back through getters, most of which lock on
 * the instance. The constructor builds every node and then runs setPotPeriodLeds for each LED, so
 * all four stored LED strings start as "0". A blinking red message can be added to the title row
 * and removed, and disable/enable switch the border colour, with disable also blanking the
 * displays and LEDs.
 */
package instrumento;

import beldaLor.Display;
import beldaLor.Led;
import beldaLor.LedBuilder;
import beldaLor.SevenSegment;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.CacheHint;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.effect.BlurType;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.util.Duration;

public class InstrumentoDigital extends VBox{
   
    /**
     * The declaration order is the index used in leds: CONTROL 0, ALARMA1 1, ALARMA2 2, ALARMA3 3,
     * as the switches in setLeds, getPotes and setPotPeriodLeds map it.
     */
    public static enum LedName{CONTROL,ALARMA1,ALARMA2,ALARMA3};
    private HBox panelLeds;
    private HBox panelButton;
    private HBox panelPrg;
    /**
     * Index 0 is the green control LED and indexes 1 to 3 are the red alarm LEDs, in the same
     * order as LedName.
     */
    private Led leds[];
    private Display disSup;
    private Display disInf;
    private Button bConfig;
    private Button bgafic;
    private Button bhist;
    /**
     * True while a message Text sits as the second child of tituloBox and timeline is running;
     * addMensaje and removeMensaje both branch on it.
     */
    private boolean isMsj = false;
    /**
     * The last string given to setLeds for each LED: "1000" on, "0" off, any other integer
     * blinking. getPotes returns these values.
     */
    private String potCtrl;
    private String potA1;
    private String potA2;
    private String potA3;
    /**
     * One DropShadow instance is set on the title, the program label and the whole panel.
     */
    private DropShadow efecto = new DropShadow(BlurType.TWO_PASS_BOX, Color.DARKGRAY, 10, 0.5, 4, 3);
    public LedName nleds;
    private Text title;
    private Text prgActual;
    private String titulo;
    private HBox tituloBox;
    private Timeline timeline;
    /**
     * Shown in panelPrg only when the panel was built in programmer mode.
     */
    private int nroProgEjecute;
    private boolean isProg;
    /**
     * When isProgramador is true, panelPrg is placed inside panelButton after the three buttons.
     * Otherwise it is built but never added to the scene and is reachable only through
     * getPanelPrg.
     */
    public InstrumentoDigital(String _titulo, String unidad, boolean isProgramador ){
        super();
        titulo = _titulo;
        title = new Text("  " + titulo + "  " + "[" + unidad + "]");
        title.setTextOrigin(VPos.CENTER);
        title.setFont(Font.font("Open Sans", FontWeight.NORMAL, 14));
        title.setEffect(efecto);
        bConfig = new Button("Config");
        bgafic = new Button("Grafico");
        bhist = new Button("Historico");
        tituloBox = new HBox();
        tituloBox.getChildren().add(title);   
        nroProgEjecute = 0;
        isProg = isProgramador;
        leds = new Led[4];
        leds[0] = LedBuilder.create()
        .ledType(Led.LedType.ROUND)
        .ledColor(Color.GREEN)
        .prefWidth(25.0)
        .prefHeight(25.0)
         .build();
        leds[1] = LedBuilder.create()
        .ledType(Led.LedType.ROUND)
        .ledColor(Color.RED)
        .prefWidth(25.0)
        .prefHeight(25.0)
        .build();
        leds[2] = LedBuilder.create()
        .ledType(Led.LedType.ROUND)
        .ledColor(Color.RED)
        .prefWidth(25.0)
        .prefHeight(25.0)
        .build();
        leds[3] = LedBuilder.create()
        .ledType(Led.LedType.ROUND)
        .ledColor(Color.RED)
        .prefWidth(25.0)
        .prefHeight(25.0)
        .build();
        
        panelLeds = new HBox();
        panelLeds.setPadding(new Insets(15, 15, 15, 15));
        panelLeds.setBackground(new Background(new BackgroundFill(Color.BLACK,CornerRadii.EMPTY,Insets.EMPTY)));    
        panelLeds.setSpacing(10);
        panelLeds.setAlignment(Pos.CENTER);
        panelLeds.setFillHeight(false);
        panelLeds.setCache(true);
        panelLeds.setCacheShape(true);
        panelLeds.setCacheHint(CacheHint.SPEED);
        panelLeds.getChildren().addAll(leds[0],leds[1],leds[2],leds[3]);
        
        panelButton = new HBox();
        panelButton.setPadding(new Insets(2, 2, 2, 2));
        panelButton.setBackground(new Background(new BackgroundFill(Color.GREY,CornerRadii.EMPTY,Insets.EMPTY)));    
        panelButton.setSpacing(5);
        panelButton.setAlignment(Pos.CENTER_RIGHT);
        panelButton.setFillHeight(false);
        panelButton.setBorder(new Border(new BorderStroke(Color.DARKGREY,  BorderStrokeStyle.SOLID,
        CornerRadii.EMPTY,new BorderWidths(1))));
        panelButton.getChildren().addAll(bhist,bgafic,bConfig);
        
        panelPrg = new HBox();
        panelPrg.setPadding(new Insets(2, 2, 2, 2));
        panelPrg.setBackground(new Background(new BackgroundFill(Color.GAINSBORO,CornerRadii.EMPTY,Insets.EMPTY)));    
        panelPrg.setSpacing(5);
        panelPrg.setAlignment(Pos.CENTER_RIGHT);
        panelPrg.setFillHeight(false);
        panelPrg.setBorder(new Border(new BorderStroke(Color.DARKGREY,  BorderStrokeStyle.SOLID,
        CornerRadii.EMPTY,new BorderWidths(1))));
        prgActual = new Text("Programa: " + nroProgEjecute);
        prgActual.setTextOrigin(VPos.CENTER);
        prgActual.setTextAlignment(TextAlignment.CENTER);
        prgActual.setFont(Font.font("Open Sans", FontWeight.NORMAL, 14));
        prgActual.setFill(Color.RED);
        prgActual.setEffect(efecto);
        
        panelPrg.getChildren().addAll(prgActual);
        
        
        disSup = new Display(5,60,30, SevenSegment.SegmentStyle.GREEN);
        disInf = new Display(5,45,25, SevenSegment.SegmentStyle.RED);
        
        setBorder(new Border(new BorderStroke(Color.DARKGREEN,  BorderStrokeStyle.SOLID,
CornerRadii.EMPTY,new BorderWidths(3))));
        if (isProg == true)
            panelButton.getChildren().add(panelPrg);
       
        // The children are stacked top to bottom in this order: title row, upper display, lower
        // display, LEDs, buttons.
        getChildren().addAll(tituloBox,disSup,disInf,panelLeds,panelButton);
        
        // Each LED gets period index 3 and state "0", so it starts off. This also fills the four
        // state fields, so getPotes does not return null before the first external setLeds.
        setPotPeriodLeds("3","0",LedName.CONTROL);
        setPotPeriodLeds("3","0",LedName.ALARMA1);
        setPotPeriodLeds("3","0",LedName.ALARMA2);
        setPotPeriodLeds("3","0",LedName.ALARMA3);
        this.setEffect(efecto);        
}
    /**
     * The number is always stored, but the label only changes in programmer mode.
     */
    public void setProgEjecute(int nro){
             nroProgEjecute = nro;
           if (isProg == true)prgActual.setText("Programa: " + nroProgEjecute);
    }
    public HBox getPanelPrg(){
        return panelPrg;
    }
    public int getNroProgEjecute(){
                  return nroProgEjecute;

    }
    public Display getDisInf(){
        return disInf;
    }
    public Display getDisSup(){
        return disSup;
    }
    
    /**
     * The first call appends a red Text after the title and starts an endless Timeline that hides
     * it at 0.5 s and shows it at 1.0 s, a one-second blink cycle. While a message is already
     * shown, later calls only replace its text when it differs, and they rely on the message being
     * child 1.
     */
    public void addMensaje(String msj){
        if (isMsj == false){
            isMsj = true;
            Text lt = new Text(msj);
            lt.setFill(Color.RED);
            tituloBox.getChildren().add(lt);
            timeline = new Timeline(              
              new KeyFrame(Duration.seconds(0.5), evt -> lt.setVisible(false)),
              new KeyFrame(Duration.seconds(1.0), evt -> lt.setVisible(true))
                );
                timeline.setCycleCount(Animation.INDEFINITE);
                timeline.play();

        }else if (((Text)tituloBox.getChildren().get(1)).getText().equals(msj) == false){
            ((Text)tituloBox.getChildren().get(1)).setText(msj);
        }
    }
    /**
     * Does nothing when no message is shown. Otherwise it stops the blink timeline and rebuilds
     * the row with only the title.
     */
    public void removeMensaje(){
        if (isMsj == true){
            timeline.stop();
            isMsj = false;
            tituloBox.getChildren().clear();
            tituloBox.getChildren().add(title);
        }
        
    }
    public void setActionBottonConfig(EventHandler<ActionEvent> e){
          bConfig.setOnAction(e);
    }
    public void setActionBottonGrafic(EventHandler<ActionEvent> e){
                 bgafic.setOnAction(e);
    }
    public void setActionBottonHistorico(EventHandler<ActionEvent> e){
                 bhist.setOnAction(e);
    }
    /**
     * The same decimal count is applied to both displays under one lock, so the pair cannot be
     * seen half-updated by the other synchronized accessors.
     */
    public void setDecimales(int d){
        synchronized(this){
            disSup.setDecimales(d);
            disInf.setDecimales(d);
        }  
    }
    /**
     * A null value is ignored and the upper display keeps its current value.
     */
    public void setValueDisSup(String value){
        if (value == null)
            return;
        synchronized(this){
            disSup.setValue(value);
        }
    }
    /**
     * A null value is ignored and the lower display keeps its current value.
     */
    public void setValueDisInf(String value){
        if (value == null)
            return;
        synchronized(this){
            disInf.setValue(value);
        }

    }
    /**
     * The read takes the same lock as the setters, so it does not interleave with setValue or
     * setDecimales.
     */
    public String getValueDisSup(){
        String value;
        synchronized(this){
            value = disSup.getValue();
        }
        return value;
    }
    public String getValueDisInf(){
        String value;
        synchronized(this){
            value = disInf.getValue();
        }
        return value; 
    }
    /** 
     * Configura el estado de un led y guarda el valor recibido.
     * "1000" lo enciende, "0" lo apaga y cualquier otro valor numérico lo hace titilar
     * usando ese valor como proporción de encendido.
     * @param pot
     * @param nameled 
     */
    public void setLeds( String pot,LedName nameled){
        // The switch picks the LED index and stores pot in the matching field before the LED is
        // changed.
        int nled = 0;
        synchronized(this){
            switch (nameled){
                case CONTROL:
                    nled = 0; 
                    potCtrl = pot;
                    break;
                case ALARMA1:
                    nled = 1;
                    potA1 = pot;
                    break;
                case ALARMA2:
                    nled = 2;
                    potA2 = pot;
                    break;
                case ALARMA3:
                    nled = 3;
                    potA3 = pot;
                    break;
            }
             // The matches are exact string compares. A null pot throws NullPointerException here,
             // and a string such as " 1000" falls through to parseInt.
             if (pot.equals("1000")== true)     {
                              leds[nled].stopTimeBlinking();
                              leds[nled].setOn(true);
                }else{
                if (pot.equals("0")==true) {
                    leds[nled].stopTimeBlinking();
                      leds[nled].setOn(false);
                }else{
                      // For example, "500" sets a blinking proportion of 500 and then turns
                      // blinking on. A non-integer string makes parseInt throw
                      // NumberFormatException after the state field has already been overwritten.
                      leds[nled].setPorcentBlinking(Integer.parseInt( pot));
                      leds[nled].setBlinking(true);
                }
            }
        } 
    }
    public String getPotes(LedName nameled){
        // The "0" is replaced by the switch for every LedName, so the result is whatever was last
        // stored for that LED.
        String val = "0";
        synchronized(this){
            switch (nameled){
                case CONTROL:
                    val = potCtrl;
                    break;
                case ALARMA1:
                    val = potA1;
                    break;
                case ALARMA2:
                    val = potA2;
                    break;
                case ALARMA3:
                    val = potA3;
                    break;
            }
        }
        return val;
    }
    /**
     * Configura los 4 led con el mismo periodo
     * @param per índice (0 a 9) del periodo de parpadeo
     */
    public void setPeriodoAllLeds(String per){
        // Maps the index to a period with the same table as setPotPeriodLeds. For example, "4"
        // gives 2000000000L for all four LEDs, and "9" gives 5000000L, the smallest value in the
        // table.
        long periodo = 0;
        // An index outside 0 to 9 leaves every LED unchanged, and a non-numeric string throws
        // NumberFormatException. The string is parsed up to three times, with the same result each
        // time.
        if ((Integer.parseInt(per) >= 0) && (Integer.parseInt(per) <= 9)){
              switch (Integer.parseInt(per)){
                  case 0: 
                      periodo = 100000000L;
                      break;
                   case 1: 
                      periodo = 200000000L;
                      break;
                   case 2: 
                      periodo = 500000000L;
                      break;
                   case 3: 
                      periodo = 1000000000L;
                      break;
                   case 4: 
                      periodo = 2000000000L;
                      break;
                   case 5: 
                      periodo = 5000000000L;
                      break;
                  case 6: 
                      periodo = 10000000000L;
                      break;
                  case 7: 
                      periodo = 20000000000L;
                      break;
                  case 8: 
                       periodo = 50000000000L;
                      break;
                  case 9: 
                       periodo = 5000000L;
                      break;
              }
              for (int i = 0; i <leds.length;i++){
                  leds[i].setPeriodoBlinking(periodo);
              }
        }
    }
    /**
     * Sets the period of one LED and then hands pot to setLeds. Only the setLeds part runs under
     * the instance lock.
     */
    public void setPotPeriodLeds(String per, String pot, LedName nameled){
      long periodo = 0;
      int nled = 0;
        switch (nameled){
                case CONTROL:
                    nled = 0; 
                    break;
                case ALARMA1:
                    nled = 1;
                    break;
                case ALARMA2:
                    nled = 2;
                    break;
                case ALARMA3:
                    nled = 3;
                    break;
            }
      // When per is outside 0 to 9, neither the period nor pot is applied, so the stored state
      // string also stays as it was.
      if ((Integer.parseInt(per) >= 0) && (Integer.parseInt(per) <= 9)){
              switch (Integer.parseInt(per)){
                  case 0: 
                      periodo = 100000000L;
                      break;
                   case 1: 
                      periodo = 200000000L;
                      break;
                   case 2: 
                      periodo = 500000000L;
                      break;
                   case 3: 
                      periodo = 1000000000L;
                      break;
                   case 4: 
                      periodo = 2000000000L;
                      break;
                   case 5: 
                      periodo = 5000000000L;
                      break;
                  case 6: 
                      periodo = 10000000000L;
                      break;
                  case 7: 
                      periodo = 20000000000L;
                      break;
                  case 8: 
                       periodo = 50000000000L;
                      break;
                  case 9: 
                       periodo = 5000000L;
                      break;
              }
              // The period is written before setLeds, so it is already in place when setLeds turns
              // blinking on or off.
              leds[nled].setPeriodoBlinking(periodo);
              setLeds( pot,nameled);
        }
       
    }
    /**
     * Draws a dark red border, blanks both displays and sets every LED to "0", which also
     * overwrites the four stored state strings with "0".
     */
    public void disableInstrument() {
        this.setBorder(new Border(new BorderStroke(Color.DARKRED,  BorderStrokeStyle.SOLID,
CornerRadii.EMPTY,new BorderWidths(3))));
        disSup.apagarDisplay();
        disInf.apagarDisplay();
        setLeds("0", InstrumentoDigital.LedName.CONTROL);
        setLeds("0",InstrumentoDigital.LedName.ALARMA1);
        setLeds("0",InstrumentoDigital.LedName.ALARMA2);
        setLeds("0",InstrumentoDigital.LedName.ALARMA3);
    }
    /**
     * Only restores the dark green border. The displays and LEDs stay as disable left them until
     * new values are set.
     */
    public void enableInstrument(){
        this.setBorder(new Border(new BorderStroke(Color.DARKGREEN,  BorderStrokeStyle.SOLID,
CornerRadii.EMPTY,new BorderWidths(3))));
    }
    /**
     * Rebuilds the title text from the stored titulo. The title node stays child 0 of tituloBox,
     * so this works while a message is shown.
     */
    public void setNewUnidad (String unidad){
        title.setText("  " + titulo + "  " + "[" + unidad + "]");
    }
    public String getTitulo(){
            return titulo;
    }

}
