/*
 * Builds 6-byte request frames (id, function, two address bytes, then either a register count or
 * two data bytes) and sends them followed by a checksum from crc_control. It then starts the
 * inherited timeout. serialEvent collects reply bytes in an 8-byte buffer. Once cantByteARecv
 * bytes have arrived, it stops the timer, checks the trailing checksum, decodes the two data bytes
 * into valorRecivido and starts a thread running term. The status flags are shared by the caller,
 * the serial callback and the timeout callback. sendMensaje returns -1 while recepcionEnEspera is
 * set, which is cleared by a decoded reply, a CRC mismatch, a timeout or CancelarRecepcion.
 */
package jalreVio;

import jssc.SerialPortEvent;

///
///control de procotolo Dhacel
///
///

public class ProtocoloDhacel extends Protocolos{
/**
 * Reply buffer; its size caps how many bytes serialEvent stores for one request.
 */
private byte[] mensajeRecivido = new byte[8];
private int valorRecivido;
private byte Id = 0x01;
private byte funcion = FUNC_ESCRITURA;
/**
 * Expected reply length, set to 8 by sendMensaje; any other function value leaves it unchanged (0
 * before the first send).
 */
private byte cantByteARecv;
/**
 * Next write position in mensajeRecivido, reset to 0 by every accepted send.
 */
private int index;
private boolean recepcionProcesada = false;
private boolean recepcionCompleta = false;
private boolean recepError = false;
private boolean crcError = false;
private boolean recepcionEnEspera =false;
private final Terminal_V01 term;

public final static byte FUNC_LECTURA1 = 0x03;//identificacion	(testCom)
public final static byte FUNC_LECTURA2 = 0x01;//Leer
public final static byte FUNC_ESCRITURA = 0x06;//Escribir

  public ProtocoloDhacel(Terminal_V01 t)
  {
      super();
      term = t;

  }

  public void setId(byte id)
    {
      Id = id;
    }

  public void setFuncion(byte func)
    {
      funcion = func;
    }

  /**
   * datos needs two bytes for read functions and four for FUNC_ESCRITURA. Example: Id 0x01,
   * FUNC_ESCRITURA and datos {0x00,0x10,0x01,0x2C} give frame 01 06 00 10 01 2C.
   */
  @Override
  public int sendMensaje(byte[] datos)
    {
    byte[] mensaje = null;
    if (! IsRecepcionEnEspera())
      {
        mensaje = new byte[6];
        mensaje[0] = Id;   //ID
        mensaje[1] = funcion;    //funcion
        mensaje[2] = datos[0];   //direccion Hi byte
        mensaje[3] = datos[1];  //direccion loww byte
        if (funcion == FUNC_LECTURA1 || funcion == FUNC_LECTURA2)
          {
            mensaje[4] = 0x00;  //cantidad registros a recibir Hi
            mensaje[5] = 0x01;  //cantidad registros a recibir loww
            cantByteARecv = 8;
            }
        if (funcion == FUNC_ESCRITURA)
          {
          mensaje[4] = datos[2];  //datos a escribir Hi
          mensaje[5] = datos[3];  //datos a escribir low
          cantByteARecv = 8;
            }
        // Buffer position and flags are reset before any byte is written, so a reply arriving
        // right after sendBytes starts at index 0 with cleared status.
        index = 0;
        // CRC
        recepcionCompleta = false;
        recepcionProcesada = false;
        recepError = false;
        crcError = false;
        recepcionEnEspera = true; //hasta la respuesta, su error de CRC o el timeout
        // Checksum covers all six frame bytes and goes out through sendEntero after the frame.
        long crc = crc_control(mensaje,6);
        sendBytes(mensaje);
        sendEntero(crc);
        timeOutStart();
        return 0;
        }
    else return -1;
    }


  public synchronized boolean IsRecepcionEnEspera()
  {
        return this.recepcionEnEspera;
  }

  /**
   * Lets the caller abandon the wait and reports it as an error; the timer is not stopped here.
   */
  public synchronized void CancelarRecepcion()
  {
        this.recepcionEnEspera = false;
        this.recepError=true;
  }

  public boolean IsRecepcionCompleta()
  {
     return this.recepcionCompleta;
  }

  public synchronized boolean IsRecepcionProcesada()
  {
       return this.recepcionProcesada;
  }

  public synchronized boolean IsRecepcionError()
  {
       return this.recepError;
  }

  public synchronized boolean IsCrcError()
  {
        return crcError;
  }

  /**
   * recepcionEnEspera is left as is, so this alone does not reopen sendMensaje.
   */
  public  void clearError()
  {
      recepcionCompleta = false;
      recepcionProcesada = false;
      recepError = false;
      crcError = false;
  }

  public synchronized int geValorRecivido()
  {
        return valorRecivido;
  }

  /**
   * Checksums the first cantByteARecv-2 bytes and compares low byte then high byte with the last
   * two. With 8 bytes, bytes 0 to 5 are checked against bytes 6 and 7. A mismatch sets crcError
   * and ends the wait.
   */
  public boolean IsRecepcionOK()
    {
       if(this.recepcionCompleta)
         {
          long crc = crc_control(mensajeRecivido, this.cantByteARecv -2);
          byte low = (byte)(crc & 0xFF);
          byte hi  = (byte)((crc & 0xFF00) >> 8);
          if ((this.mensajeRecivido[this.cantByteARecv -2] == low)&&(this.mensajeRecivido[this.cantByteARecv -1] == hi  ))  return true;
          else {
               this.crcError = true;
               this.recepcionEnEspera = false;
               return false;
               }
         }
         else return false;
     }

    /**
     * With an 8-byte reply, byte 4 is the high byte and byte 5 the low. Example: 0x01 and 0x2C
     * give 300. Returns 0 when the check fails; IsCrcError separates this from a real zero.
     */
    public int getRecepcion()
    {
        if(IsRecepcionOK())
          {
            int tmp = this.mensajeRecivido[this.cantByteARecv -3] & 0xFF;
            tmp += this.mensajeRecivido[this.cantByteARecv -4] << 8;
            this.recepcionProcesada = true;
            this.recepcionEnEspera=false;
            return tmp;
        }
        else
        {
          return 0;
        }
     }

    /**
     * Arguments come low byte first, but the frame puts the high byte first; funcion stays
     * FUNC_LECTURA1 for later sends.
     */
    public void testComm(byte dirChecklo, byte dirCheckhi)
     {
      setFuncion(FUNC_LECTURA1);
      this.sendMensaje(new byte[]{dirCheckhi,dirChecklo});
     }


    /**
     * Reached through the timer listener in Protocolos; only an unfinished reply counts as an
     * error.
     */
    @Override
	public synchronized void isTimeOutAction()
        {
        timeOutStop();

        if(!recepcionCompleta)
           {
            this.recepError = true;
            this.recepcionEnEspera =false;
           }
        }

	/**
	 * Returns the buffer field itself, so later receptions overwrite what the caller holds.
	 */
	public  byte[] geValoresRecivido()
    {
        if (IsRecepcionCompleta()) return mensajeRecivido;
        else return null;

    }

@Override
public void serialEvent(SerialPortEvent event)
    {
      byte[] tmp = null;
      if((event.isRXCHAR())&&(event.getEventValue() > 0))
      {
        tmp = lectorDatos(event);
        // Bytes beyond the buffer size are dropped by the loop bound.
        if(tmp == null) return; //error de lectura del puerto
        for (int i=0; (i<tmp.length) && (index < this.mensajeRecivido.length);i++)
           {
          this.mensajeRecivido[this.index] = tmp[i];
          index++;
            }
         if (index == this.cantByteARecv)
            {
            timeOutStop();
            recepcionCompleta = true;
            if (IsRecepcionCompleta())
              {
                valorRecivido = getRecepcion();
                // A new thread runs term for every completed reply, even when the CRC check
                // failed.
                Thread hiloRecp = new Thread(term);
                hiloRecp.start();
                }
        }
      }
    }

}
