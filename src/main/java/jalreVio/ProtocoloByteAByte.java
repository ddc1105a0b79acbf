package jalreVio;

import jssc.SerialPortEvent;

/**
 * Receives raw bytes. A message ends when cantByteARecv bytes have arrived or, if simboloFinal is
 * set, when that byte is seen. testComm, setId and setFuncion do nothing, and IsCrcError is always
 * false.
 */
public class ProtocoloByteAByte extends Protocolos {

	private byte[] mensajeRecivido=null;
	private String mensajeRecibidoString;
	private byte cantByteARecv;//cantidad de byte a recibir
	private int index;
	private boolean recepcionProcesada=false;
	private boolean recepcionCompleta=false;
	private boolean recepError=false;
	private boolean recepcionEnEspera=false;
	private Terminal_V01 term;

	
	/**
	 * -1 means there is no end byte, so completion is by count.
	 */
	private int simboloFinal=-1;
	private boolean simbolofinalOk=false;
	
	
	public ProtocoloByteAByte(Terminal_V01 terminal)
	{
		super();
		term=terminal;
	}
	public void setSimboloFinal(int simbolo)
	{
		simboloFinal=simbolo;
	}
	
	/**
	 * Devuelve si hay recepcion pendiente en el puerto
	 * @return
	 */
	public synchronized boolean IsRecepcionEnEspera()
	{
		return recepcionEnEspera;
	}
	/**
	 * setea la cantidad de mensaje en bytes que se espera recibir
	 * @param cantidad
	 */
	public void setCantidadArecibir(byte cantidad)
	{
		cantByteARecv=cantidad;
	}
	
	/**
	 * entrega la cantidad de byte a recibir caundo se espera un mensaje
	 * @return
	 */
	public byte getCantidadARecibir()
	{
		return cantByteARecv;
	}
	/**
	 * devuelve el index donde habia quedado la recepcion
	 * @return
	 */
	public int getIndexDeRecepcion()
	{
		return index;
	}
	
	// si la recepcion se completa
	public boolean IsRecepcionCompleta()
	{
		return recepcionCompleta;
	}
	/**
	 * Si se cumple el tiempo maximo para una comunicacion se ejecuta esta funcion
	 */
	@Override
	public void isTimeOutAction()
	{
		
		timeOutStop();
		// A timeout counts as an error only if no complete message has arrived.
		if(recepcionCompleta == false)
		{
			recepError =true; // se pudo conectar pero no hubo respuesta
			recepcionEnEspera=false;
		}
		
	}
	


	@Override
	public boolean IsRecepcionError() {
		return recepError;
	}
	/**
	 * siempre devuelve false
	 */
	@Override
	public boolean IsCrcError()
	{
		return false;
	}


	@Override
	public void testComm(byte dirChecklo,byte dirCheckhi) 
	{
		// no hace nada
		
	}

	@Override
	public void setId(byte id) 
	{
		// no hace nada
	}
	
	@Override
	public synchronized boolean IsRecepcionProcesada() {
		
		return recepcionProcesada;
	}


	@Override
	public void clearError() 
	{
		recepcionCompleta=false;
		recepcionProcesada=false;
		recepError=false;
		mensajeRecivido=null;
	}


	@Override
	public void setFuncion(byte func) {
		// no hace nada
		
	}

	/**
	 * no necesario para este tipo de protocolo
	 */
	@Override
	public synchronized int geValorRecivido() 
	{
		return 0;
	}


	@Override
	public int sendMensaje(byte[] mensaje)
	{
	
		// Returns -1 without sending while a reception is pending. Otherwise state is cleared,
		// including cantByteARecv set to 0, so a count set before sending is lost.
		if(recepcionEnEspera==false) //si no hay recepcion pendiente
		{
			mensajeRecivido=null;
			index=0;
			recepcionCompleta=false;
			recepcionProcesada=false;
			recepError=false;
			cantByteARecv=0;
			recepcionEnEspera=true; //hasta completar la recepcion o el timeout
			sendBytes(mensaje);
			timeOutStart();
		}
		else return -1; //hay una recepcion pendiente no se envia el mensaje; salir
		
		return 0;
	}
	
	
	
	
	/**
	 * devuelve los bytes recibidos si la recepcion esta completa
	 */
	@Override
	public synchronized byte[] geValoresRecivido()
	{
		// In end-byte mode the buffer is cleared on completion, so this returns null. The text
		// remains in getStrigRecivido.
		if(IsRecepcionCompleta() ==true)
		{
			return mensajeRecivido;
		}
		return null;
	}

	/**
	* retorna el mensajeRecibido pero en formato de string ojo no es null terminated
	*/
	public synchronized String getStrigRecivido()
	{
		return this.mensajeRecibidoString;
	}
	
	@Override
	public void serialEvent(SerialPortEvent event)
	{
		int i=0,lenth=0;
		byte[] tmp=null;
		byte[] resizeTmp = null;
		if (event.isRXCHAR() && event.getEventValue() > 0) 
		{
			tmp=lectorDatos(event); //leer el buffer por completo
			if(tmp == null) return; //error de lectura del puerto
			
			// A first chunk larger than the expected count gets a buffer of its own size.
			if(tmp.length > cantByteARecv && mensajeRecivido == null)
				mensajeRecivido=new byte[tmp.length];//no se conoce que tan grande va a ser el mensaje
			else
			{
				if(mensajeRecivido == null)
				{
					mensajeRecivido=new byte[cantByteARecv];
				}
				else if( mensajeRecivido!= null && tmp.length > cantByteARecv ) //si el proximo mensaje no entra peude que se consolide en uno solo
				{
					
					if(simboloFinal != -1)
					{
						// Appends in end-byte mode. Example with count 0: 5 bytes held and 3
						// arriving give an 8-byte buffer that keeps the 5, and writing starts at
						// index 5.
						resizeTmp = new byte[tmp.length + mensajeRecivido.length];
						for(i=0;i< mensajeRecivido.length; i++)//concatenar mensajes
						{
							resizeTmp[i]=mensajeRecivido[i];
						}
						mensajeRecivido = null;
						mensajeRecivido = new byte[tmp.length+i];
						lenth = i;
						
						for(i=0; i<lenth; i++)
						{
							mensajeRecivido[i] = resizeTmp[i];
						}
					}
					else
					{
						mensajeRecivido =null;
						mensajeRecivido=new byte[tmp.length];
						
					}
				}
				else if(index + tmp.length <= mensajeRecivido.length)
					lenth = index; //entra en lo que falta: sigue tras lo ya recibido
			}
			
			// lenth is 0 unless bytes were appended or the chunk fits after the bytes already
			// received, so index restarts at 0 for every fresh message.
			if(cantByteARecv == 0 && simboloFinal == -1)
				index=0;
			else index = lenth;
			
			
			for(i=0;i<tmp.length;i++)
			{
				
				mensajeRecivido[index]=tmp[i];
				
				if(simboloFinal != -1 && tmp[i] == simboloFinal) //busca que se encuentre el sibolo final
				{
					simbolofinalOk=true;
				}
				index++;
			}
			
			
			// Complete when the count is reached with no end byte set, or when the end byte
			// appeared anywhere in this chunk.
			if((index >= cantByteARecv && simboloFinal==-1) || simbolofinalOk== true) //si estaba pendiente la recepcion de un mensaje y simbolo final
			{

				
				timeOutStop(); //se cancela el timer
				simbolofinalOk=false;
				recepcionCompleta=true;
				recepcionProcesada=true;  
				recepcionEnEspera=false;
				mensajeRecibidoString =null;
				// Built with the platform default charset.
				mensajeRecibidoString=new String(mensajeRecivido);
				 if(simboloFinal != -1)
					 mensajeRecivido = null;
				
			
				
				//este codigo hace aparecer el mensaje  en pantalla
				Thread hiloRecp=new Thread(term); //se crea un nuevo hilo para terminar de procesar este evento
				hiloRecp.start();
			}

		}//fin de if
	
	}

}
