/*
 * Runnable that reads the last line of a text area and, if it starts with the ">> " prompt, sends
 * the text after the prompt through the writer and flushes it; nothing is sent while no writer is
 * set.
 */
package aplicacion;

import java.io.PrintWriter;

import javafx.scene.control.TextArea;

class Read implements Runnable
{
	TextArea term;
	String[] textIn;
	String inFromUser;
	PrintWriter out;
	
	public Read(TextArea ta, PrintWriter o)
	{
		term = ta;
		out = o;
	}
	
	public Read(TextArea ta)
	{
		term = ta;
	}
	
	public void setOut(PrintWriter o)
	{
		out = o;
	}
	
	public void run()
	{
		textIn = term.getText().split("\\n");
		inFromUser = textIn[textIn.length - 1];
		if (inFromUser.startsWith(">> "))
		{
			inFromUser = inFromUser.substring(3, inFromUser.length());
			if (out != null)
			{
				out.println(inFromUser);
				out.flush();
			}
			if (inFromUser.equals("hola"))
				System.out.println("jaja");
		}
	}
}
