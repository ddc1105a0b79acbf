package programador;

import aplicacion.ConectorSerial;
import aplicacion.PanelPrincipal;

import comun.ChangeEventListener;
import comun.Event;

import instrumento.ConfigInstrument;
import instrumento.DataInstrumentTypes;
import instrumento.Direcciones;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.Exchanger;

/**
 * Reads a stored temperature program and its live position from the instrument over the serial
 * connector. Each constructor stops the panel reader and swaps in its own receive listener. It
 * then runs run() on a thread and joins it, so construction blocks until the read finishes and the
 * previous listener is restored.
 */
public class LectorProgramador implements Runnable{

	/**
	 * PROGRAMADOR TIPO VF
	 */
	
	//direccion base de la cantidad de etapas por programa
	private final int ETAPAS_P = 0x4202; 
	
	//direccion base de los parametros de las etapas
	private final int PARAM_P = 0x423E;
	
	//direccion inicial de los segmentos
	private final int DIR_INI_P = 0x4200; 
	
	private ChangeEventListener listenerOld= null;
	
	//referencia a la clase de comunicacion serial
	private ConectorSerial comunicador;
	
	private ConfigInstrument confInstr;
	
	private Direcciones manejadorAdress;
	
	private String etapas;
	
	private String programa;
	
	private String comando;
	
	private String decimales;
	
	private int indexEtapa;
	
	//datos internos
	private Etapa[] DatosEtapas;
	
	private Segmento[] DatosSegmentos;
	
	//datos en tiempo real
	private long tiempoActual;
	private long tiempoTranscurrido;
	
	private String etapaActual;
	private String spActual;
	
	//recibi el dato?
	private boolean recivido;
	
	//estado del pograma 1=corriendo 0=detenido
	private int estadoProg;
	
	//tipo de programador
	private String tipoDePrograma;
	
	private String nroSegmentoActual;
	
	private Thread hilo;
	
	private Exchanger<String> myDataExchanger;
	
	private boolean lecturaIsOk;
	
	class DatoRecividoListener implements ChangeEventListener<LectorProgramador >{

		private String DatoActual;

		/**
		 * Only ETAPAS and NRO_PROG replies are also written straight into fields. Every other
		 * value reaches the reader only through the exchange in onFinish.
		 */
		@Override
		public void onEvento(Event<LectorProgramador > ev) {
			DatoActual = comunicador.getUltimoDato();
			if(comando.equals("ETAPAS")){
				etapas = DatoActual;
			}else if(comando.equals("NRO_PROG")){
				programa = DatoActual;
			}
			
			
		}
		
		/**
		 * exchange blocks until the thread that issued the read calls exchange, pairing each reply
		 * with the waiting read.
		 */
		@Override
		public void onFinish(Event<LectorProgramador > ev){
			
			recivido = true;
			try {
				myDataExchanger.exchange(DatoActual);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
		
 	//constructor para lectura completa del programa
	public LectorProgramador(ConectorSerial com, ConfigInstrument conf,boolean iniciar){
		
		
		comunicador = com;
		confInstr = conf;
		manejadorAdress = new Direcciones();
		
		lecturaIsOk = false;
		
		tipoDePrograma = confInstr.getProgamador();
		 
		PanelPrincipal.DetenerLector();
		
		// The previous listener is saved only when one is registered, and is put back at the end.
		// This reader's own listener is added in either case.
		if(comunicador.isListenerAdd()){
			//guardo el listener anterior
			listenerOld = comunicador.getListenerAdd();
			//pauso el listener anterori
			comunicador.deleteListenerRecepcion();
		}
		//agrego mi listener a recepcion
		comunicador.addListenerRecepcion(new DatoRecividoListener ());
		
		
		programa = "";
		etapas = "";
		tiempoTranscurrido = 0;
		
		myDataExchanger = new Exchanger<>();
		recivido = false;
		
		// The reply reaches the constructor through the exchanger, like every other read.
		getNroPrograma();
		
		try {
			programa =  myDataExchanger.exchange("");
		} catch (InterruptedException e) {}
		
		// Programs are numbered 1 to 30. With iniciar false only the program number is read.
		if(programa.matches("\\d*") && Integer.parseInt(programa)>0 && Integer.parseInt(programa)<=30 && iniciar){//revisar en programador tipo ibar programa puede ser = a 0
			
			hilo = new Thread(this);
			hilo.start();
		
			try {
				hilo.join();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			// If the thread returned early and left a stage unread, the whole array becomes null,
			// so callers never get a partial list.
			if(tipoDePrograma.equals("VF")){
				if(etapas.matches("\\d+")){
					int e = Integer.parseInt(etapas);
					if(e>0 && e<11){
						for(int i=0;i<e;i++){
							if(DatosEtapas[i] == null){
								DatosEtapas = null ;
								break;
							}
						}
					}
				}
			}
							
		}
		
		comunicador.deleteListenerRecepcion();
		
		comunicador.addListenerRecepcion(listenerOld);
		
		PanelPrincipal.IniciarLector();
		
	}
	
	//constructor para lectura datos de un progrma con numero de programa ya definido
	public LectorProgramador(ConectorSerial com, ConfigInstrument conf,String nroProg){
				
		comunicador = com;
		confInstr = conf;
		manejadorAdress = new Direcciones();
		
		lecturaIsOk = false;
		
		tipoDePrograma = confInstr.getProgamador();
		
		PanelPrincipal.DetenerLector();
		
		//si la conexion de recepcion ya contiene un listener
		if(comunicador.isListenerAdd()){
			//guardo el listener anterior
			listenerOld = comunicador.getListenerAdd();
			//pauso el listener anterori
			comunicador.deleteListenerRecepcion();
		}
		//agrego mi listener a recepcion
		comunicador.addListenerRecepcion(new DatoRecividoListener ());
		
		
		
		programa = nroProg;
		etapas = "";
		tiempoTranscurrido = 0;
		
		myDataExchanger = new Exchanger<>();
		
		// Same 1 to 30 range as the other constructor, without the digit test.
		if(Integer.parseInt(programa)>0 && Integer.parseInt(programa)<=30){
			
			hilo = new Thread(this);
			hilo.start();
		
			try {
				hilo.join();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			if(tipoDePrograma.equals("VF")){
				if(etapas.matches("\\d+")){
					int e = Integer.parseInt(etapas);
					if(e>0 && e<11){
						for(int i=0;i<e;i++){
							if(DatosEtapas[i] == null){
								DatosEtapas = null ;
								break;
							}
						}
					}
				}
			
			}
			
		}
		
		comunicador.deleteListenerRecepcion();
		comunicador.addListenerRecepcion(listenerOld);
		
		PanelPrincipal.IniciarLector();
		
	}
	
	public Etapa[] getDatosEtapas(){
		return DatosEtapas;
	}
	
	public Segmento[] getDatosSegmentos(){
		return DatosSegmentos;
	}
	
	public long getTiempoActual(){
		return tiempoActual;
	}
	
	public long getTiempoTranscurrido(){
		return tiempoTranscurrido;
	}
	
	public String getEtapa(){
		return etapaActual;
	}
	
	public String getSp(){		
		return spActual;
	}
	
	public String getDecimales(){
		return decimales;
	}
	
	public int getPrograma(){
		if(programa.matches("\\d*")){
			return Integer.parseInt(programa);
		}else{
			return 0;
		}
	}
	
	private void getValSegmento(int nProg,int nSeg,int index){//nProg(1-30) index(0-4)
		int salto;
		if(nSeg == 1){//segmento 1
			salto = 8;
		}else{//segmentos diferentes de 1
			salto = 9;
		}
		int correccion = 0;
		if(nSeg > 2 ){//un byte de ajuste desde el puntrero
			correccion = nSeg-2;
		}
		comando ="SEG";
		// Each program owns 256 addresses from DIR_INI_P. Segment 1 steps by 8, others by 9, plus
		// one adjust byte per segment above 2. Example: program 1, segment 3, index 2 gives
		// 0x4200+27+4+1 = 0x4220. Segment 0 maps to 0x4200 + 2*index.
		comunicador.leer(
				 DIR_INI_P + 256*(nProg-1) + salto*nSeg + index*2 + correccion//la direccion tomando en cuenta el numero de programa, el segmento y el dato dentro de este
				,confInstr.getIdInstrument());
	}
	
	private void getTiempoProgrmador(){
		comando ="TIEMPOP";
		comunicador.leer(manejadorAdress.getAdress("Tiempo"),confInstr.getIdInstrument());
		
	}
	
	private void getNSegmentoProgrmador(){
		comando ="SEGMENTO";
		comunicador.leer(manejadorAdress.getAdress("Segmento"),confInstr.getIdInstrument());
	}
	
	private void getNroPrograma(){
		comando ="NRO_PROG";
		comunicador.leer(manejadorAdress.getAdress("Programa"), confInstr.getIdInstrument());
				
	}
	
	private void getValEtapa(int nProg){	//nProg(1-30)
		comando ="ETAPAS";	
		// Two addresses per program, so program 30 lands at 0x423C, just below PARAM_P.
		comunicador.leer(
				ETAPAS_P + 2*(nProg-1)//la direccion tomando en cuenta el numero de programa
				,confInstr.getIdInstrument());
	}
	
	private void getValVel(int nProg,int xEtapas){//nProg(1-30) xEtapas(0-9)  
		comando ="VEL";
		indexEtapa = xEtapas;
		// Each program has a 60-address block of ten stages, six per stage: speed at +0,
		// temperature at +2, time at +4. Example: program 2, stage 3 gives 0x423E+60+18 = 0x428C.
		comunicador.leer(
				PARAM_P + 60*(nProg-1) + 6*xEtapas//la direccion tomando en cuenta la etapa seleccionada por cuya velocidad se consulta    
				,confInstr.getIdInstrument());
	}
	
	private void getValTemp(int nProg,int xEtapas){//nProg(1-30) xEtapas(0-9)  
		comando ="TEMP";
		indexEtapa = xEtapas;
		comunicador.leer(
				PARAM_P + 60*(nProg-1) + 6*xEtapas + 2//la direccion tomando en cuenta la etapa seleccionada por cuya temperatura se consulta 
				,confInstr.getIdInstrument());
	}
	
	private void getValTiem(int nProg,int xEtapas){//nProg(1-30) xEtapas(0-9)  
		comando ="TIEM";
		indexEtapa = xEtapas;
		comunicador.leer(
				PARAM_P + 60*(nProg-1) + 6*xEtapas + 4//la direccion tomando en cuenta la etapa seleccionada por cuyo tiempo se consulta
				,confInstr.getIdInstrument());
	}
	
	private void getTiemActual(String parte){
		comando ="TIEM_"+parte;
		if(parte.equals("HI")){
			comunicador.leer(
					manejadorAdress.getAdress("TimeH"),//parte alta del tiempo transcurrido
					confInstr.getIdInstrument());
		}else{
			comunicador.leer(
					manejadorAdress.getAdress("TimeL"),//parte baja del tiempo transcurrido
					confInstr.getIdInstrument());
		}
	}

	private void getEtapaActual(){
		comando ="ETAPA_ACTUAL";
		comunicador.leer(manejadorAdress.getAdress("Etapa"),confInstr.getIdInstrument());
	}
	
	private void getSpActual(){
		comando ="SP_ACTUAL";
		comunicador.leer(manejadorAdress.getAdress(Direcciones.Parametro.SP, Direcciones.ParametroSubName.RAM, 1),confInstr.getIdInstrument());
	}
	
	public int getEstadoProg(){
		return estadoProg;
	}
	
	public boolean getLectutraIsOk(){
		return lecturaIsOk;
	}
	
	@Override
	public void run() {
		
		//si nro programa es invalido
		if(programa.matches("\\d*") == false){
			return;
		}
		//si nro programa es menor a 1
		if((Integer.parseInt(programa)-1) < 0){
			return;
		}
		
		
		
		boolean isok = false;
		int intentos = 0;
		// Decimals are read first because the VF elapsed-time calculation needs them to place the
		// decimal point. Up to ten tries are made.
		do{
			recivido = false;
			
			//leo las decimales
			comando ="DECIMALES";
			comunicador.leer(manejadorAdress.getAdress(DataInstrumentTypes.DataType.DECIMALES, 1),confInstr.getIdInstrument());
			
			try {
				decimales = myDataExchanger.exchange("");
				if(decimales.matches("\\d*")){
					isok = true;
				}
			} catch (InterruptedException e) {}
			
			intentos++;
		}while(isok == false && intentos < 10);
		
		// Any exhausted retry returns early, keeping the fields read so far and leaving
		// lecturaIsOk as it stands.
		if(isok == false){
			return;
		}
		
		//programador tipo VF
		if(tipoDePrograma.equals("VF")){
			
			String tmpVel = "0";
			String tempTemp = "0";
			String tmpTiempo = "0";
						
			isok = false;
			intentos = 0;
			do{
				recivido = false;			
				//leo las etapas del programa
				getValEtapa(Integer.parseInt(programa));
				
				try {
					etapas = myDataExchanger.exchange("");
					// A program holds 1 to 10 stages, matching the ten slots of each 60-address
					// block.
					if(etapas.matches("\\d*") && Integer.parseInt(etapas)>0 && Integer.parseInt(etapas)<=10){
						isok = true;
					}
				} catch (InterruptedException e) {}
				
				intentos++;
			}while(isok == false && intentos < 10);
			
			if(isok == false){
				return;
			}
			
			//instancio las etapas
			DatosEtapas = new Etapa[Integer.parseInt(etapas)];

			//para cada una de las etapas
			for(int i= 0; i<Integer.parseInt(etapas); i++){
				
				//leo la velocidad
				
				
				isok = false;
				intentos = 0;
				do{
					recivido = false;
					getValVel(Integer.parseInt(programa),i);
					
					try {
						tmpVel = myDataExchanger.exchange("");
						if(tmpVel.matches("\\d*")){
							isok = true;
						}
					} catch (InterruptedException e) {}
					
					intentos++;
				}while(isok == false && intentos < 10);
				
				if(isok == false){
					return;
				}
				
				//leo la temperatura
				
				
				isok = false;
				intentos = 0;
				do{
					recivido = false;				
					getValTemp(Integer.parseInt(programa),i);
					
					try {
						tempTemp = myDataExchanger.exchange("");
						// Temperature may be negative: a leading minus followed by digits is
						// accepted.
						if(tempTemp.matches("\\d*") || tempTemp.startsWith("-") && tempTemp.substring(1, tempTemp.length()).matches("\\d*")){
							isok = true;
						}
					} catch (InterruptedException e) {}
					
					intentos++;
				}while(isok == false && intentos < 10);
				
				if(isok == false){
					return;
				}
				
				//leo el tiempo
				
				
				isok = false;
				intentos = 0;
				do{
					recivido = false;
							
					getValTiem(Integer.parseInt(programa),i);

					try {
						tmpTiempo = myDataExchanger.exchange("");
						if(tmpTiempo.matches("\\d*")){
							isok = true;
						}
					} catch (InterruptedException e) {}
					
					intentos++;
				}while(isok == false && intentos < 10);
				
				if(isok == false){
					return;
				}
			
				//creo los objeto con los datos proporcionados
				DatosEtapas[i] = new Etapa(tmpVel, tempTemp, tmpTiempo);
			}
			//fin del for
			
			lecturaIsOk = true;
			
			//temporales alto y bajo del timepo transcurrido
			String tiempoH = "0";
			String tiempoL = "0";
			
			isok = false;
			intentos = 0;
			do{
				recivido = false;
				getTiemActual("LOW");
				try {
					tiempoL = myDataExchanger.exchange("");
					if(tiempoL.matches("\\d*")){
						isok = true;
					}
				} catch (InterruptedException e) {}
				
				intentos++;
			}while(isok == false && intentos < 10);
			
			if(isok == false){
				return;
			}
			
			isok = false;
			intentos = 0;
			do{
				recivido = false;
				getTiemActual("HI");
				try {
					tiempoH = myDataExchanger.exchange("");
					if(tiempoH.matches("\\d*")){
						isok = true;
					}
				} catch (InterruptedException e) {}
				
				intentos++;
			}while(isok == false && intentos < 10);
			
			if(isok == false){
				return;
			}
			
					
			
			//calculo del tiempo actual
			int tmpl = Integer.parseInt(tiempoL);
			int tmph = Integer.parseInt(tiempoH);
			
			if(tmpl >= 0 && tmph >= 0){		
				//asigno el tiempo actual del progrma PC
				tiempoActual = (long)(tmph << 10) + tmpl;
			}else{
				tiempoActual = 0;
			}


			isok = false;
			intentos = 0;
			do{
				recivido = false;
				
				//etapa actual
				getEtapaActual();
				
				try {
					etapaActual = myDataExchanger.exchange("");
					if(etapaActual.matches("\\d*")){
						isok = true;
					}
				} catch (InterruptedException e) {}
				
				
				intentos++;
			}while(isok == false && intentos < 10);
			
			if(isok == false){
				return;
			}
						
			isok = false;
			intentos = 0;
			do{
				recivido = false;
				//sp actual
				getSpActual();
				
				try {
					spActual = myDataExchanger.exchange("");
					if(spActual.matches("\\d*") || spActual.startsWith("-") && spActual.substring(1, spActual.length()).matches("\\d*")){
						isok = true;
					}
				} catch (InterruptedException e) {}
				
				
				intentos++;
			}while(isok == false && intentos < 10);
			
			if(isok == false){
				return;
			}
			
			lecturaIsOk = true;
			
			//calculo del tiempo transcurrido del programa
			
			long span = 0;
			
			double tmpTemp = 0D;
			
			boolean pendinteNeg  = false;
			
			//for de las etapas
				
			for(int i=0; i<DatosEtapas.length; i++){
				
				//obtengo la temperatutra f de la etapa N+1
				String tmp = DatosEtapas[i].getTemperatura();
				
				if(Integer.parseInt(decimales)>0){
					// Inserts the decimal point the instrument leaves implied: "1234" with 1
					// decimal becomes "123.4".
					tmp = new BigDecimal(tmp).movePointLeft(Integer.parseInt(decimales)).toPlainString();
				}
				tmpTemp = Double.parseDouble(tmp);
				
				//obtengo la f temperatuta de la etapa N
				if(i>0){
					tmp = DatosEtapas[i-1].getTemperatura();
					if(Integer.parseInt(decimales)>0){
						tmp = new BigDecimal(tmp).movePointLeft(Integer.parseInt(decimales)).toPlainString();
					}
				}else{
					tmp = "0";
				}
				
				//con la f de la etapa N+1 y la f de la etapa N, obtener la PENDIENTE  
				tmpTemp -= Double.parseDouble(tmp);
				
				if(tmpTemp < 0){
					pendinteNeg = true;
				}else{
					pendinteNeg = false;
				}
				
				//obtengo la velocidad de la etapa N+1
				String tmp2 = DatosEtapas[i].getVelocidad();
				// Speed always carries one implied decimal: "25" becomes 2.5.
				tmp2 = tmp2.substring(0,tmp2.length()-1).concat(".").concat(tmp2.substring(tmp2.length()-1,tmp2.length()));
				double vel = Double.parseDouble(tmp2);
				//obtengo el tiempo de rampa	
				double tiempRamp = Math.abs(tmpTemp)/vel;
				
				//TerminoS EN (60 X TIEMPO DE CADA ETAPA) + (60 X TIEMPO DE RAMPA)
				
				span+= tiempRamp*60 + Integer.parseInt(DatosEtapas[i].getTiempo())*60 ;
				
				//si la esta es la etapa activa
			
				if(i == Integer.parseInt(etapaActual)-1){
					
					//si terminamos de rampear y la etapa esta en while
					if(Integer.parseInt(spActual) >= Integer.parseInt(DatosEtapas[i].getTemperatura()) && pendinteNeg == false){
						
						//programa cirre
						estadoProg = 1;
						tiempoTranscurrido = span - 60*((Integer.parseInt(DatosEtapas[i].getTiempo()))) + tiempoActual;
						return;
						
					}
					//revisar para detectar valores negativos
					else if(Integer.parseInt(spActual) <= Integer.parseInt(DatosEtapas[i].getTemperatura()) && pendinteNeg == true){
						
						//programa cirre
						estadoProg = 1;
						tiempoTranscurrido = span - 60*((Integer.parseInt(DatosEtapas[i].getTiempo()))) + tiempoActual;
						return;
						
					}else{
						
						//programa abierto
						estadoProg = 0;
						tmp = spActual;
						
						if(Integer.parseInt(decimales)>0){
							//spActual en decimal
							tmp = new BigDecimal(tmp).movePointLeft(Integer.parseInt(decimales)).toPlainString();
						}
						//calculo del tiempo transcurrido del programa proporcional a la direfencia de temperatura
						if(i == 0){
							
							//espacio de tiempo proporcional a la diferencia de temperaturas
							double ajuste = (Double.parseDouble(tmp))/vel;
								
							tiempoTranscurrido = (long) (span - 60*((Integer.parseInt(DatosEtapas[i].getTiempo()))) - (60*(tiempRamp)) + (long)(60*ajuste));
							return;
							
						}else{
							
							tmp2 = DatosEtapas[i-1].getTemperatura();
							
							if(Integer.parseInt(decimales)>0){
								tmp2 = new BigDecimal(tmp2).movePointLeft(Integer.parseInt(decimales)).toPlainString();
								
							}
							
							//espacio de tiempo proporcional a la diferencia de temperaturas
							double ajuste = (Double.parseDouble(tmp) - Double.parseDouble(tmp2))/vel;
							
							tiempoTranscurrido = (long) (span - 60*((Integer.parseInt(DatosEtapas[i].getTiempo()))) - (60*(tiempRamp)) + (long)(60*ajuste));
							return;
													
						}
						
					}
				}

			}//fin del for
			//deduje que ya  termino
			
		}else{// de programador tipo IBAR
			
			ArrayList<String> tmpVal = new ArrayList<String>();
			
			//segementos leidos correctamente
			boolean isFinish = false;
			isok = false;
			int maxIndex;
			intentos = 0;
			//para todos los segmentos
			for(int i=0;!isFinish;i++){//tomo el elemento condicion_emergencia y si es D la etapa es opcional y si es E es el final del programa
				if(i == 0){
					maxIndex = 4;
				}else{
					maxIndex = 5;
				}
				//para los datos de un segmento
				for(int j=0; j<maxIndex; j++){
					
					//Pido el dato
					String tmp = "0";		

					boolean isokLec = false;
					do{
						recivido = false;				
						getValSegmento(Integer.parseInt(programa), i , j);
						
						try {
							 tmp= myDataExchanger.exchange("");
							// Only an "ERROR" reply counts as a failed attempt. The counter is
							// reset after each accepted word, so ten errors on one word abort.
							if(tmp.equals("ERROR")){
								intentos++;
							}else{
								isokLec = true;
							}
						} catch (InterruptedException e) {}
						
					}while(isokLec == false && intentos < 10);
					
					if(intentos >= 10){
						return;
					}
					intentos = 0;
					
				
					//en el primer valor de un segmento, 0 indica el final
					if(i>0 && j==0 && tmp.equals("0")){
						isFinish = true;
						break;
					}
					//en el valor de condicion_emergencia de un segmento posterior al primero
					if(i > 0 && j==1 ){
						// The high byte of the second word is the emergency condition. A value of
						// 4 marks the end, and this segment's first word, already stored, is
						// removed.
						byte condEmerg = (byte) ((Integer.parseInt(tmp) >> 8) & 0xff);
						if(condEmerg == 4){
							isFinish = true;
							tmpVal.remove(tmpVal.size()-1);
							break;
						}						
					}

					//guardo el dato
					tmpVal.add(tmp);
					
				}
			}
			//fin del for 
		
			
			
			if(tmpVal.isEmpty()){
				return;
			}
			//instancio el array de segmentos
			DatosSegmentos = new Segmento[((tmpVal.size()-4)/5)+1];
			
			// With fewer than five words the array keeps null entries and the read still counts as
			// successful.
			if(tmpVal.size()<5){
				lecturaIsOk = true;
				return;
			}
			
			//tratamiento del primer segmentos
			
			byte condEmergini = (byte) ((Integer.parseInt(tmpVal.get(5)) >> 8) & 0xff);
			byte tipoTolini = (byte) (Integer.parseInt(tmpVal.get(5)) & 0xff);
			
			if(tipoTolini == 1){	
				// Tolerance type 1 stores the tolerance negated.
				DatosSegmentos[0] = new Segmento(1,condEmergini,tipoTolini,  Integer.parseInt(tmpVal.get(1)), Integer.parseInt(tmpVal.get(7)), -Integer.parseInt(tmpVal.get(8)));
			}else{
				DatosSegmentos[0] = new Segmento(1,condEmergini,tipoTolini,  Integer.parseInt(tmpVal.get(1)), Integer.parseInt(tmpVal.get(7)), Integer.parseInt(tmpVal.get(8)));
			}
			
						
			
			int j = 1;
			//todos los siguientes segmentos
			for(int i = 4;i<tmpVal.size();i+=5){
				
				byte condEmerg;
				byte tipoTol;
				int tiempo;
				int tol;
				
				// Each segment from block i takes its condition, time and tolerance from block
				// i+5. With no following block this is the last segment, so the defaults are
				// condition 4 (end of program), type 2, time 0 and tolerance 0.
				if(((i+5)+1) < tmpVal.size()){
					
					condEmerg = (byte) ((Integer.parseInt(tmpVal.get((i+5)+1)) >> 8) & 0xff);
					tipoTol = (byte) (Integer.parseInt(tmpVal.get((i+5)+1)) & 0xff);
				}else{
					condEmerg = 4;
					tipoTol = 2;
				}
				
				if(((i+5)+3) < tmpVal.size()){
					tiempo = Integer.parseInt(tmpVal.get((i+3)+5));
				}else{
					tiempo = 0;
				}
				
				if(((i+5)+3) < tmpVal.size()){
					tol = Integer.parseInt(tmpVal.get((i+4)+5));
				}else{
					tol = 0;
				}
			
				if(tipoTol == 1){
					
					DatosSegmentos[j] = new Segmento(Integer.parseInt(tmpVal.get(i)),condEmerg,tipoTol , Integer.parseInt(tmpVal.get(i+2)) , tiempo , -tol);
				}else{
					
					DatosSegmentos[j] = new Segmento(Integer.parseInt(tmpVal.get(i)),condEmerg,tipoTol , Integer.parseInt(tmpVal.get(i+2)) , tiempo , tol);
				}
				
				j++;
			}//fin for
			isok = false;
			intentos = 0;
			do{
				recivido = false;
				getSpActual();
				try {
					
					spActual = myDataExchanger.exchange("");
					if(spActual.equals("ERROR") == false ){
						isok = true;
					}
				} catch (InterruptedException e) {}
				intentos++;
			}while(isok == false && intentos < 10);
			if(isok == false){
				return;
			}
			isok = false;
			intentos = 0;
			do{
				recivido = false;	
				getNSegmentoProgrmador();
				try {
					nroSegmentoActual = myDataExchanger.exchange("");
					if(nroSegmentoActual.equals("ERROR") == false ){
						isok = true;
					}
				} catch (InterruptedException e) {}
				intentos++;
			}while(isok == false && intentos < 10);
			if(isok == false){
				return;
			}
			String tmp = "0";
			isok = false;
			intentos = 0;
			do{
				recivido = false;			
				getTiempoProgrmador();
				try {
					tmp = myDataExchanger.exchange("");					
					if(tmp.equals("ERROR") == false){
						isok = true;
					}
				} catch (InterruptedException e) {}
				intentos++;
			}while(isok == false && intentos < 10);
			if(isok == false){
				return;
			}
			lecturaIsOk = true;
			// The timer value is scaled by 60 to match the segment times summed below.
			tiempoActual = Long.parseLong(tmp)*60;
			int seg = Integer.parseInt(nroSegmentoActual);
			// nroSegmentoActual is 1-based. Example: at segment 3 with times 10 and 20, 1800 is
			// added before the current time.
			for(int i=0;i<seg-1;i++){
				if(i<DatosSegmentos.length){
					tiempoTranscurrido+=(DatosSegmentos[i].getTiempo())*60L;
				}
			}
			tiempoTranscurrido+=tiempoActual;
		}
	}

}
