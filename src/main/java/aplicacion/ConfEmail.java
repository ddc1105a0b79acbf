/*
 * Holds an email alert setting: address, password, enable flag, time and three parallel arrays
 * (mode, condition, value) with one entry per item, all stored as strings that default to "0". The
 * second constructor builds a copy resized to a new count.
 */
package aplicacion;

public class ConfEmail {
    public String pass;
    public String email;
    public String [] modo;
    public String [] condicion;
    public String [] valor;
    public String tiempo;
    public String enable;
    private int cantidad;
    public ConfEmail(int cant){
        cantidad = cant;
        modo = new String[cant];
        condicion= new String[cant];
        valor= new String[cant];
        for (int i = 0; i < cantidad; i++) {
            modo[i] = "0";
            condicion[i]= "0";
            valor[i]= "0";
        }
        enable = "0";
        tiempo = "0";
    }
    public ConfEmail(ConfEmail confInit, int cant){
        cantidad = cant;
        modo = new String[cant];
        condicion= new String[cant];
        valor= new String[cant];
        for (int i = 0; i < cantidad; i++) {
            // Entries are copied up to the smaller of the two counts and the rest are set to "0".
            // Copying 3 entries into 5 keeps indices 0 to 2 and fills 3 and 4, while copying into
            // 2 drops index 2.
            if(confInit.cantidad==0) {
                modo[i] = "0";
                condicion[i] = "0";
                valor[i] = "0";
            }else {
                if (i < confInit.cantidad) {
                    modo[i] = confInit.modo[i];
                    condicion[i] = confInit.condicion[i];
                    valor[i] = confInit.valor[i];
                } else {
                    modo[i] = "0";
                    condicion[i] = "0";
                    valor[i] = "0";
                }
            }
        }
        enable = confInit.enable;
        tiempo = confInit.tiempo;
        pass = confInit.pass;
        email = confInit.email;
    }
    /**
     * Only the count and the email are compared, so a change in the arrays, password, enable flag
     * or time alone returns false.
     */
    public boolean isConfChange(ConfEmail confInit){
        if(confInit.cantidad != cantidad )
            return true;

        if(! confInit.email.equals(email) )
            return true;
        return false;
    }
    public int getCantidad(){return cantidad;}
}
