/*
 * Holds two ints that Gson writes as nominator and denominator; for example, 1 and 2 give
 * {"nominator":1,"denominator":2}. Values are stored as given, and both are 0 until set.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.labelcheck;

import com.google.gson.annotations.SerializedName;

public class Fraction{

	@SerializedName("nominator")
	private int nominator;

	@SerializedName("denominator")
	private int denominator;

	public void setNominator(int nominator){
		this.nominator = nominator;
	}

	public int getNominator(){
		return nominator;
	}

	public void setDenominator(int denominator){
		this.denominator = denominator;
	}

	public int getDenominator(){
		return denominator;
	}

	@Override
 	public String toString(){
		return 
			"Fraction{" + 
			"nominator = '" + nominator + '\'' + 
			",denominator = '" + denominator + '\'' + 
			"}";
		}
}
