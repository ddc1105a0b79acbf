package aplicacion;

import instrumento.ConfigInstrument;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.Exchanger;

import javax.swing.Timer;

/**
 * Polls every enabled instrument over the serial connector, one address per read. A Swing Timer
 * ticks every 100 ms and starts a new sweep thread once every intervalo/100 ticks.
 */
public class LectorIntrumentos {
	public final int MaxIntervalo = 3600000;
	public final int MinIntervalo = 100;
	private List<ConfigInstrument>listOfConfIntsEnables;
	private long intervalo, counter;
	private Timer timer;
	private ConectorSerial conectorSerial = null;
	private volatile boolean stop = false;
	private boolean isRuning = false;
	private Exchanger<String> myDataExchanger = new Exchanger<String>();
	private Enviador2 enviador;
	private Thread env;

	class Enviador2 implements Runnable{
		private int cantidadIntrument, indexInstrument, indexAdress, cantidadDatos;
		private List<String> Adress;
		private String dato;
		private int intentos;
		private boolean isLecturaOk = false;

		public Enviador2() {
			intentos = 0;
			indexAdress = indexInstrument = 0;
		}

		private synchronized void comenzar() {
			indexAdress = indexInstrument = 0;
			isLecturaOk = false;
			intentos = 0;
			// With no list, an empty list or stop set, this returns before isRuning is set, so
			// run() ends at once and isLecturaOk stays false.
			if(listOfConfIntsEnables == null || stop || listOfConfIntsEnables.size() <= 0)
				return;
			isRuning = true;
			Adress = listOfConfIntsEnables.get(indexInstrument).getAdress();
			cantidadDatos = Adress.size();
			// indexAdress always points one past the address being read, which is why
			// getCurrentAdress subtracts 1. It is stepped before each read, as the reply may be
			// delivered before leer returns.
			indexAdress++;
			conectorSerial.leer(Adress.get(0), listOfConfIntsEnables.get(indexInstrument).getIdInstrument());
			try {
				// Blocks until the reading thread passes the reply through this Exchanger (see
				// getIntercambiador). The text "ERROR" marks a failed read.
				dato = myDataExchanger.exchange("");
				if(!dato.equals("ERROR")) {
					intentos = 0;
					isLecturaOk = true;
				}
				else {
					// Stepping the index back makes the next continuar retry the same address.
					// After more than 10 failures in a row the sweep ends with isLecturaOk false.
					indexAdress--;
					intentos++;
					//hasta aqui 10 intentos!! 
					if(intentos > 10) {
						isRuning = false;
					}
				}
			} catch (InterruptedException e) {
				return;
			}

		}

		private synchronized void continuar() {
			isLecturaOk = false;
			if(listOfConfIntsEnables == null || stop) 
				return;
			//True siempre y cuando en la confiInstrumento, muestra variable de la adress
			if(indexAdress < cantidadDatos){
				indexAdress++;
				conectorSerial.leer(Adress.get(indexAdress - 1), listOfConfIntsEnables.get(indexInstrument).getIdInstrument());
				try {
					dato = myDataExchanger.exchange("");
					if(!dato.equals("ERROR")) {
						intentos = 0;
						isLecturaOk = true;
					}
					else {
						indexAdress--;
						intentos++;
						//hasta aqui 10 intentos!! 
						if(intentos > 10) {
							isRuning = false;
						}
					}
				} catch (InterruptedException e) {

					return;
				}
				return;
			}
			//Paso aqui cuendo termine de recorrer todas las adress que 
			//se deben mostrar de ese instrumento!
			//Ahora tengo que crear un nuevo envio y uno nuevo para el siguiente instrumento!
			cantidadIntrument = listOfConfIntsEnables.size();
			indexInstrument++;
			//True, si hay nuevo instrumento a recorrer!!
			if(indexInstrument < cantidadIntrument){
				indexAdress = 0;
				Adress = listOfConfIntsEnables.get(indexInstrument).getAdress();
				cantidadDatos = Adress.size();
				indexAdress++;
				conectorSerial.leer(Adress.get(0), listOfConfIntsEnables.get(indexInstrument).getIdInstrument());
				try {
					dato = myDataExchanger.exchange("");
					if(!dato.equals("ERROR")){
						intentos = 0;
						isLecturaOk = true;
					}
					else {
						indexAdress--;
						intentos++;
						//hasta aqui 10 intentos!! 
						if(intentos > 10) {
							isRuning = false;
						}
					}
				} catch (InterruptedException e) {
					return;
				}
				return;
			}
			//Paso aqui cuando no hay nuevos instrumentos que recorrer!! fin!!
			isRuning = false;
			indexInstrument = 0;
			indexAdress = 0;
			isLecturaOk = true;
		}

		// The instrument index is left as it is, since the reply to a read in flight is still
		// taken as from that instrument; comenzar starts again from the first.
		public void stop() {
			isRuning = false;
		}

		public void reStart() {
		}

		public int getIndexInstrument() {
			return indexInstrument;
		}

		public int getIndexAdress() {
			return indexAdress;
		}

		public int getCantidadDatos() {
			return cantidadDatos;
		}

		public String getUltimoDato() {
			return dato;
		}
		public boolean getIsLecturaOk() {
			return isLecturaOk;
		}
		@Override
		public void run() {
			comenzar();
			while(isRuning) {
				continuar();
			}

		}

	}

	public LectorIntrumentos(long _intervalo, ConectorSerial cs) {
		conectorSerial = cs;
		enviador = new Enviador2();
		// Clamps the interval to 100..3600000 ms.
		if(_intervalo <= MaxIntervalo && _intervalo >= MinIntervalo) {
			intervalo = _intervalo;
		}
		else if(_intervalo < MinIntervalo)
			intervalo = MinIntervalo;
		else if(_intervalo > MaxIntervalo)
			intervalo = MaxIntervalo;

		// For example, 1500 ms gives 15 ticks of 100 ms.
		counter = intervalo/100;
		conectorSerial.setTimeOut(40);
		// El timer cuenta ticks de 100 ms hasta cumplir el intervalo
		timer = new Timer(100, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(--counter > 0)
					return;
				counter = intervalo/100;
				// The previous sweep is still running. Wait for it; a sweep stopped by stopBarrido
				// meanwhile ends here, otherwise only a successful sweep lets polling continue and
				// a failed one closes the port.
				if(env.isAlive()) {
					timer.stop();
					try {
						env.join();
						if(stop)
							return;
						if(enviador.getIsLecturaOk()) {
							timer.start();
							env = new Thread(enviador);
							env.start();
						}
						else {
							stopBarrido();
							conectorSerial.desconectarse();
							PanelPrincipal.changeToDesconect();
						}
					} catch (InterruptedException e1) {
						System.out.println(e1.getMessage());
					}
					return;
				}
				// The previous sweep already ended without a good reading.
				if(env != null && enviador.getIsLecturaOk() == false) {
					stopBarrido();
					conectorSerial.desconectarse();					
					PanelPrincipal.changeToDesconect();
					return;
				}
				env = new Thread(enviador);
				env.start();
			}
		});
	}

	public Exchanger<String> getIntercambiador() {
		return myDataExchanger;
	}
	public int getCurrentIntrument() {
		return enviador.getIndexInstrument();
	}
	public int getCurrentAdress() {	
		return enviador.getIndexAdress() - 1;
	}
	public int getCantidad() {
		return enviador.cantidadDatos;
	}
	public String getUltimoDato(){
		return enviador.getUltimoDato();
	}
	public void setListOfInstrumentConf(List<ConfigInstrument>listaInsrumentos) {
		listOfConfIntsEnables = listaInsrumentos;
	}

	/**
	 * The count starts again from the new interval, so a shorter one is not kept waiting for the
	 * rest of a longer count.
	 */
	public void setNewIntervalo(long _intervalo) {
		if(_intervalo <= MaxIntervalo && _intervalo >= MinIntervalo) {
			intervalo = _intervalo;
		}
		else if(_intervalo < MinIntervalo)
			intervalo = MinIntervalo;
		else if(_intervalo > MaxIntervalo)
			intervalo = MaxIntervalo;
		counter = intervalo/100;
	}
	public long getActualIntervalo() {
		return intervalo;
	}
	/**
	 * stop makes comenzar and continuar return without reading.
	 */
	public void stopBarrido() {
		timer.stop();
		enviador.stop();
		stop = true;
	}

	public boolean isStop() {
		return stop;
	}

	/**
	 * The first sweep starts immediately, before the first timer tick.
	 */
	public void iniciar() {
		// Already polling, as when a nested stop and start ran meanwhile: a second sweep thread
		// would share this one's state.
		if(!stop && env != null && env.isAlive())
			return;
		stop = false;
		env = new Thread(enviador);
		env.start();
		timer.start();
	}

}
