/*
 * Wraps one jssc serial port: it lists port names, opens a port at a given speed with 8 data bits,
 * 1 stop bit, no parity and no flow control, sends bytes or strings, and reads whatever the input
 * buffer holds. Failures never throw to the caller; they set one of five flags, which getError
 * reads by code and resetErrores clears. portOpen must run first, since the send, listener and
 * probe methods all work on the port it creates. Subclasses supply serialEvent, which receives the
 * received-character events registered in portOpen.
 */
package jalreVio;

import comun.ChangeEventListener;
import comun.Event;
import comun.TimeOut;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

public abstract class ComPortHandler implements SerialPortEventListener {

	/**
	 * Codes passed to getError, each mapped to one flag in its switch; any other value makes
	 * getError return false.
	 */
	public final byte ERROR_CONEXION = 0;
	public final byte ERROR_PORT =1;
	public final byte ERROR_ENVIO =2;
	public final byte ERROR_RECEP =3;
	public final byte ERROR_CLOSE =4;	
	
	private final String SERIAL_PORT = "serial_port";
	private final String SERIAL_BAUD = "serial_baud";
	    
	
	/**
	 * Stays null until the first portOpen, which replaces it with a new port object for the named
	 * port.
	 */
	private SerialPort serialPort = null;
	
	private boolean errorRecep = false;
	private boolean errorConexion = false;
	private boolean errorPort = false;
	private boolean errorEnvio = false;
	
	private boolean errorClosed = false;

	
	/**
	 * Writes eight zero bytes. If the write blocks, the timer in isPortOk marks the port as
	 * failed; a write that fails marks it here.
	 */
	class CheckPort implements Runnable{

	
		@Override
		public void run() {
		
			try {
				serialPort.writeByte((byte)0);
				serialPort.writeByte((byte)0);
				serialPort.writeByte((byte)0);
				serialPort.writeByte((byte)0);
				
				serialPort.writeByte((byte)0);
				serialPort.writeByte((byte)0);
				serialPort.writeByte((byte)0);
				serialPort.writeByte((byte)0);
			} catch (SerialPortException e) {
			
				e.printStackTrace();
				// isok is shared by this writer thread, the timer listener in isPortOk and
				// isPortOk itself, which sets it to true before starting either of them.
				isok=false;
			}
		
			
			
		}
	
		
		
	}
	
	//devuelve si se hay un equipo dando respuesta en el puerto pero este puerto estya conectado
	boolean isok;
	
	
	/**
	 * devuelve un byte array el cual contiene lo que hay en el buffer de la com
	 * @param oEvent
	 * @return byte[]
	 */
			public synchronized byte[] lectorDatos(SerialPortEvent oEvent)
			{
			// Only received-character events with a positive count are read; any other event
			// returns null, as does a read that throws, which also sets errorRecep.
			if (oEvent.isRXCHAR() && oEvent.getEventValue() > 0) {
				try {

					int available = serialPort.getInputBufferBytesCount();
					byte[] chunk = new byte[available];
					// The array sized from available is discarded and replaced by the one
					// readBytes returns, so the chunk's length comes from readBytes.
					chunk = serialPort.readBytes();
					return chunk;
				}
				catch (Exception e) {
					errorRecep = true;
					}
				}
			return null;
			}

	/**
	 * devuelve un vector con los nombres de los puertos
	 * @return
	 */
			public String[]  PortFinder()
			{
	        String[] portNames = SerialPortList.getPortNames();
	        for(int i = 0; i < portNames.length; i++){
	            System.out.println(portNames[i]);
	        }
	        // An empty list sets errorPort and gives null instead of an empty array, so callers
	        // must check for null.
	        if(portNames.length < 1){
	            System.out.println("No hay puertos Com");
	            errorPort = true;
	            return null;
	        }
	        return portNames;
			}


/**devuelve la cantidad de puertos disponibles
 * 
 * @return
 */
	public int getCantidadDePuertosDisponibles()
	{
		// The ports are listed again on every call, so this count can differ from an earlier
		// PortFinder result if ports appear or vanish in between.
		String[] portNames = SerialPortList.getPortNames();
		return portNames.length;
	}

			public boolean portOpen(String portName, int nSpeed) 
			{
		        
		        boolean success = false;
		        // Any previous port is closed first and close failures are ignored, so the handler
		        // holds at most one open port.
		        if(serialPort != null){
		            try{
		                serialPort.closePort();
		            }
		            catch (Exception e){
		            }
		        }
		        serialPort = new SerialPort(portName);
		        try{
		            // Each step runs only if the one before it succeeded, and every later else
		            // branch also fires after a failure. For example, openPort returning false
		            // sets errorPort and then errorConexion twice. An exception sets only
		            // errorConexion.
		            success = serialPort.openPort();
		            if(success){
		                success = serialPort.setParams(nSpeed, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
		            }
		            else{
		                System.out.println("ERROR open serial port " +portName );
		                errorPort = true;
		            }
		            if(success){
		                success = serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
		            }
		            else{
		                System.out.println("ERROR setting port " +portName +" parameters.");
		                errorConexion = true;
		            }
		            if(success){
		                // serialEvent receives only received-character events.
		                serialPort.addEventListener(this, SerialPort.MASK_RXCHAR);
		            }
		            else{
		                System.out.println("ERROR setting port " +portName +" NOFLOW control mode.");
		                errorConexion = true;
		            }
		            if(success){
		                System.out.println("Open port " + portName + " - Success." );
		            }
		            else{
		                System.out.println("Open port " + portName + " - FAIL (without exceptions)" );
		                errorConexion = true;
		            }
		        }
		        catch(SerialPortException ex){
		            System.out.println(ex.toString());
		            success = false;
		            errorConexion = true;
		        }

		        if(success){

		            System.out.println("Open port "  + portName + " " + nSpeed + " Baud " + "ok!");
		        }
		        return success;
		    }
			/**
			 * Adds a listener for received characters on the current port; it needs portOpen to
			 * have run first.
			 */
			public void portAddListener(SerialPortEventListener listener)
			{
			try {
				serialPort.addEventListener(listener, SerialPort.MASK_RXCHAR);
			} catch (SerialPortException e) {
				System.out.println(e.getMessage());
			}
			}
			public void portRemoveListener()
			{
			try {
				serialPort.removeEventListener();
				} catch (SerialPortException e) {
					System.out.println(e.getMessage());
				}
			}
			public void portClose() 
			{

				boolean success = false;
		        // With no port, success stays false, so errorClosed is also set when there was
		        // nothing to close.
		        if(serialPort != null){
		            try{
		                success = serialPort.closePort();
		            }
		            catch(SerialPortException ex ){
		                System.out.println(ex.toString());
		                errorClosed = true;
		            }
		        }
		        if(success)
		            {System.out.println("Close port  - Success.");}
		            else{
		            System.out.println("Close port  - unknown error.");
		            errorClosed = true;
		            }
		    }
			
			
			/*
			 * verifica el estado del puerto si esta ocupado o libre
			 */
			public boolean isPortOk()
			{
				// isPortOk starts a 3000 ms timer and the writer thread together. If the timer
				// fires first, its listener interrupts the writer, aborts the pending transmit and
				// sets isok to false. A failed write also sets isok to false.
				if(serialPort==null) return false;
				isok=true;
				CheckPort test=new CheckPort();
				
				Thread hiloTest=new Thread(test);
				TimeOut time=new TimeOut(3000);
				class listenerTimer implements ChangeEventListener
				{
	
					@Override
					public void onEvento(Event ev) {
						hiloTest.interrupt();
						try {
							serialPort.purgePort(SerialPort.PURGE_TXABORT);
						} catch (SerialPortException e) {
							e.printStackTrace();
						}
						isok=false;
						System.out.println("port status FAIL");
						
					}

					@Override
					public void onFinish(Event ev) {
						
					}
					
				}
				listenerTimer timerfunc=new listenerTimer();

				
				time.addEventListener(timerfunc);
				time.start();
				hiloTest.start();
				 // The 4000 ms bound on join is longer than the timer, so isPortOk returns within
				 // about four seconds even if the writer stays blocked.
				 try {hiloTest.join(4000);
				 			} catch (InterruptedException e) {e.printStackTrace();}
				// The timer is stopped and pending output aborted on both paths, so no probe bytes
				// are left for the next user of the port.
				time.stop();
				 //vacia el puerto de datos
				try {
					serialPort.purgePort(SerialPort.PURGE_TXABORT);
				} catch (SerialPortException e) {
					e.printStackTrace();
				}
				 return isok;
				  
			}

			public void sendString(String s) {

				// The send methods neither throw nor return a status: a missing port or a failed
				// write only sets errorEnvio.
				if (serialPort == null){
					System.out.println(" Serial port not open.");
					errorEnvio = true;
					return;
					}
		        try {
		            serialPort.writeString(s);
		        }
		        catch (SerialPortException ex) {
		            System.out.println("send FAIL:" + s);
		            errorEnvio = true;
		        }

		    }
			 public void sendBytes(byte[] b)  {
			 if (serialPort == null){
					System.out.println(" Serial port not open.");
					errorEnvio = true;
					return;
					}
		        try {
					
					serialPort.writeBytes(b);
					
		        }catch (SerialPortException ex) {
		        	System.out.println("send FAIL:" + b);
		        	errorEnvio = true;
		        }
		    	
		    	
		    }
			 
			 public void sendByte(byte b) {
		        if (serialPort == null){
		        	System.out.println(" Serial port not open.");
		        	errorEnvio = true;
		        	return;
		        }
		        try {		
		            serialPort.writeByte(b);
		        }
		        catch (SerialPortException ex) {
		            System.out.println("send FAIL:" + b );
		            errorEnvio = true;
		        }
		       
		    }
		    
			public void sendEntero(long data){
				byte tmp;
				
				// Only the low 16 bits are sent, low byte first; for 0x12345 the bytes are 0x45
				// and then 0x23, and the 0x1 is dropped.
				tmp = (byte) (data & 0xFF);
				sendByte(tmp);
				tmp = (byte) ((data & 0xFF00)>> 8);
				sendByte(tmp);
				
				
			}
		    /**
		     * Flags stay set until resetErrores runs; ErroresProcessor calls it each time it
		     * reports one of these five errors.
		     */
		    public boolean getError(byte error){
		    	
		    	switch(error){
		    	
		    	case ERROR_CONEXION:
		    		return this.errorConexion;
		    	
		    	case ERROR_PORT:
		    		return this.errorPort;
		    	case ERROR_ENVIO:
		    		return this.errorEnvio;
		    	case ERROR_RECEP:
		    		return this.errorRecep;
		    	case ERROR_CLOSE:
		    		return this.errorClosed;
		    		
		    	}
		    	
		    	return false;
		    }

			/**
			 * isok is not among the values cleared here.
			 */
			public void resetErrores() {
				
				this.errorConexion = false;
				this.errorPort = false;
				this.errorEnvio = false;
				this.errorRecep = false;
				this.errorClosed = false;
			}
			
			public void flush()
			{
			}
			
}
