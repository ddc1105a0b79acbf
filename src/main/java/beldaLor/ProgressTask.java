/*
 * Abstract Runnable base that keeps a progress fraction and a formatted percentage, mirroring both
 * into JavaFX properties that a view can bind to. Subclasses implement run, report progress
 * through setProgreso and mark the end with setFinish.
 */
package beldaLor;

import java.text.DecimalFormat;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public abstract class ProgressTask implements Runnable{

	private double progreso=0.0;
	private String porcentaje="0.00%";
	private SimpleDoubleProperty propProgress;
	private StringProperty propPorcentaje;
	private boolean finish=false;
	private DecimalFormat df=new DecimalFormat("#.00");
	
	public ProgressTask(){
		propProgress= new SimpleDoubleProperty();
		propPorcentaje=new SimpleStringProperty();
		
		propProgress.set(progreso);
		propPorcentaje.set(porcentaje);
	}
	
	public void setProgreso(double p){
		// Values under 0.0001, including negatives, are treated as zero.
		if(p<0.0001){
			progreso=0.00;
		}
		else progreso=p;

		propProgress.set(progreso);
        // Example: 0.456 gives 45.6, formatted as "45.60" and published as "45.60%".
        porcentaje=df.format(progreso*100);
        propPorcentaje.set(porcentaje+"%");
	}
	
	public double getProgreso(){
		return progreso;
	}
	
	public SimpleDoubleProperty progressProperty() {
        return propProgress;
    }
	
	public StringProperty porcentajeProperty() {
        return propPorcentaje;
    }
	
	public boolean getFinish(){
		return finish;
	}
	public void setFinish(){
		finish=true;
	}
	
}
