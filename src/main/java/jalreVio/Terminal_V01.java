/*
 * Drives a device link over one of three wire protocols, chosen at construction, and hands replies
 * to the Receptor base through recepcionar. A search thread (Buscadora) probes the ports first.
 * iniciarConexion then picks a port from the search result, connects, and confirms the link with a
 * test request on its own thread. Each read or write sends one request and then starts a new
 * receiver thread that runs this object's run method. isLastTxFinish is false from the send until
 * that thread has delivered the reply or an error. Helper methods turn typed ASCII digits into the
 * 16-bit or 8-bit values the requests carry.
 */
package jalreVio;

import comun.ChangeEventListener;

public class Terminal_V01 extends Receptor implements Runnable
{
	private Protocolos protocoloComm;
	private ErroresProcessor controlErrores;
	/**
	 * Search result with one entry per port, at the same index as Puertos; 1 marks a port where a
	 * device answered.
	 */
	private int [] chequeo;
	private byte[] idsEncontrados;
	private String[] Puertos;
	private int cantPorts;
	/**
	 * Read by the receiver thread, which stops waiting once this is true; iniciarConexion sets it
	 * back to false.
	 */
	private boolean Terminar = false;
	private boolean isTestOk = false;
	/**
	 * Reused by convertStringToDatos, so each call replaces the array that the previous call
	 * returned.
	 */
	private byte [] datosConvertidos = null;
	private int nroProtocolo;
	/**
	 * Set by setIsBuscados; when true, iniciarConexion uses the search result to pick the port.
	 */
	private boolean isBuscado = false;
	private Buscadora buscadora = null;
	private Thread hiloBuscador;
	/**
	 * False from a send until run finishes delivering; lets callers wait before sending the next
	 * request.
	 */
	private boolean isLastTxFinish = true;

	public final  int  PROTOCOLO_MODBUS=0;
	public final  int  PROTOCOLO_DHACEL=1;
	public final  int  PROTOCOLO_BYTES=2;

	private Thread hiloReceptor;
	private ChangeEventListener<ChekDhacelConect> listenerfindeBusqueda;


	/**Constructores*/
	public Terminal_V01(int protocolo)
	{
		isLastTxFinish = true;
		this.nroProtocolo =protocolo;
		switch(nroProtocolo)
		{
			case PROTOCOLO_MODBUS:
			{
				this.protocoloComm = new ProtocoloModbus(this);
				break;
			}
			case PROTOCOLO_DHACEL:
			{
				this.protocoloComm = new ProtocoloDhacel(this);
				break;
			}
			case PROTOCOLO_BYTES:
			{
				this.protocoloComm = new ProtocoloByteAByte(this);
				break;
			}
			default:
			{
				break;
			}
		}
		this.Puertos=this.protocoloComm.getPortDisponibles();
		this.cantPorts=this.protocoloComm.getCantidadDePuertosDisponibles();
	}
	/**Fin constructores*/

	//-------------------------------------------------------------
	public Thread getHiloReceptor() {
		return hiloReceptor;
	}

	public Thread getHiloBuscador() {
		return hiloBuscador;
	}

	public boolean getIsLastTxFinish() {
		return isLastTxFinish;
	}

	//-------------------------------------------------------------

	public void setIsBuscados()
	{
		this.isBuscado=true;
	}

	public Protocolos getProtocoloClass()
	{
		return  this.protocoloComm;
	}

	public void setSimboloFinal(int s)
	{
		if(nroProtocolo== PROTOCOLO_BYTES)
			((ProtocoloByteAByte)protocoloComm).setSimboloFinal(s);
	}
	
	public void addListenerFinalBusqueda(ChangeEventListener<ChekDhacelConect> listener)
	{
		this.listenerfindeBusqueda = listener;
	}

	/**
	 * A search thread that is still alive is interrupted and told to stop. The method then waits
	 * up to 25 seconds for a pending receiver thread, so a reply still in flight does not overlap
	 * the search. Every branch ends by starting a fresh Buscadora with the listener and the two
	 * address bytes; note that the high byte is passed first. If the wait is interrupted, no new
	 * search starts and the previous thread is returned.
	 */
	public Thread busquedaEquipos(byte dirChecklo ,byte dirCheckhi)
	{
		if (this.hiloBuscador != null)
		{
			if (this.hiloBuscador.isAlive())
			{
				this.hiloBuscador.interrupt();
				this.buscadora.setStop();
				if(this.hiloReceptor!=null)
				{
					if (this.hiloReceptor.isAlive())
					{
						try {
							this.hiloReceptor.join(25000);
							this.buscadora = new Buscadora(this);

							this.buscadora.addListenerFinalCheck(listenerfindeBusqueda);

							this.hiloBuscador = new Thread(buscadora);
							this.buscadora.setDirecOfBusqueda(dirCheckhi,dirChecklo);
							this.hiloBuscador.start();
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					else
					{
						this.buscadora = new Buscadora(this);
						this.buscadora.addListenerFinalCheck(listenerfindeBusqueda);
						this.hiloBuscador = new Thread(buscadora);
						this.buscadora.setDirecOfBusqueda(dirCheckhi,dirChecklo);
						this.hiloBuscador.start();
					}
				}
				else
				{
					this.buscadora = new Buscadora(this);
					this.buscadora.addListenerFinalCheck(listenerfindeBusqueda);
					this.hiloBuscador = new Thread(buscadora);
					this.buscadora.setDirecOfBusqueda(dirCheckhi,dirChecklo);
					this.hiloBuscador.start();
				}
			}
			else
			{
				if(this.hiloReceptor!=null)
				{
					if (this.hiloReceptor.isAlive())
					{
						try {
							this.hiloReceptor.join(25000);
							this.buscadora = new Buscadora(this);
							this.buscadora.addListenerFinalCheck(listenerfindeBusqueda);
							this.hiloBuscador = new Thread(buscadora);
							this.buscadora.setDirecOfBusqueda(dirCheckhi,dirChecklo);
							this.hiloBuscador.start();
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					else
					{
						this.buscadora = new Buscadora(this);
						this.buscadora.addListenerFinalCheck(listenerfindeBusqueda);
						this.hiloBuscador = new Thread(buscadora);
						this.buscadora.setDirecOfBusqueda(dirCheckhi,dirChecklo);
						this.hiloBuscador.start();
					}
				}
				else
				{
					this.buscadora = new Buscadora(this);
					this.buscadora.addListenerFinalCheck(listenerfindeBusqueda);
					this.hiloBuscador = new Thread(buscadora);
					this.buscadora.setDirecOfBusqueda(dirCheckhi,dirChecklo);
					this.hiloBuscador.start();
				}
			}
		}
		else
		{
			if(this.hiloReceptor!=null)
			{
				if (this.hiloReceptor.isAlive())
				{
					try {
						this.hiloReceptor.join(25000);
						this.buscadora = new Buscadora(this);
						this.buscadora.addListenerFinalCheck(listenerfindeBusqueda);
						this.hiloBuscador = new Thread(buscadora);
						this.buscadora.setDirecOfBusqueda(dirCheckhi,dirChecklo);
						this.hiloBuscador.start();
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				else
				{
					this.buscadora = new Buscadora(this);
					this.buscadora.addListenerFinalCheck(listenerfindeBusqueda);
					this.hiloBuscador = new Thread(buscadora);
					this.buscadora.setDirecOfBusqueda(dirCheckhi,dirChecklo);
					this.hiloBuscador.start();
				}
			}
			else {
				this.buscadora = new Buscadora(this);
				this.buscadora.addListenerFinalCheck(listenerfindeBusqueda);
				this.hiloBuscador = new Thread(buscadora);
				this.buscadora.setDirecOfBusqueda(dirCheckhi,dirChecklo);
				this.hiloBuscador.start();
			}
		}
		return  this.hiloBuscador;
	}


	public void setBaudRate(int r)
	{
		this.protocoloComm.setDataRate(r);
	}

	/**
	 * Returns null until busquedaEquipos has created a Buscadora.
	 */
	public String[] getPuertosConEquipos()
	{
		if(this.buscadora!=null)
			return this.buscadora.getPuertosConEquipos();
		else
			return null;
	}



	public boolean iniciarConexion(String port)
	{
		if(port==null) return false;
		String tmpPort = port;
		boolean isOk = false;
		this.Terminar = false;


		// Only runs after a search; without one, the requested port is used as given.
		if(this.isBuscado)
		{

			this.chequeo = this.buscadora.getChequeados();
			this.idsEncontrados= this.buscadora.getIdsEncontrados();
			// The byte protocol goes ahead without search results; the other protocols need them.
			if(this.chequeo==null && this.nroProtocolo!=PROTOCOLO_BYTES )
				return false;

			if(this.nroProtocolo!=PROTOCOLO_BYTES)
			{
				// The requested port wins if it is marked found. Otherwise tmpPort ends as the
				// last found port in the array. For example, with chequeo {1,0,1} and a request
				// for an unmarked port, Puertos[2] is used. If no entry is 1, isOk stays false and
				// the method falls through to disconnect.
				for(int i = 0;i<this.chequeo.length;i++)
				{
					if(this.chequeo[i]==1)
					{
						if(port.equals(this.Puertos[i])) {
							tmpPort = port;
							isOk = true;
							break;
						}
						else {
							tmpPort = this.Puertos[i];
							isOk = true;
						}
					}
				}
			}
			else
			{
				isOk = true;
			}

		}
		else
		{
			isOk = true;
		}

		if(isOk)
		{
			this.protocoloComm.conectarse(tmpPort);
			// The error processor is created only after connecting, and run and Testeadora read it
			// later, so a connection must succeed before any read or write.
			this.controlErrores = new ErroresProcessor(this.protocoloComm);
			String tmpErr = this.controlErrores.getError();
			if(tmpErr.equals(this.controlErrores.ERR_OK))
			{
				// The test waits for any pending receiver thread to finish first, so its reply
				// cannot be taken for the one that thread is waiting on.
				Thread hiloTester = new Thread(new Testeadora());
				this.isTestOk = false;
				if(this.hiloReceptor!=null)
				{
					if (this.hiloReceptor.isAlive())
					{
						try {
							this.hiloReceptor.join();
							hiloTester.start();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					else
					{
						hiloTester.start();
					}
				}
				else
				{
					hiloTester.start();
				}
				try
				{
					// Blocks the caller until the test ends, so the result returns synchronously.
					hiloTester.join();
				}catch (InterruptedException  e)
				{
					e.printStackTrace();
				}
				if(this.isTestOk)
				{
					return true;
				}
			}
			else
			{
				System.out.println(this.controlErrores.getError());
				this.controlErrores.limpiarErrores();
				return false;
			}
		}

		// Reached when no port qualified or the test failed; the search flag is cleared, so the
		// next attempt uses the port as given.
		this.isBuscado = false;
		System.out.println(" No hay un equipo en el: "+port);
		if(this.controlErrores!=null)
			this.controlErrores.limpiarErrores();
		this.protocoloComm.desconectarse();
		return false;
	}

	/**
	 * Like the other request methods, this starts a receiver thread only when the send returns 0.
	 * On failure it returns -1 and isLastTxFinish stays false, because only run sets it back.
	 */
	public int leerDato(byte [] datos)
	{
		this.isLastTxFinish = false;
		this.protocoloComm.setFuncion(ProtocoloModbus.FUNC_LECTURA1);
		if(this.protocoloComm.sendMensaje(datos)==0)
		{
			this.hiloReceptor = new Thread(this);
			this.hiloReceptor.start();
			return 0;
		}
		else
		{
			return -1;
		}
	}

	public int leerDato(byte hiDir,byte lowDir)
	{
		this.isLastTxFinish = false;
		this.protocoloComm.setFuncion(ProtocoloModbus.FUNC_LECTURA1);
		if(this.protocoloComm.sendMensaje(new byte[]{hiDir,lowDir})==0)
		{
			this.hiloReceptor = new Thread(this);
			this.hiloReceptor.start();
			return 0;
		}
		else
		{
			return -1;
		}
	}

	public int escribirDato(byte [] datos)
	{
		this.isLastTxFinish = false;
		this.protocoloComm.setFuncion(ProtocoloModbus.FUNC_ESCRITURA);
		if(this.protocoloComm.sendMensaje(datos)==0)
		{
			this.hiloReceptor = new Thread(this);
			this.hiloReceptor.start();
			return 0;
		}
		else
		{
			return -1;
		}
	}

	public int escribirDato(byte hiDir,byte lowDir,byte hiVal,byte lowVal)
	{
		this.isLastTxFinish = false;
		this.protocoloComm.setFuncion(ProtocoloModbus.FUNC_ESCRITURA);
		if(this.protocoloComm.sendMensaje(new byte[]{hiDir,lowDir,hiVal,lowVal})==0)
		{
			this.hiloReceptor = new Thread(this);
			this.hiloReceptor.start();
			return 0;
		}
		else
		{
			return -1;
		}
	}

	/**
	 * Only the byte protocol accepts raw data; no receiver thread is started here, and other
	 * protocols get -1 with isLastTxFinish left false.
	 */
	public int enviarDatos(byte[] d)
	{
		this.isLastTxFinish = false;
		if(this.nroProtocolo==this.PROTOCOLO_BYTES) {
			return this.protocoloComm.sendMensaje(d);
		}
		else {
			return -1;
		}
	}

	/** Cierra definitivamente el puerto */
	public void TerminarComunicacion()
	{
		this.Terminar = true;
		this.protocoloComm.desconectarse();
	}

	/** solamente cambia variable*/
	public void TerminarUltimaTx()
	{
		this.Terminar = true;
	}

	/**cambia el id del protocolo*/

	public void setId(byte i)
	{
		this.protocoloComm.setId(i);
	}

	/**
	 * conversor de Int a 2 Bytes,  con ambos bytes con signo
	 */
	public byte[]converIntToBytes(int d)
	{
		byte[] ret = new byte[2];
		ret[1] = (byte)(d&0xff);
		ret[0]= (byte)((d&0xff00)>>8);
		return ret;
	}

	/**
	 Funcion que devuelve true si la cadena de bytes
	 a convertir sera transformable a una cadena de bytes con signo
	 donde cada coso tendra el rango -128 y 127
	 */
	public boolean isStringConvertible(byte[] a)
	{
		// Accepts one or two unsigned decimal numbers of 1 to 5 digits, separated by one space and
		// ended by CR (13) or by the end of the array. For "123 45\r", lengthEnter is 6, length1
		// is 3 and length2 is 6-3-1 = 2, so the result is true. A minus sign, an empty first
		// number, a sixth digit or a third number all give false.
		int l =0;
		int lengthEnter, length1,length2;

		for(l = 0;l<a.length;l++)
		{
			if(a[l]==13) break;
		}
		lengthEnter = l;

		for(l = 0;l<a.length;l++)
		{
			if(a[l]==13||a[l]==32) break;
		}
		length1 = l;

		if(length1<lengthEnter)
		{
			for(l = length1;l<a.length;l++)
			{
				if(a[l]==13) break;
			}
			length2 = l-length1-1;
		}
		else
		{
			length2 = 0;
		}

		if(length1>0&&length1<6)
		{
			for(int i = 0;i<length1;i++)
			{
				int tmp = a[i];
				tmp = tmp-0x30;
				if(!(tmp>=0&&tmp<=9))
				{
					return false;
				}
			}
		}
		else
		{
			return false;
		}

		if(length2>0&&length2<6)
		{

			for(int i = length1+1;i<length2+length1+1;i++)
			{
				int tmp = a[i];
				tmp = tmp-0x30;
				if(!(tmp>=0&&tmp<=9))
				{
					return false;
				}
			}
		}
		else if(length2>=6)
		{
			return false;
		}
		// Rejects leftover text before the CR that neither number took up.
		if(length1+length2+1<lengthEnter)
		{
			return false;
		}

		return true;
	}

	/** convierte una cadena de bytes ascii
	 a un vecto de bytes con signo*/
	public byte[] convertStringToDatos(byte[] a)
	{
		int l =0, i=0,j=0;
		int length1,length2,length;
		int val;
		byte[] tmpV = null,intBytes = new byte[2];
		// The parsing below relies on this check having passed; parseInt would otherwise throw on
		// non-digit text.
		if(isStringConvertible(a)==false)
		{
			return null;
		}


		for(l = 0;l<a.length;l++)
		{
			if(a[l]==13) break;
		}
		length = l;

		for(l = 0;l<a.length;l++)
		{
			if(a[l]==13||a[l]==32) break;
		}
		length1 = l;
		if(length1<length)
		{
			for(l = length1;l<a.length;l++)
			{
				if(a[l]==13) break;
			}
			length2 = l-length1-1;
			datosConvertidos = new byte[4];
		}
		else
		{
			length2 = 0;
			datosConvertidos = new byte[2];
		}
		tmpV = new  byte[length1];
		for(i = 0;i<a.length;i++)
		{
			if(a[i]==13||a[i]==32) break;
			tmpV[i] = a[i];
		}

		if(length1>0)
		{
			String text  = new String(tmpV);
			val = Integer.parseInt(text);
			intBytes = converIntToBytes(val);
			datosConvertidos[0] = intBytes[0];
			datosConvertidos[1] = intBytes[1];
			if(length2>0)
			{
				tmpV = new byte[length2];
				for(j = 0,i=length1+1;i<a.length;i++,j++)
				{
					if(a[i]==13) break;
					tmpV[j] = a[i];
				}
				String text1  = new String(tmpV);
				val = Integer.parseInt(text1);
				intBytes = converIntToBytes(val);
				datosConvertidos[2] = intBytes[0];
				datosConvertidos[3] = intBytes[1];
			}
		}
		else
		{
			return null;
		}
		return  datosConvertidos;
	}

	private boolean isANumber(byte d)
	{
		if(d>=0x30&&d<=0x39) return true;
		else return false;
	}

	/**
	 * A digit overrides the switch result, so every digit maps to "numero" and other unlisted
	 * bytes map to "desconocido".
	 */
	private String getCaracterAsciiIs(byte d)
	{
		String resp;
		switch (d)
		{
			case 13:
				resp = "retornocarro";
				break;
			case 32:
				resp = "espacio";
				break;
			case 45:
				resp = "signomenos";
				break;
			case 10:
				resp = "tap";
				break;
			default:
				resp = "desconocido";
				break;
		}
		if(isANumber(d))
			resp = "numero";
		return resp;
	}

	/**
	 * Reads 1 to 3 ASCII digits as a decimal number and casts it to a byte. For example, "200"
	 * gives 200, which becomes -56; four or more digits give 0.
	 */
	private byte getByte(byte[] d)
	{
		if(d.length>3)
			return 0;
		else if(d.length==1)
			return (byte) (d[0]-0x30);
		else if(d.length==2)
			return (byte) ((d[0]-0x30)*10 +(d[1]-0x30));
		else
			return (byte) ((d[0]-0x30)*100 +(d[1]-0x30)*10+(d[2]-0x30));
	}


	/** cada numero de la cadena debe terminar en un espacio */
	public byte[] convertAsciisToBytes(byte[] a)
	{
		byte [] resultados = null;
		int i =0,j=0;
		int longEfectiva= 0;
		byte[] tmpb = null;
		boolean isNeg = false;
		for(i = 0;i<a.length;i++)
		{
			if(getCaracterAsciiIs(a[i]).equals("numero"))
			{
				longEfectiva++;
				// Jumping to the space skips the rest of the number's digits, so each number is
				// counted once.
				for(int k=i+1;k<a.length;k++)
				{
					if(getCaracterAsciiIs(a[k]).equals("espacio"))
					{
						i = k;
						break;
					}
				}
			}
		}

		resultados = new byte[longEfectiva];
		for(i=0,j = 0;i<a.length;i++)
		{
			String tmp  = getCaracterAsciiIs(a[i]);
			if(tmp.equals("numero"))
			{
				for(int k=i+1,c=1;k<a.length;k++,c++)
				{
					if(getCaracterAsciiIs(a[k]).equals("espacio"))
					{
						tmpb = new byte[c];
						for(int y = 0;y<c;y++)
						{
							tmpb[y] = a[i+y];
						}
						i = k;
						break;
					}
				}
				if(isNeg==false)
					resultados[j]=getByte(tmpb);
				else
				{
					resultados[j]= (byte) -getByte(tmpb);
					isNeg = false;
				}
				j++;
			}
			else if(tmp.equals("signomenos"))
			{
				isNeg = true;
			}
		}
		return resultados;
	}

	public byte[] getIdsEcontrados()
	{
		return  this.idsEncontrados;
	}

	/**
	 * Refreshes the cached list and count from the protocol, so later calls to getNrosPuertos
	 * reflect this refresh.
	 */
	public String[] getPuertos()
	{
		this.Puertos = this.protocoloComm.getPortDisponibles();
		this.cantPorts = this.protocoloComm.getCantidadDePuertosDisponibles();
		return Puertos;
	}

	/**
	 * Cached count from the last getPuertos call or from the constructor.
	 */
	public int getNrosPuertos()
	{
		return cantPorts;
	}

	public int[] getChequeados()
	{
		return this.chequeo;
	}

	public void run()
	{
		String tmpErr;
		if(!this.Terminar)
		{
			// Busy-waits with no sleep until the protocol reports a processed reply, a reception
			// error or a CRC error, or until Terminar is set.
			while(!this.protocoloComm.IsRecepcionProcesada() && !this.protocoloComm.IsRecepcionError() && !this.protocoloComm.IsCrcError() && !this.Terminar)
			{
			}
			tmpErr = this.controlErrores.getError();
			if (tmpErr.equals(this.controlErrores.ERR_OK))
			{
				// The byte protocol delivers its values and the received text. The others deliver
				// the values and the single value as decimal text. Any error is delivered as
				// "ERROR". The state is cleared before delivering, as a listener may already send
				// the next request, whose reply must not be cleared.
				byte[] valores = this.protocoloComm.geValoresRecivido();
				this.controlErrores.limpiarErrores();
				if(this.nroProtocolo==this.PROTOCOLO_BYTES)
				{
					recepcionar(valores);
					recepcionar(((ProtocoloByteAByte)this.protocoloComm ).getStrigRecivido());
				}
				else
				{
					recepcionar(valores);
					recepcionar(Integer.toString(this.protocoloComm.geValorRecivido()));
				}
			} else
			{
				System.out.println(tmpErr);
				this.controlErrores.limpiarErrores();
				recepcionar("ERROR");
			}
		}
		// Reached on every path, including when Terminar was already set and nothing was
		// delivered.
		this.isLastTxFinish = true;
	}


	/**
	 * Link test run by iniciarConexion; it reports its result through the shared isTestOk field
	 * that the waiting caller reads after join.
	 */
	class Testeadora implements  Runnable
	{
		public void run()
		{
			String tmpErr;
			try {
				// Waits 1.5 seconds after connecting before sending the test request.
				Thread.sleep(1500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// The test runs with a 2000 ms timeout; afterwards 700 ms is set for normal traffic.
			// The wait below has no Terminar check, so it ends only on a reply or an error.
			protocoloComm.setTimeOut(2000);
			protocoloComm.testComm((byte)56,(byte)0);
			while(!protocoloComm.IsRecepcionProcesada() && !protocoloComm.IsRecepcionError() && !protocoloComm.IsCrcError())
			{

			}
			protocoloComm.setTimeOut(700);
			tmpErr = controlErrores.getError();
			if (tmpErr.equals(controlErrores.ERR_OK))
			{
				isTestOk = true;
			}
			else
			{
				isTestOk = false;
			}
		}
	}
}
