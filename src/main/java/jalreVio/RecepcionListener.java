/*
 * Callback for received data, delivered as text or raw bytes.
 */
package jalreVio;

public interface RecepcionListener 
{

    void datoRecepcionListener(String dato);

    void datoRecepcionListener(byte[] dato);
    
}
