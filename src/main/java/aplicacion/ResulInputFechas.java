/*
 * Holds a start and end date pair; each stays null until its setter is called.
 */
package aplicacion;

import java.util.Date;

class ResulInputFechas
{
	private Date fechaIni;
	private Date fechaFinal;
	
	public void setFechaIni(Date i)
	{
		fechaIni = i;
	}
	
	public void setFechaFinal(Date f)
	{
		fechaFinal = f;
	}
	
	public Date getFechaIni()
	{
		return fechaIni;
	}
	
	public Date getFechaFinal()
	{
		return fechaFinal;
	}
}
