/*
 * Holds one segment's six values, set once by the constructor and only read through getters;
 * LectorProgramador fills them from consecutive register reads.
 */
package programador;

//clase contenedor de los datos del programador tipo IBAR
public class Segmento {

	private int tipoSegmento;
	
	/**
	 * LectorProgramador splits one register into these two bytes: the high byte gives
	 * condicion_emer and the low byte gives tipo_tolerancia.
	 */
	private byte condicion_emer;
	private byte tipo_tolerancia;
	
	private int temperatura_f;
	private int tiempo;
	/**
	 * Arrives already negated when tipo_tolerancia is 1.
	 */
	private int tolerancia;
	
	public Segmento(int ts,byte ce,byte tt,int tf,int t,int tol){
		tipoSegmento = ts;
		condicion_emer = ce;
		tipo_tolerancia = tt;
		temperatura_f = tf;
		tiempo = t;
		tolerancia = tol;
	}
	
	public int getTipoSegmento(){
		return tipoSegmento;
	}
	
	public byte getCondEmerg(){
		return condicion_emer;
	}
	
	public byte getTipoTol(){
		return tipo_tolerancia;
	}
	
	public int getTempFinal(){
		return temperatura_f;
	}
	
	public int getTiempo(){
		return tiempo;
	}
	
	public int getTolerancia(){
		return tolerancia;
	}
}
