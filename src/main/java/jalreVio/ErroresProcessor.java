package jalreVio;

/**
 * Clase para tratar los errores transmitido por el objeto protocoloComm que 
 * describe el protocolo de comunicacion
 *
 **/
public class ErroresProcessor {
	// ESTOS SON LOS ERRORES POSIBLES A RESPETAR
	public final String ERR_OK="OK";
	/**
	 * Callers compare results against these fields, so getError must return the same fields.
	 */
	public final String ERR_CONEXION="No es posible establecer conexion, puerto ocupado";
	public final String ERR_PORT="No se encuentra el puerto";
	public final String ERR_ENVIO="Error de transmicion";
	public final String ERR_RECEP="Error de recepcion";
	public final String ERR_CLOSE="Error al cerrar el puerto";
	public final String ERR_TIMEOUT="No se tuvo respuesta";
	public final String ERR_CRC="Error de CRC";
private Protocolos protocoloComm;
public ErroresProcessor(Protocolos protocolo)
{
	protocoloComm=protocolo;
}
/**
 * Reports a single error in priority order: port, connection, send, receive, close, CRC, timeout,
 * otherwise ERR_OK. The first five reset every flag when returned. So a failed open that set both
 * the port and connection flags gives ERR_PORT, and the next call no longer sees either flag. CRC
 * and timeout come from protocol state and are not reset here.
 */
public String getError()
{
	boolean tmp;
	tmp=protocoloComm.getError(protocoloComm.ERROR_PORT);				//analiza si el puerto que se quiere utilizar existe o no
			if(tmp) {protocoloComm.resetErrores();  return ERR_PORT;}
				else 
					{
					tmp=protocoloComm.getError(protocoloComm.ERROR_CONEXION); 		//intenta confirmar que hay una conexion con el modbus enviando un recibiendo
							if(tmp) 
								{
								protocoloComm.resetErrores(); return ERR_CONEXION;
								}
							else 
									{	
										tmp=protocoloComm.getError(protocoloComm.ERROR_ENVIO);//si logro conectarse quiere verificar si no se cierra el puerto entre tramas
												if(tmp) 
												{
												protocoloComm.resetErrores(); return ERR_ENVIO;
												}
											else
												{
													tmp = protocoloComm.getError(protocoloComm.ERROR_RECEP);		//intenta enviar mensaje y atrapa el error
														if(tmp)
														{		protocoloComm.resetErrores();
														 	return ERR_RECEP;
														}
														else 
														{
														tmp = protocoloComm.getError(protocoloComm.ERROR_CLOSE);	//intenta cerrar el puerto
																if(tmp)
																{
																protocoloComm.resetErrores(); return ERR_CLOSE;
																}
															else
															{
															tmp = protocoloComm.IsCrcError();						//veirifica el CRC
																	if (tmp)
																	{
																		return ERR_CRC;
																	}
																else
																{
																tmp = protocoloComm.IsRecepcionError();					//verifica si se logró conectar pero no responde el modbus
																		if(tmp)
																		{
																		return ERR_TIMEOUT;
																		}
																}
															}
														}
													}
										}
									
					}

return ERR_OK;
}
/**
 * limpia todo los errores
 */
public void limpiarErrores()
{
	// Clears the protocol's reception state through clearError, not the port error flags.
	protocoloComm.clearError();
}
}
