package jalreVio;

import comun.ChangeEventListener;
import comun.EventosControl;

/**
 * Probes every serial port for a device, trying ids 1 to 10 on each. Per port it records 1 for
 * found, -1 for none, -2 for a wrong value and 0 for not reached.
 */
public class ChekDhacelConect implements Runnable{

	
	/**
	 * Clase que representa un protocolo en este caso Modbus o byte a byte
	 */
	private Protocolos Comm;
	/**
	 * nombre de los puertos disponibles
	 */
	private String[] Puertos;
	/**
	 * cantidad de puertos disponibles
	 */
	private int cantPorts;
	
	/**
	 *Clase para atrapar los errores al conectar el puerto 
	 */
	private ErroresProcessor Errores;
/**
 * id que se va a testear	
 */
private byte Id=1;
	/**
	 * vector donde se guardan los ids encontrados cuando se usa una buscadora
	 */
	private byte[] idsEncontrados;

	/**
	 * vector donde se guarda si se chequearon los puertos y un equipo
	 * +1 equipo
	 * 0 aun no chequeo ese puerto
	 * -1 no hay equipo
	 * -2 no hay coincidencia entre recibido y esperado
	 */
	private int[] chequeados;
	/**
	 * direccion del comando para hacer el chequeo de la conexion
	 */
	private byte[] dirCheck=null;
	/**
	 * valor indice indicativo de que hubo o no conexion satisfactoria
	 */
	private int valEsp;
	/**
	 * Selects which verificarConexiones overload run() uses.
	 */
	private boolean isSetValEsp=false;
	/**
	 * evento que se dispara al finalizar la busqueda
	 */
	private EventosControl<ChekDhacelConect> eventoFin;
	/**
	 * indica si se debe detener la ejecucion del hilo run()
	 */
	private volatile boolean terminar;
	
	public ChekDhacelConect(Protocolos protocolo)
	{
		Comm=protocolo;
		terminar=false;
		Puertos=Comm.getPortDisponibles();
		cantPorts=Comm.getCantidadDePuertosDisponibles();
		Errores= new ErroresProcessor(Comm);
		// Sized from cantPorts, which comes from a separate port query than Puertos. The loops
		// index Puertos by cantPorts, so both must list the same ports.
		idsEncontrados=new byte[cantPorts];
		
		eventoFin=new EventosControl<ChekDhacelConect>(this,"Fin de busqeda");
	}
	/**
	 * Both loops test this flag, so ports not yet reached keep 0.
	 */
	public void stop() { terminar=true;}
/**
 * verifica cuando ha finalizado la busqueda
 * @param listener
 */
	public void addListenerFinal(ChangeEventListener<ChekDhacelConect> listener)
	{
		// A search started without an end listener (Parametros' Buscar Equipos) adds none.
		if(listener!=null)
			eventoFin.addEventListener(listener);
	}
/**
 * retorna el listener al evento fianl
 * @return
 */
	public ChangeEventListener<ChekDhacelConect> getListenerFinal()
	{
		// Returns only the first registered listener, so at least one must be registered.
		return eventoFin.getEventListeners().get(0);
	}
/**
 * devuelve el id del dispositivo encontrado
 * @return
 */
	public byte[] getIdsEncontrados()
	{
		return idsEncontrados;
	}
/**
 * define la direccion que se va a leer
 * @param direccion
 */
	public void setDirChek(byte[] direccion)
	{
		dirCheck=direccion;
	}
	/**
	 * setea el valor esperando como indicativo de equipo encontrado
	 * @param valor
	 */
	public void setValEsp(int valor)
	{
		valEsp=valor;
		isSetValEsp=true;
	}
/**
 * Entrega un vector de enteros que indica que equipos fueron encontrados y cuales no
 * @return
 */
public int[] getChequeados()
{
	return chequeados;
}
/**
 * chequear el puerto y detecta dispositivo encarando un valor determinado	
 **/
	public synchronized int[] verificarConexiones(byte dirChecklo,byte dirCheckhi,int valorInd)
	{
		int[] chek=new int[cantPorts];
		boolean resp;
		
		// With no ports this returns null before eventoFin fires, so end listeners are not
		// notified.
		if(cantPorts==0)return null;
		for(int i=0;(i< cantPorts)&& !terminar ;i++)
		{
			resp=Comm.conectarse(Puertos[i]);
			if(resp == true)
			{
			
				// Id is a field, so after the break it still holds the id that answered, and that
				// id is stored below. If all ten ids fail it ends at 11.
				for(Id=1;(Id<=10)&& !terminar ;Id++)
				{
					
						if(resp == true)
							{
								Comm.setId(Id); //seteamos el id a leer en el protocolo
								Comm.testComm(dirChecklo, dirCheckhi);
									// Spins with no time limit of its own. It ends only when the
									// protocol sets one of these three flags.
									while( Comm.IsRecepcionProcesada()== false &&
										   Comm.IsRecepcionError() == false	&&
										   Comm.IsCrcError()== false  ) { }
									
								try { Thread.sleep(150);	} 
								catch (InterruptedException e) 	{ e.printStackTrace();	}
							}
						
						String tmpErr=Errores.getError(); //atrapa el error al establecer comunicacion
						// A port or connection error ends the probe of this port with -1. getError
						// has already reset those flags.
						if (tmpErr.equals(Errores.ERR_CONEXION) == false   &&		tmpErr.equals(Errores.ERR_PORT) == false )
							{
								
								if(Comm.IsRecepcionError()== true || Comm.IsCrcError()== true  )
								{
									// se prueba con el siguiente id
								}
								else 
								{
									if(Comm.geValorRecivido() == valorInd)
									{ chek[i]=1;}
									else
									{chek[i]=-2;}
									Comm.desconectarse();
									break;
								}
							}
						else{chek[i]=-1; break;}
					}
			
				// If the last id tried ended in an error, the port counts as empty and is closed.
				if(Comm.IsRecepcionError()== true || Comm.IsCrcError()== true  )
				{
					if(resp)
							{
								chek[i]=-1;
								Comm.desconectarse();
							}
				}
				Comm.desconectarse(); //tambien tras un error de puerto o conexion, o stop
				if(chek[i]==1) idsEncontrados[i]=Id;
								else idsEncontrados[i]=0;
			}
			else {chek[i]=-1; Comm.resetErrores();}//puertos no disponibles: su error no pasa al siguiente
	
			
		}
		// Runs even after stop(), so listeners are also told about a partial search.
		Errores.limpiarErrores();
		eventoFin.setEvento(); //si se termina de realizar el chequeo se shotea el evento
		return chek;	
	}
	
	/**
	 * chequear el puerto y detecta dispositivo
	 **/
		public synchronized int[] verificarConexiones(byte dirChecklo,byte dirCheckhi)
		{
			// Any reply without an error counts as found. The value is not compared, so this
			// overload never gives -2.
			int[] chek=new int[cantPorts];
			boolean resp;

			
			if(cantPorts==0)return null;
			for(int i=0;(i< cantPorts)&& !terminar ;i++)
			{
				resp=Comm.conectarse(Puertos[i]);
				try {
					// Waits 1500 ms after every connect attempt, even a failed one.
					Thread.sleep(1500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if(resp == true)
				{
				
					for(Id=1;(Id<=10)&& !terminar ;Id++)
					{
						
							if(resp == true)
								{
									Comm.setId(Id); //seteamos el id a leer en el protocolo
									Comm.testComm(dirChecklo, dirCheckhi);
										while( Comm.IsRecepcionProcesada()== false &&
											   Comm.IsRecepcionError() == false	&&
											   Comm.IsCrcError()== false  ) { }
								}
							
							String tmpErr=Errores.getError(); //atrapa el error al establecer comunicacion
							if (tmpErr.equals(Errores.ERR_CONEXION) == false   &&		tmpErr.equals(Errores.ERR_PORT) == false )
								{
									
									if(Comm.IsRecepcionError()== true || Comm.IsCrcError()== true  )
									{
										// Here the 150 ms pause is taken only after a failed
										// reply, before the next id.
										try {
											Thread.sleep(150);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									else 
									{
										chek[i]=1;
										Comm.desconectarse();
										break;
									}
								}
							else{chek[i]=-1; break;}
						}
				
					if(Comm.IsRecepcionError()== true || Comm.IsCrcError()== true  )
					{
						if(resp)
								{
									chek[i]=-1;
									Comm.desconectarse();
								}
					}
					Comm.desconectarse(); //tambien tras un error de puerto o conexion, o stop
					if(chek[i]==1) idsEncontrados[i]=Id;
									else idsEncontrados[i]=0;
				}
				else {chek[i]=-1; Comm.resetErrores();}//puertos no disponibles: su error no pasa al siguiente
		
				
			}
			Errores.limpiarErrores();
			eventoFin.setEvento(); //si se termina de realizar el chequeo se shotea el evento
			return chek;	
		}
	
	
	
	@Override
	//envia la orden de chequear cada puerto para ver si hay mo no un dhacel conectado
	public void run() {
		// Without setDirChek nothing runs and chequeados stays null.
		if(dirCheck!=null)
		{
			if(isSetValEsp)chequeados=verificarConexiones(dirCheck[0],dirCheck[1],valEsp);
					else chequeados=verificarConexiones(dirCheck[0],dirCheck[1]);
		}
		
		}

}
