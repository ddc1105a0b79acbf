package programador;

public class Etapa {
    String vel;
    String temp;
    String tiem;

    /**
     * Values are kept as entered text. One that is neither all digits (at least one; a
     * temperature may also carry a leading minus) nor contains a dot is stored as "-1", the
     * marker checkDatos rejects.
     */
    public Etapa(final String v,final String te,final String ti)
    {
        if(v.matches("\\d+")||v.contains(".")){vel=v;}else {vel="-1";}
        if(te.matches("-?\\d+")||te.contains(".")){temp=te;}else {temp="-1";}
        if(ti.matches("\\d+")||ti.contains(".")){tiem=ti;}else{tiem="-1";}
    }

    public String getVelocidad(){return vel;}
    public String getTemperatura(){return temp;}
    public String getTiempo(){return tiem;}

    /**
     * An empty array passes.
     */
    public static boolean checkDatos(Etapa[] d)
    {
        for(int i=0;i<d.length;i++)
        {
            if(d[i].getVelocidad().equals("-1")|| d[i].getTemperatura().equals("-1")||d[i].getTiempo().equals("-1"))
            {return false;}
        }
        return true;
    }
}
