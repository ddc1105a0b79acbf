package aplicacion;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.CacheHint;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Clase principal de la aplicacion DHSoft
 */
public class Aplicacion extends Application {
    private static Stage pStage;  //Esta variable permite obtener Stage(Ventana Principal) a otras clases
    @Override
    public void start(Stage primaryStage) throws Exception {
        // Restricts the HTTPS protocols this JVM offers to TLS 1.0 through 1.2. It is set first so
        // it is in place before any HTTPS connection is opened.
        System.setProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2");
        //Stage es el escenario principal de JavaFx que contendra a todos los componentes
        //Guardando la referencia del primary Stage
        pStage = primaryStage;
        //Establecer titulo al Stage
        primaryStage.setTitle("DHSoft5.4");
        
        primaryStage.setMaximized(true);
        //Establecer tamaños minimos
        primaryStage.setMinWidth(1000);
        primaryStage.setMinHeight(600);
        
        // The name has no URL scheme, so JavaFX loads the image as a resource from the classpath
        // root. The file name contains spaces.
        primaryStage.getIcons().add(new Image("Logo Dhacel 1.jpg"));
        
        //Cargar y crear la Raiz en este caso El Panel Principal
        PanelPrincipal pp= new PanelPrincipal(primaryStage);

        // establezco mi nodo como Cached
        pp.setCache(true);
        // sugiero a JavaFX que renderice el nodo como bitmap
        pp.setCacheShape(true);
        // indico que la prioridad sea la velocidad en el renderizado
        pp.setCacheHint(CacheHint.SPEED);

        pp.setStyle("-fx-background-color: linear-gradient(from 25% 25% to 100% 100%, #999999, #808080)");

        // This fill shows only where the root panel does not paint; the panel's own style above
        // sets a gradient.
        Scene scene = new Scene(pp   , Color.rgb(154,152,145));
        //Establecer Escena;
        primaryStage.setScene(scene);
        //Cerrar de la ventana por completo
        primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>()
        {
            @Override
            public void handle(WindowEvent t)
            {
               // Order matters: the panel closes first, then the FX toolkit stops, then the JVM
               // ends, so threads still running cannot keep the process alive.
               pp.close();
               Platform.exit();
                System.exit(0);
            }
        });
        // Mostrar Ventana
        primaryStage.show();
    }
    //Retornar el Stage de Javafx
    public static Stage getPrimaryStage()
    {
        // This is null until start() has run.
        return pStage;
    }

    public static void main(String[] args) {
        //Lanzando JavaFX
        launch(args);
    }
}
