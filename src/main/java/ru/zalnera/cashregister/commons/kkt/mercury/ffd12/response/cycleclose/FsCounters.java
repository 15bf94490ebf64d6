/*
 * Bean for the nested JSON object that Gson builds from Document's fsCounters key. Fields are
 * written by reflection under their @SerializedName keys, and the four nested objects stay null
 * when their keys are absent. toString expands each of them through its own toString.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cycleclose;

import com.google.gson.annotations.SerializedName;

public class FsCounters{

	@SerializedName("corrections")
	private Corrections corrections;

	/**
	 * Primitive int, so a missing or null count reads as 0.
	 */
	@SerializedName("count")
	private int count;

	@SerializedName("debitRefund")
	private DebitRefund debitRefund;

	@SerializedName("creditRefund")
	private CreditRefund creditRefund;

	@SerializedName("credit")
	private Credit credit;

	@SerializedName("debit")
	private Debit debit;

	public void setCorrections(Corrections corrections){
		this.corrections = corrections;
	}

	public Corrections getCorrections(){
		return corrections;
	}

	public void setCount(int count){
		this.count = count;
	}

	public int getCount(){
		return count;
	}

	public void setDebitRefund(DebitRefund debitRefund){
		this.debitRefund = debitRefund;
	}

	public DebitRefund getDebitRefund(){
		return debitRefund;
	}

	public void setCreditRefund(CreditRefund creditRefund){
		this.creditRefund = creditRefund;
	}

	public CreditRefund getCreditRefund(){
		return creditRefund;
	}

	public void setCredit(Credit credit){
		this.credit = credit;
	}

	public Credit getCredit(){
		return credit;
	}

	public void setDebit(Debit debit){
		this.debit = debit;
	}

	public Debit getDebit(){
		return debit;
	}

	@Override
 	public String toString(){
		// Entries follow field declaration order, not the key order in the parsed JSON, and every
		// value, null included, is wrapped in single quotes.
		return 
			"FsCounters{" + 
			"corrections = '" + corrections + '\'' + 
			",count = '" + count + '\'' + 
			",debitRefund = '" + debitRefund + '\'' + 
			",creditRefund = '" + creditRefund + '\'' + 
			",credit = '" + credit + '\'' + 
			",debit = '" + debit + '\'' + 
			"}";
		}
}
