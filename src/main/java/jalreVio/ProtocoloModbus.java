package jalreVio;

import jssc.SerialPortEvent;

///
///control de procotolo modbus
///
///

public class ProtocoloModbus extends Protocolos{
/**
 * 9 bytes fits the largest reply: the 8-byte write echo. A read reply is 7 bytes.
 */
private byte[] mensajeRecivido = new byte[9];
private int valorRecivido;
private byte Id = 0x01;
private byte funcion = FUNC_ESCRITURA;
private byte cantByteARecv;
private int index;
private boolean recepcionProcesada = false;
private boolean recepcionCompleta = false;
private boolean recepError = false;
private boolean crcError = false;
private boolean recepcionEnEspera =false;
private final Terminal_V01 term;

public final static byte FUNC_LECTURA1 = 0x03;//identificacion	(testCom)
public final static byte FUNC_LECTURA2 = 0x04;//Leer 
public final static byte FUNC_ESCRITURA = 0x06;//Escribir 

  public ProtocoloModbus(Terminal_V01 t)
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

  public int sendMensaje(byte[] datos)
    {
    byte[] mensaje = null;
    if (! IsRecepcionEnEspera())
      {
        // Here the CRC is stored in bytes 6 and 7, low byte first, so the whole frame goes out in
        // one sendBytes.
        mensaje = new byte[8];
        mensaje[0] = Id;   //ID
        mensaje[1] = funcion;    //funcion
        mensaje[2] = datos[0];   //direccion Hi byte
        mensaje[3] = datos[1];  //direccion loww byte
        if ((funcion == FUNC_LECTURA1) || (funcion == FUNC_LECTURA2))
          {
            mensaje[4] = 0x00;  //cantidad registros a recibir Hi
            mensaje[5] = 0x01;  //cantidad registros a recibir loww
            // Read reply: id, function, byte count, two data bytes and two CRC bytes.
            cantByteARecv = 7;
            }
        if (funcion == FUNC_ESCRITURA)
          {
          mensaje[4] = datos[2];  //datos a escribir Hi
          mensaje[5] = datos[3];  //datos a escribir low
          // A write is answered with an echo of the 8-byte request.
          cantByteARecv = 8;
            }
        index = 0;
        // CRC
        recepcionCompleta = false;
        recepcionProcesada = false;
        recepError = false;
        crcError = false;
        recepcionEnEspera = true; //hasta la respuesta, su error de CRC o el timeout
        // Only the first 6 bytes are covered. The CRC bytes themselves are not included.
        long crc = crc_control(mensaje,6);
        byte tmp = (byte)(crc & 0xFF);
        mensaje[6] = tmp;
        tmp = (byte)((crc & 0xFF00) >> 8);
        mensaje[7] = tmp;
        sendBytes(mensaje);
        timeOutStart();
        return 0;
        }
    else return -1;
    }


  public synchronized boolean IsRecepcionEnEspera()
  {
        return this.recepcionEnEspera;
  }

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

  public  void clearError()
  {
      recepcionCompleta = false;
      recepcionProcesada = false;
      recepError = false;
      crcError = false;
  }
  
  //devuelve valor de tipo entero obtenido del equipo
  public synchronized int geValorRecivido()
  {
        return valorRecivido;
  }

  public synchronized boolean IsRecepcionOK()
    {   // si la recepcion de los datos a finalizado verifica el CRC del buffer de datos recividos.
       if(this.recepcionCompleta)
         {
          // With a 7-byte read reply, bytes 0..4 are checked against [5] (low) and [6] (high).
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
//devuelve valor de tipo entero obtenido del equipo
    public synchronized int getRecepcion()
    {
       if(IsRecepcionOK())
          {
            // For a read this takes [3] and [4]. For a write echo it takes [4] and [5], which is
            // the value written.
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
//check de procotolo y comunicacion
    public synchronized void testComm(byte dirChecklo, byte dirCheckhi)
     {
      setFuncion(FUNC_LECTURA1);//funcion
      this.sendMensaje(new byte[]{dirCheckhi,dirChecklo});//envio
     }


    @Override
	public synchronized void isTimeOutAction()
        {
        timeOutStop();//para el timer

        if(!recepcionCompleta)
           {
            this.recepError = true;
            this.recepcionEnEspera =false;
           }
        }
//duvuelve el array de bytes recividos
	public synchronized  byte[] geValoresRecivido()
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
        if(tmp != null)
          {
          // The limit of 9 matches the buffer length. Extra bytes are discarded.
          for (int i=0; (i<tmp.length) && (index < 9);i++)
             {
            this.mensajeRecivido[this.index] = tmp[i];
            index++;
              }
          // Using >= means a longer burst still completes. No thread is started, so callers poll
          // IsRecepcionProcesada and geValorRecivido.
          if (index >= this.cantByteARecv)//buffer completo
              {
              timeOutStop();//para el timer
              recepcionCompleta = true;
              valorRecivido = getRecepcion();//obtiene el valor final de los datos
              }
          }
      }
    }

}
