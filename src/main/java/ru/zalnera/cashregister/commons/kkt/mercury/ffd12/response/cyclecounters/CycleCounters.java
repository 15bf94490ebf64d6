/*
 * Describes one JSON object that Gson fills through @SerializedName: a cycle number, a type
 * string, a count, and four amount groups. It also holds a Corrections object that carries the
 * same four groups again, apart from these top-level ones. Nothing here computes or checks
 * anything; callers walk the nested objects through the getters.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cyclecounters;

import com.google.gson.annotations.SerializedName;

public class CycleCounters {
	@SerializedName("corrections")
	private Corrections corrections;

	/**
	 * A primitive int, so it stays 0 when Gson finds no "count" key. Absence and a real zero look
	 * the same.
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

	/**
	 * Kept as a free string; no values are enforced or checked here.
	 */
	@SerializedName("type")
	private String type;

	/**
	 * Like count, this reads 0 when the "cycle" key is missing.
	 */
	@SerializedName("cycle")
	private int cycle;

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

	public void setType(String type){
		this.type = type;
	}

	public String getType(){
		return type;
	}

	public void setCycle(int cycle){
		this.cycle = cycle;
	}

	public int getCycle(){
		return cycle;
	}

	/**
	 * Nested objects print through their own toString, so one call renders the whole tree. Any
	 * group that is absent from the JSON shows as null.
	 */
	@Override
 	public String toString(){
		return 
			"CycleCounters{" + 
			"corrections = '" + corrections + '\'' + 
			",count = '" + count + '\'' + 
			",debitRefund = '" + debitRefund + '\'' + 
			",creditRefund = '" + creditRefund + '\'' + 
			",credit = '" + credit + '\'' + 
			",debit = '" + debit + '\'' + 
			",type = '" + type + '\'' + 
			",cycle = '" + cycle + '\'' + 
			"}";
		}
}
