/*
 * Five boolean warning flags that Gson reads from the warnings object inside FnStatus, each bound
 * by @SerializedName to a JSON key of the same name. A flag whose key is absent stays false, the
 * same as an explicit false, so a missing warnings block and an all-clear one differ only in
 * whether FnStatus.getWarnings() returns null.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.fn;

import com.google.gson.annotations.SerializedName;

public class Warnings{

	@SerializedName("criticalError")
	private boolean criticalError;

	@SerializedName("resourceExhausted")
	private boolean resourceExhausted;

	@SerializedName("memoryOverflow")
	private boolean memoryOverflow;

	@SerializedName("needReplacement")
	private boolean needReplacement;

	@SerializedName("ofdTimeout")
	private boolean ofdTimeout;

	public void setCriticalError(boolean criticalError){
		this.criticalError = criticalError;
	}

	public boolean isCriticalError(){
		return criticalError;
	}

	public void setResourceExhausted(boolean resourceExhausted){
		this.resourceExhausted = resourceExhausted;
	}

	public boolean isResourceExhausted(){
		return resourceExhausted;
	}

	public void setMemoryOverflow(boolean memoryOverflow){
		this.memoryOverflow = memoryOverflow;
	}

	public boolean isMemoryOverflow(){
		return memoryOverflow;
	}

	public void setNeedReplacement(boolean needReplacement){
		this.needReplacement = needReplacement;
	}

	public boolean isNeedReplacement(){
		return needReplacement;
	}

	public void setOfdTimeout(boolean ofdTimeout){
		this.ofdTimeout = ofdTimeout;
	}

	public boolean isOfdTimeout(){
		return ofdTimeout;
	}

	/**
	 * Prints each flag in quotes in declaration order, for example criticalError = 'false'.
	 */
	@Override
 	public String toString(){
		return 
			"Warnings{" + 
			"criticalError = '" + criticalError + '\'' + 
			",resourceExhausted = '" + resourceExhausted + '\'' + 
			",memoryOverflow = '" + memoryOverflow + '\'' + 
			",needReplacement = '" + needReplacement + '\'' + 
			",ofdTimeout = '" + ofdTimeout + '\'' + 
			"}";
		}
}
