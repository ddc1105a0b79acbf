/*
 * Mails measurements and alerts on a schedule set by a ConfEmail object. A Swing Timer fires every
 * 60000 ms (one minute) on the event dispatch thread. While conf.enable is "1", each tick calls
 * checkCondicionales to mail per-instrument alerts and counts counter down. When counter reaches
 * zero it is reloaded, and every instrument in "Continuo" mode gets its table written to CSV and
 * mailed by sendTable. Each mail runs as a SenderEMail on its own thread, and a failed send sets
 * conf.enable to "0" and stops the timer. Index i links conf.modo, conf.condicion, conf.valor,
 * listOfInstrument and listaTablas, so they must line up by instrument.
 */
package aplicacion;

import comun.ChangeEventListener;
import comun.CsvFile;
import comun.Event;

import email.SenderEMail;

import beldaLor.TablaDatos;

import instrumento.InstrumentoDigital;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.Alert;

import javax.swing.Timer;

public class EnviadorEmail {

	/**
	 * Writes table nroTabla of listaTablas to a CSV file and mails it as an attachment from a new thread.
	 */
	class sendTable implements Runnable {
		
		/**
		 * Zero-based index into listaTablas; the file name and subject use it plus one.
		 */
		private int nroTabla;
		
		
		public sendTable(int index) {
			
			nroTabla = index;
		}
		@Override
		public void run() {
			
			TablaDatos tabla = listaTablas.get(nroTabla);
			
			// The file is named after the one-based instrument number, with ";" as the column
			// separator.
			CsvFile fileTabla = new CsvFile("tabla instrumento "+Integer.toString(nroTabla+1),";",true);
			// The column names are joined with ";" and no trailing separator, so columns
			// {"Fecha","T1"} give "Fecha;T1".
			String Encabezado = "";
			for(int i=0;i<tabla.getNameColum().length;i++){
				if(i==tabla.getNameColum().length-1){
					Encabezado =Encabezado.concat(tabla.getNameColum()[i]);
				}
				else{
					Encabezado =Encabezado.concat(tabla.getNameColum()[i]+";");
				}
			}
			try {
				fileTabla.addNewLine(Encabezado);
			} catch (IOException e) {
				// A failed header write is only printed, and the rows are still written.
				e.printStackTrace();
			}
			// Each row is joined the same way, reading as many cells as the header has columns.
			for(int i=0;i<tabla.getSize();i++){
				String text = "";
				for(int j=0; j<tabla.getNameColum().length;j++){
					if(j==tabla.getNameColum().length-1){
						text = text.concat(tabla.getDatoTabla(i).getString(j));
					}
					else{
						text = text.concat(tabla.getDatoTabla(i).getString(j)+";");
					}
				}
				try {
					fileTabla.addNewLine(text);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The file is closed before its File is attached, so the mail carries the complete
			// table.
			fileTabla.colseFile();
			SenderEMail s = new SenderEMail(conf.email, "DhSoft", "ver tabla adjunta", fileTabla.getFile());
			s.addListeners(new ChangeEventListener<SenderEMail>() {
				
				@Override
				public void onFinish(Event<SenderEMail> ev) {}
				@Override
				public void onEvento(Event<SenderEMail> ev) {
					
					// A failed send disables the whole configuration and stops the timer, so all
					// scheduled mails stop, not only this table.
					if(!ev.getSource().getIsLastSendOk()) {
						conf.enable="0";
						detenerEnviadorEmail();
					}
				}}
			);
			// sendTable already runs on its own thread, and the actual sending goes to one more
			// thread.
			Thread t = new Thread( s);
			t.start();
		}
	}
	
	private Timer timer;
	/**
	 * Ticks (minutes) left until the next "Continuo" send.
	 */
	private long counter;
	/**
	 * Anonymous listeners read this field when they are called back, so a failure reported after
	 * actualizarConfEnviadorEmail disables the new configuration.
	 */
	private ConfEmail conf;
	private List<InstrumentoDigital> listOfInstrument;
	private List<TablaDatos> listaTablas;


public EnviadorEmail(ConfEmail _conf, List<InstrumentoDigital> _listOfInstrument, List<TablaDatos> _listaTablas){
	
	this.conf=_conf;
	this.listOfInstrument=_listOfInstrument;
	this.listaTablas = _listaTablas;
	
	// conf.tiempo is an index into PanelConfigEmail.tiemposVal, and text that is not an integer
	// throws NumberFormatException here.
	counter =  PanelConfigEmail.tiemposVal[Integer.parseInt(conf.tiempo)];
	// The timer is only created here and stays idle until iniciarEnviadorEmail is called.
	timer = new Timer(60000, new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			
			// Any value other than "1" skips the whole tick, including the countdown, so the
			// countdown stays frozen while mailing is disabled.
			if(conf.enable.equals("1")) {
				
				
				// Conditions are checked on every tick, not only when counter expires, so a
				// condition that keeps holding is mailed again each minute.
				checkCondicionales();
				
				// If the selected tiemposVal value is 5, ticks one to four leave 4, 3, 2 and 1 and
				// return, and the fifth reaches 0 and sends, so tables go out every 5 minutes.
				counter--;
				if(counter > 0) {
					return;
				}
				counter = PanelConfigEmail.tiemposVal[Integer.parseInt(conf.tiempo)];
				// The same i selects the instrument's mode and its table in listaTablas.
				for(int i=0;i<conf.modo.length;i++) {
					
					String tmp = PanelConfigEmail.modos[Integer.parseInt(conf.modo[i])];
					if(tmp.equals("Continuo")) {
						Thread t = new Thread( new sendTable(i));
						t.start();
					}
				
				}	
			}
		}
	

	});
}

	public void iniciarEnviadorEmail() {
		
		timer.start();
	}

	public void detenerEnviadorEmail() {
		
		timer.stop();
	}

	/**
	 * The timer is stopped while conf and counter change, and the countdown starts again from the
	 * full interval.
	 */
	public void actualizarConfEnviadorEmail(ConfEmail _conf) {
		
		timer.stop();
		this.conf=_conf;
		counter = PanelConfigEmail.tiemposVal[Integer.parseInt(conf.tiempo)];
		timer.start();
	}

	/**
	 * Sends table nroInst (zero-based) at once, whatever conf.enable or the countdown say.
	 */
	public void enviarTabla(int nroInst) {
		Thread t = new Thread( new sendTable(nroInst));
		t.start();
	}

	/**
	 * Sends a test mail and returns at once. Only a failure is reported: the configuration is
	 * disabled, the timer stops and an alert is shown. Success gives no notice here.
	 */
	public void isConfOk() {
		
		SenderEMail s = new SenderEMail(conf.email, "DhSoft", "prueba");
		s.addListeners(new ChangeEventListener<SenderEMail>() {
			
			@Override
			public void onFinish(Event<SenderEMail> ev) {}
			@Override
			public void onEvento(Event<SenderEMail> ev) {
				
				if(!ev.getSource().getIsLastSendOk()) {
					conf.enable="0";
					detenerEnviadorEmail();
					// runLater moves the Alert onto the JavaFX application thread, because JavaFX
					// requires dialogs to be created and shown there.
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							Alert alert = new Alert(Alert.AlertType.INFORMATION);
							alert.setTitle("Informacion");
							alert.setHeaderText(null);
							alert.setContentText("La Configuracion de la cuenta de Email es erronea\n"
											+ "verificar nombre de usuario y contraseña\n"
											+ "y ademas verificar estar conectado a internet");
							alert.showAndWait();
						}					
					});
				}
			}}
		);
		Thread t = new Thread( s);
		t.start();
	}


	/**
	 * Builds at most one alert mail per instrument on each call. The mode conf.modo[i] picks the
	 * test. For Alarma1 to Alarma3, the alarm's getPotes value must equal "1000" exactly. For
	 * "Mayor Valor" and "Menor Valor", conf.condicion[i] picks the measured value and
	 * conf.valor[i] is the threshold.
	 */
	public void checkCondicionales() {
		for(int i=0;i<conf.modo.length;i++) {
			SenderEMail s = null;
			String tmp = PanelConfigEmail.modos[Integer.parseInt(conf.modo[i])];

			if(tmp.equals("Alarma1")){
									
				if(listOfInstrument.get(i).getPotes(InstrumentoDigital.LedName.ALARMA1).equals("1000")) {
					
					s = new SenderEMail(conf.email, "DhSoft", "Alarma 1 Activada!!");
					
				}
			} else if(tmp.equals("Alarma2")) {
				
				if(listOfInstrument.get(i).getPotes(InstrumentoDigital.LedName.ALARMA2).equals("1000")) {
				
					s = new SenderEMail(conf.email, "DhSoft", "Alarma 2 Activada!!");
				}
			}  else if(tmp.equals("Alarma3")) {
				
				if(listOfInstrument.get(i).getPotes(InstrumentoDigital.LedName.ALARMA3).equals("1000")) {
					
				s = new SenderEMail(conf.email, "DhSoft", "Alarma 3 Activada!!");
				}
			}else if(tmp.equals("Mayor Valor")) {
				
				// A condition name other than the three cases below leaves s null, so nothing is
				// sent.
				switch(PanelConfigEmail.condicionales[Integer.parseInt(conf.condicion[i])]) {
				
					case "Indicacion":
						
						if(listOfInstrument.get(i).getValueDisSup().contains("OF")){
							s = new SenderEMail(conf.email, "DhSoft","La "
									+ "Indicacion del instrumento"+Integer.toString(i+1)+" es OF ");
						
						}
						// Only a whole or decimal number, signed or not, reaches parseDouble; OF,
						// empty text and dashes are skipped here.
						if(listOfInstrument.get(i).getValueDisSup().matches("\\d+") ||
								listOfInstrument.get(i).getValueDisSup().matches("-?\\d*\\.\\d+") ||
										listOfInstrument.get(i).getValueDisSup().matches("-\\d+")) {
							
							// The comparison is strict: a display of "25.5" against valor "25"
							// mails, and "25" against "25" does not.
							if(Double.parseDouble(listOfInstrument.get(i).getValueDisSup()) > Double.parseDouble(conf.valor[i])) {
								
								s = new SenderEMail(conf.email, "DhSoft", "La "
										+ "Indicacion del instrumento"+Integer.toString(i+1)
										+" es mayor que "+conf.valor[i]);
							}
						}
						break;
						
					case "setPoint":
						
						// The setpoint is read from the lower display, with the same number
						// filter, and has no OF message.
						if(listOfInstrument.get(i).getValueDisInf().matches("\\d+") ||
								listOfInstrument.get(i).getValueDisInf().matches("-?\\d*\\.\\d+") ||
										listOfInstrument.get(i).getValueDisInf().matches("-\\d+")) {
							
							if(Double.parseDouble(listOfInstrument.get(i).getValueDisInf()) > Double.parseDouble(conf.valor[i])) {
								
								s = new SenderEMail(conf.email, 
										"DhSoft", 
										"El "+ "setpoint del instrumento"+Integer.toString(i+1)+
										" es mayor que "+conf.valor[i]);
							}
						}
						break;
						
					case "Potencia":
						
						// Power is the CONTROL value from getPotes, accepted when it is all digits
						// or contains a dot.
						if(listOfInstrument.get(i).getPotes(InstrumentoDigital.LedName.CONTROL).matches("\\d*") ||
						   listOfInstrument.get(i).getPotes(InstrumentoDigital.LedName.CONTROL).contains(".")) {
							
							if(Double.parseDouble(listOfInstrument.get(i).getPotes(InstrumentoDigital.LedName.CONTROL)) > Double.parseDouble(conf.valor[i])) {
								
								s = new SenderEMail(conf.email, 
										"DhSoft", 
										"La Potencia del instrumento"+
										Integer.toString(i+1)+" es mayor que "+conf.valor[i]);
							}
						}
						break;
				}
			}else if(tmp.equals("Menor Valor")) {
			
				switch(PanelConfigEmail.condicionales[Integer.parseInt(conf.condicion[i])]) {
				
					case "Indicacion":
						
						// The underflow text UF is the lower-bound counterpart of OF above.
						if(listOfInstrument.get(i).getValueDisSup().contains("UF")){
							s = new SenderEMail(conf.email, "DhSoft","La "
									+ "Indicacion del instrumento"+Integer.toString(i+1)+" es UF ");
						
						}
						if(listOfInstrument.get(i).getValueDisSup().matches("\\d+") ||
								listOfInstrument.get(i).getValueDisSup().matches("-?\\d*\\.\\d+") ||
										listOfInstrument.get(i).getValueDisSup().matches("-\\d+")) {
							
							// The comparison is strictly below the threshold, so an equal value
							// sends nothing.
							if(Double.parseDouble(listOfInstrument.get(i).getValueDisSup()) < Double.parseDouble(conf.valor[i])) {
								
								s = new SenderEMail(conf.email, "DhSoft", "la "
										+ "indicacion del instrumento"+Integer.toString(i+1)
										+" es menor que "+conf.valor[i]);
							}
						}
						break;
						
					case "setPoint":
						
						if(listOfInstrument.get(i).getValueDisInf().matches("\\d+") ||
						listOfInstrument.get(i).getValueDisInf().matches("-?\\d*\\.\\d+") ||
										listOfInstrument.get(i).getValueDisInf().matches("-\\d+")) {
							
							if(Double.parseDouble(listOfInstrument.get(i).getValueDisInf()) < Double.parseDouble(conf.valor[i])) {
								
								s = new SenderEMail(conf.email, 
										"DhSoft", 
										"El "+ "setpoint del instrumento"+Integer.toString(i+1)+
										" es menor que "+conf.valor[i]);
							}
						}
						break;
						
					case "Potencia":
						
						if(listOfInstrument.get(i).getPotes(InstrumentoDigital.LedName.CONTROL).matches("\\d*") ||
						   listOfInstrument.get(i).getPotes(InstrumentoDigital.LedName.CONTROL).contains(".")) {
							
							if(Double.parseDouble(listOfInstrument.get(i).getPotes(InstrumentoDigital.LedName.CONTROL)) < Double.parseDouble(conf.valor[i])) {
								
								s = new SenderEMail(conf.email, 
										"DhSoft", 
										"La potencia del instrumento"+
										Integer.toString(i+1)+" es menor que "+conf.valor[i]);
							}
						}
						break;
				}
			}			
		// Each instrument whose condition holds gets its own mail.
		if(s != null) {
			// A failed alert send disables mailing and stops the timer, as with the scheduled
			// tables.
			s.addListeners(new ChangeEventListener<SenderEMail>() {
				@Override
				public void onEvento(Event<SenderEMail> ev) {
					if(!ev.getSource().getIsLastSendOk()) {
						
						conf.enable = "0";
						detenerEnviadorEmail();
					}
				}

				@Override
				public void onFinish(Event<SenderEMail> ev) {}}
			);
		// Each alert is sent on its own thread, so the mails for several instruments can go out
		// concurrently.
		Thread t = new Thread( s);
		t.start();
		}
		}
	}
}
