package jalreVio;

import comun.ChangeEventListener;

/**
 * Runs a ChekDhacelConect on its own thread, waits for it to finish, then copies its results and
 * calls term.setIsBuscados().
 */
class Buscadora implements Runnable{
	
	private Thread hilochek;
	private ChekDhacelConect chek;
	
	private int[] chequeo;
	private byte[] idsEncontrados;
	private String[] Puertos;
	
	/**
	 * instancia de terminal a traves de la cual se acceden a las clases y 
	 * objetos necesarios para chequear los puertos
	 */
	private Terminal_V01 term;
	/**
	 * indica que se solicito detener la busqueda
	 */
	private boolean terminar;
	
	
	public Buscadora(Terminal_V01 terminal)
	{
		term=terminal;
/**
 * obtenemos los puertos disponibles
 */
		Puertos=term.getProtocoloClass().getPortDisponibles();
/**
 * se crea el objeto y el hilo a traves del cual se chequean los puertos	
 */
		
		chek=new ChekDhacelConect(term.getProtocoloClass());
		// This thread is started only in run(), and a Thread can start only once, so each
		// Buscadora runs one search.
		hilochek=new Thread(chek);
		terminar=false;
		
	}
	public void setStop()
	{
		terminar=true;
		chek.stop();
	}
	
	/**
	 * Must be called before run(). With no address the check does nothing and getChequeados()
	 * stays null.
	 */
	public void setDirecOfBusqueda(byte dirCheckhi,byte dirChecklo)
	{
		chek.setDirChek(new byte[]{dirCheckhi,dirChecklo});
	}
	/**
	 * Permite agregar un listener al evento final del objeto que realiza el chequeo de los puertos
	 */
	public void addListenerFinalCheck(ChangeEventListener<ChekDhacelConect> listener)
	{
		chek.addListenerFinal(listener);
	}
/**
 * devuelve un vector con los puertos chequeados
 * @return
 */
	public int[] getChequeados()
	{
		return chequeo;
	}
	public byte[] getIdsEncontrados()
	{
		return idsEncontrados;
	}
	/**
	 * no realiza ninguna accion
	 */
	public void isHiloChecklive()
	{
	}
	/**
	 * devuelve un vector con los nombres de los puertos en los que fue detectado un 
	 * dispositivo dhacel
	 * @return
	 */
	public String[] getPuertosConEquipos()
	{
		// Makes two passes, count then fill, and chequeo and Puertos share indexes. Example:
		// chequeo {1,-1,1} gives {Puertos[0], Puertos[2]}. Returns null when nothing was checked
		// or nothing was found.
		int contLugar=0;
		if(chequeo==null)
		{
			return null;
		}
		
		for(int i=0;i<chequeo.length;i++)
		{
			if (chequeo[i]==1)contLugar++;
		}
		
		if(contLugar==0)return null;
		
		String[] resut=new String[contLugar];
		contLugar=0;
				
		for(int i=0;i<chequeo.length;i++)
		{
			if (chequeo[i]==1)
						{
							resut[contLugar]=Puertos[i];
							contLugar++;
						}
		}
		
		return resut;
	}
	
	
	
	
	@Override
	public void run() {
		hilochek.start();
		 // If this join is interrupted, the check may still be running and its results may still
		 // be null.
		 try {hilochek.join();
			 			} catch (InterruptedException e) {e.printStackTrace();}
		
		 
		 chequeo=chek.getChequeados();
		 idsEncontrados=chek.getIdsEncontrados();
		 if(chequeo!=null)
		 {
			 for(int i=0;i<chequeo.length;i++)
			 {
				 if(chequeo[i]==1)	System.out.println("Equipo encontrado en el: "+Puertos[i]);
				 	else if(chequeo[i]==-1) System.out.println("No hay un equipo en el: "+Puertos[i]);
				 	else if(chequeo[i]==-2) System.out.println("No hay coincidencia entre esperado y leido: "+Puertos[i]);
			 }
		 }
		 else System.out.println("No hay puertos comm disponibles");

		 // Called whether or not any port was found.
		 term.setIsBuscados();
	}
}
