/*
 * Groups correction counters from a JSON response: an int count plus four nested objects for
 * debit, debit refund, credit and credit refund, each filled by Gson from its own key. A nested
 * key absent from the JSON leaves that field null, so callers must null-check each getter result.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.fscounters;

import com.google.gson.annotations.SerializedName;

public class Corrections {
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

	/**
	 * Each nested object is printed through its own toString inside single quotes, and a missing
	 * one prints as 'null'.
	 */
	@Override
 	public String toString(){
		return 
			"Corrections{" + 
			"count = '" + count + '\'' + 
			",debitRefund = '" + debitRefund + '\'' + 
			",creditRefund = '" + creditRefund + '\'' + 
			",credit = '" + credit + '\'' + 
			",debit = '" + debit + '\'' + 
			"}";
		}
}
