/*
 * Top-level result of a receipt request as Gson parses it: the fiscalParams key becomes a
 * FiscalParams object and warnings is kept untyped.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.check.result;

import com.google.gson.annotations.SerializedName;

public class ResponseCheck{

	/**
	 * Typed as Object, so Gson fills it with whatever shape the JSON has, such as a map, list,
	 * string or Double, and callers must check the type before use.
	 */
	@SerializedName("warnings")
	private Object warnings;

	@SerializedName("fiscalParams")
	private FiscalParams fiscalParams;

	public void setWarnings(Object warnings){
		this.warnings = warnings;
	}

	public Object getWarnings(){
		return warnings;
	}

	public void setFiscalParams(FiscalParams fiscalParams){
		this.fiscalParams = fiscalParams;
	}

	public FiscalParams getFiscalParams(){
		return fiscalParams;
	}

	@Override
 	public String toString(){
		return 
			"ResponseCheck{" + 
			"warnings = '" + warnings + '\'' + 
			",fiscalParams = '" + fiscalParams + '\'' + 
			"}";
		}
}
