/*
 * Wrapper Gson uses to read a JSON object whose fnStatus key holds an FnStatus; getFnStatus()
 * returns null if the key is absent.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.fn;

import com.google.gson.annotations.SerializedName;

public class FnStatusResponse{

	@SerializedName("fnStatus")
	private FnStatus fnStatus;

	public void setFnStatus(FnStatus fnStatus){
		this.fnStatus = fnStatus;
	}

	public FnStatus getFnStatus(){
		return fnStatus;
	}

	@Override
 	public String toString(){
		return 
			"FnStatusResponse{" + 
			"fnStatus = '" + fnStatus + '\'' + 
			"}";
		}
}
