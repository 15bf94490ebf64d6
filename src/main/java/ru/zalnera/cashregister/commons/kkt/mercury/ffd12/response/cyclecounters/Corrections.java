/*
 * Holds a count and four nested amount groups that Gson fills by the JSON key named in each
 * @SerializedName. CycleCounters holds one of these under its "corrections" key. The class has no
 * logic: setters store what they get and getters return it.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cyclecounters;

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
	 * Each nested group is printed through its own toString, and a group that was never set prints
	 * as null inside the quotes. The int count is quoted as well, so this text is for reading and
	 * not for parsing back.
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
