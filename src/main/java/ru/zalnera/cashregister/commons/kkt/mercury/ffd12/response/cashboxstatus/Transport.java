/*
 * Gson-bound holder for three ints, one boolean and one untyped value, each under its
 * @SerializedName key; absent keys leave 0, false or null.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cashboxstatus;

import com.google.gson.annotations.SerializedName;

public class Transport{

	@SerializedName("firstDocNumber")
	private int firstDocNumber;

	/**
	 * Declared as Object, so its runtime type follows the JSON: a string arrives as String, a
	 * number as Double, null as null; callers must check the type before casting.
	 */
	@SerializedName("firstDocDt")
	private Object firstDocDt;

	@SerializedName("messagesCount")
	private int messagesCount;

	@SerializedName("ofdMessageReading")
	private boolean ofdMessageReading;

	/**
	 * A raw int with no mapping to named states here; an absent key reads as 0.
	 */
	@SerializedName("status")
	private int status;

	public void setFirstDocNumber(int firstDocNumber){
		this.firstDocNumber = firstDocNumber;
	}

	public int getFirstDocNumber(){
		return firstDocNumber;
	}

	public void setFirstDocDt(Object firstDocDt){
		this.firstDocDt = firstDocDt;
	}

	public Object getFirstDocDt(){
		return firstDocDt;
	}

	public void setMessagesCount(int messagesCount){
		this.messagesCount = messagesCount;
	}

	public int getMessagesCount(){
		return messagesCount;
	}

	public void setOfdMessageReading(boolean ofdMessageReading){
		this.ofdMessageReading = ofdMessageReading;
	}

	public boolean isOfdMessageReading(){
		return ofdMessageReading;
	}

	public void setStatus(int status){
		this.status = status;
	}

	public int getStatus(){
		return status;
	}

	@Override
 	public String toString(){
		return 
			"Transport{" + 
			"firstDocNumber = '" + firstDocNumber + '\'' + 
			",firstDocDt = '" + firstDocDt + '\'' + 
			",messagesCount = '" + messagesCount + '\'' + 
			",ofdMessageReading = '" + ofdMessageReading + '\'' + 
			",status = '" + status + '\'' + 
			"}";
		}
}
