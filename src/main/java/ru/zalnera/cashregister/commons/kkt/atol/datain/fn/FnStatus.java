/*
 * Status block read by Gson from JSON: two int counters and a nested Warnings object of boolean
 * flags. It sits inside FnStatusResponse under the key fnStatus, and absent counters read as 0.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.fn;

import com.google.gson.annotations.SerializedName;

public class FnStatus{

	@SerializedName("fiscalReceiptNumber")
	private int fiscalReceiptNumber;

	@SerializedName("fiscalDocumentNumber")
	private int fiscalDocumentNumber;

	/**
	 * Null when the JSON has no warnings key, so callers must check it before reading any flag.
	 */
	@SerializedName("warnings")
	private Warnings warnings;

	public void setFiscalReceiptNumber(int fiscalReceiptNumber){
		this.fiscalReceiptNumber = fiscalReceiptNumber;
	}

	public int getFiscalReceiptNumber(){
		return fiscalReceiptNumber;
	}

	public void setFiscalDocumentNumber(int fiscalDocumentNumber){
		this.fiscalDocumentNumber = fiscalDocumentNumber;
	}

	public int getFiscalDocumentNumber(){
		return fiscalDocumentNumber;
	}

	public void setWarnings(Warnings warnings){
		this.warnings = warnings;
	}

	public Warnings getWarnings(){
		return warnings;
	}

	@Override
 	public String toString(){
		return 
			"FnStatus{" + 
			"fiscalReceiptNumber = '" + fiscalReceiptNumber + '\'' + 
			",fiscalDocumentNumber = '" + fiscalDocumentNumber + '\'' + 
			",warnings = '" + warnings + '\'' + 
			"}";
		}
}
