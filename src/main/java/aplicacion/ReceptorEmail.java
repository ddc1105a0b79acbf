/*
 * Polls a mailbox once a minute while the email configuration is enabled, each poll running a
 * ReciverEmailPop on its own thread. The listener checks each received subject against the asuntos
 * keywords and acts on the first match: mail back a table, or write a set point or program value
 * to an instrument through CargadorInstrumentos over the serial connector. Arguments follow the
 * keyword, separated by commas.
 */
package aplicacion;

import comun.ChangeEventListener;
import comun.Event;

import email.ReciverEmailPop;

import instrumento.ConfigInstrument;
import instrumento.Direcciones;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

public class ReceptorEmail
{
	private Timer timer;
	private ConfEmail conf;
	private ConectorSerial conector;
	private List<ConfigInstrument> listOfConfInts;
	private EnviadorEmail envEmail;
	
	/**
	 * Order matters: onEvento's switch branches on the position of the matched keyword.
	 */
	public static final String[] asuntos = { "Enviar Tabla", "Cambiar SP", "TerminarPrg", "ComenzarPrg" };
	
	class listenerRecpEmail implements ChangeEventListener<ReciverEmailPop>
	{
		public listenerRecpEmail()
		{
			
		}
		
		public void onFinish(Event<ReciverEmailPop> ev) { }
		public void onEvento(Event<ReciverEmailPop> ev)
		{
			ReciverEmailPop r = ev.getSource();
			String[] tmpA = r.getAsuntosRecp();
			r.getMjsRecp();
			for (int i = 0; i < tmpA.length; i++)
			{
				for (int j = 0; j < asuntos.length; j++)
				{
					// Matching uses contains, and the break after the switch stops at the first
					// keyword found; e.g. "Cambiar SP,1,25.5" selects list index 1, which is
					// 0-based, and value "25.5".
					if (tmpA[i].contains(asuntos[j]))
					{
						String[] datos = tmpA[i].split(",");
						Direcciones manejadorAdress = new Direcciones();
						List<String> adress = new ArrayList<String>();
						List<String> values = new ArrayList<String>();
						
						// A subject without its numbers, or with an instrument past the list, is
						// skipped, and the rest of the batch is still handled.
						try {
						// comparo con los asuntos posibles
						switch (j)
						{
							case 0: // enviar tabla
								int nroTabla = Integer.parseInt(datos[1]);
								envEmail.enviarTabla(nroTabla);
								break;
							case 1: // cambio set point
								int nro = Integer.parseInt(datos[1]);
								String value = datos[2];
								adress.clear();
								values.clear();
								// The set point address is derived from the instrument's channel.
								adress.add(manejadorAdress.getAdress(Direcciones.Parametro.SP, listOfConfInts.get(nro).getCanalInstrument()));
								// Dots are removed, so "25.5" is written as "255".
								values.add(value.replace(".", ""));
								new CargadorInstrumentos(conector, listOfConfInts.get(nro), adress, values);
								break;
							case 2: // reset de run
								int nro2 = Integer.parseInt(datos[1]);
								adress.clear();
								values.clear();
								// Writing 0 to the program address is the "TerminarPrg" action.
								adress.add(manejadorAdress.getAdress("Programa"));
								values.add("0");
								new CargadorInstrumentos(conector, listOfConfInts.get(nro2), adress, values);
								break;
							case 3: // comenzar run
								int nro3 = Integer.parseInt(datos[1]);
								String value3 = datos[2];
								adress.add(manejadorAdress.getAdress("Programa"));
								values.add(value3);
								new CargadorInstrumentos(conector, listOfConfInts.get(nro3), adress, values);
								break;
							default:
								break;
						}
						} catch (NumberFormatException | IndexOutOfBoundsException e) {
							e.printStackTrace();
						}
						break;
					}
				}
			}
		}
	}
	
	public ReceptorEmail(ConfEmail _conf, EnviadorEmail _envEmail, ConectorSerial _conector, List<ConfigInstrument> _listOfConfInts)
	{
		conf = _conf;
		conector = _conector;
		envEmail = _envEmail;
		listOfConfInts = _listOfConfInts;
		// A Swing timer fires on the Swing event thread, so the mailbox read is moved to a new
		// thread; enable is checked on every tick.
		timer = new Timer(60000, new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (conf.enable.equals("1"))
				{
					ReciverEmailPop rep = new ReciverEmailPop();
					rep.addListeners(new listenerRecpEmail());
					new Thread(rep).start();
				}
			}
		});
	}
	
	public void iniciarReceptorEmail()
	{
		timer.start();
	}
	
	public void detenerReceptorEmail()
	{
		timer.stop();
	}
	
	public void actualizarConfReceptorEmail(ConfEmail _conf)
	{
		// Stopping and restarting makes the 60-second count start over under the new
		// configuration.
		timer.stop();
		conf = _conf;
		timer.start();
	}
}
