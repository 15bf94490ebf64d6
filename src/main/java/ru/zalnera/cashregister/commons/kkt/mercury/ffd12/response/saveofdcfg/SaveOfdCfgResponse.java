/*
 * Top-level Gson target for this response, pairing an int result with the nested Ofd object;
 * result is 0 and ofd null when their keys are missing.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.saveofdcfg;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"WeakerAccess", "unused"})
public class SaveOfdCfgResponse {

	@SerializedName("result")
	private int result;

	@SerializedName("ofd")
	private Ofd ofd;

	public void setResult(int result){
		this.result = result;
	}

	public int getResult(){
		return result;
	}

	public void setOfd(Ofd ofd){
		this.ofd = ofd;
	}

	public Ofd getOfd(){
		return ofd;
	}

	// Concatenation calls Ofd.toString, so the nested fields appear inline; a null ofd prints as
	// 'null'.
	@Override
	public String toString(){
		return
				"SaveOfdCfgResponse{" +
						"result = '" + result + '\'' +
						",ofd = '" + ofd + '\'' +
						"}";
	}
}
