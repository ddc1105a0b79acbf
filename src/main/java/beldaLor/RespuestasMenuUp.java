/*
 * Holds what a PopMenu returns: the input texts as an array and the checkbox states as a list. One
 * overload can normalize texts to a fixed number of decimals.
 */
package beldaLor;

import java.util.ArrayList;
import java.util.List;

public class RespuestasMenuUp{
	
	 
    private String[] inputs = null;
    private List<Boolean> checks = null;
    
    public RespuestasMenuUp(){
        checks =new ArrayList<Boolean>();
    }
    /**
     * For example, with 2 decimals, "3,5" becomes "3.50", "7" becomes "7.00" and "1.2345" becomes
     * "1.23", which is truncated, not rounded. A comma is replaced inside the caller's array
     * itself.
     */
    public void setRespuestas(String[] ins,int decimales){
        inputs =new String[ins.length];

        for(int i=0;i<ins.length;i++){
        	if(decimales==0){
        		inputs[i]=ins[i];
        	}
        	else{        		
        		if(ins[i].contains(",")){//verifica si el punto separador decimal fue introducido mal
        			ins[i]=ins[i].replaceAll(",",".");//sustituye la coma en el lugar del punto si es el caso
        		}
        		if(!ins[i].contains(".")){//verifica si el punto separador decimal fue omitido
        			inputs[i]=ins[i].concat(".");
        			for(int j=0;j<decimales;j++){
        				inputs[i]=inputs[i].concat("0");
        			}
        		}
        		else{
        			// -1 keeps the empty part after a trailing point, so "3." gives "3.00".
        			final String[] tmp=ins[i].split("\\.",-1);
        			if(tmp[1].length()<decimales){
        				inputs[i]=tmp[0].concat("."+tmp[1]);
        				for(int j=tmp[1].length();j<decimales;j++){
        					inputs[i]=inputs[i].concat("0");
        				}
        			}else{
        				if(tmp[1].length()>decimales){
        					
            				 inputs[i]=tmp[0].concat("."+tmp[1].substring(0, decimales));
        				            				
            				 
        				}
        				else{
        					inputs[i]=ins[i];
        				}
        			}
        		}
        		
        	}
        }
    }
    
    /**
     * Copies the references into a fresh array, so later changes to the caller's array elements do
     * not reach inputs.
     */
    public void setRespuestas(String[] ins){
        inputs =new String[ins.length];
        
        for(int i=0;i<ins.length;i++){
        	inputs[i]=ins[i];
        }
    }
    /**
     * Appends rather than clears, so calling it twice doubles the list.
     */
    public void setRespuestas(Boolean[] cs){
        for(int i=0;i<cs.length;i++){
        	checks.add(cs[i]);
        }
    }

    /**
     * Replaces the entry in place; the index must already exist, which the initial Boolean[] call
     * ensures.
     */
    public void setRespuestas(boolean cs,int index){
    	checks.remove(index);
    	checks.add(index,cs);
    }
    /**
     * Returns the live list that the checkbox listeners keep updating.
     */
    public List<Boolean> getRespuestasChecks(){
        return checks;
    }
    public String[] getRespuestasInputs(){
        return inputs;
    }
 
}
