/*
 * Top-level Gson-bound object combining scalar values with four nested objects under the keys dev,
 * reg, model and fs, each null when its key is absent; getters and setters only read and write
 * fields.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cashboxstatus;

import com.google.gson.annotations.SerializedName;

public class Status{

	@SerializedName("hasNotPrinted")
	private boolean hasNotPrinted;

	@SerializedName("dev")
	private Dev dev;

	@SerializedName("reg")
	private Reg reg;

	@SerializedName("model")
	private Model model;

	@SerializedName("fs")
	private Fs fs;

	/**
	 * Its accessors come last in the class and toString prints it after lastFd, not at its place
	 * among the fields.
	 */
	@SerializedName("dt")
	private String dt;

	/**
	 * phase and lastFd are ints, so an absent key reads as 0, the same as a sent 0.
	 */
	@SerializedName("phase")
	private int phase;

	@SerializedName("lastDocDt")
	private String lastDocDt;

	@SerializedName("serial")
	private String serial;

	@SerializedName("lastFd")
	private int lastFd;

	public void setHasNotPrinted(boolean hasNotPrinted){
		this.hasNotPrinted = hasNotPrinted;
	}

	public boolean isHasNotPrinted(){
		return hasNotPrinted;
	}

	public void setDev(Dev dev){
		this.dev = dev;
	}

	public Dev getDev(){
		return dev;
	}

	public void setReg(Reg reg){
		this.reg = reg;
	}

	public Reg getReg(){
		return reg;
	}

	public void setModel(Model model){
		this.model = model;
	}

	public Model getModel(){
		return model;
	}

	public void setFs(Fs fs){
		this.fs = fs;
	}

	public Fs getFs(){
		return fs;
	}

	public void setPhase(int phase){
		this.phase = phase;
	}

	public int getPhase(){
		return phase;
	}

	public void setLastDocDt(String lastDocDt){
		this.lastDocDt = lastDocDt;
	}

	public String getLastDocDt(){
		return lastDocDt;
	}

	public void setSerial(String serial){
		this.serial = serial;
	}

	public String getSerial(){
		return serial;
	}

	public void setLastFd(int lastFd){
		this.lastFd = lastFd;
	}

	public int getLastFd(){
		return lastFd;
	}

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	/**
	 * Nested objects are embedded through their own toString inside the quotes, and a null one
	 * prints as 'null'.
	 */
	@Override
 	public String toString(){
		return 
			"Status{" + 
			"hasNotPrinted = '" + hasNotPrinted + '\'' + 
			",dev = '" + dev + '\'' + 
			",reg = '" + reg + '\'' + 
			",model = '" + model + '\'' + 
			",fs = '" + fs + '\'' + 
			",phase = '" + phase + '\'' + 
			",lastDocDt = '" + lastDocDt + '\'' + 
			",serial = '" + serial + '\'' + 
			",lastFd = '" + lastFd + '\'' +
			",dt = '" + dt + '\'' +
			"}";
		}
}
