/*
 * Holds the object nested under the ofd key of a SaveOfdCfgResponse, as decoded by Gson, one field
 * per JSON key named in each SerializedName. Addresses and the URL stay strings, while ports,
 * timeouts and the interval are ints, with no parsing, range check or validation in any setter. A
 * missing key leaves its field at 0 or null. toString is the only method with logic.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.saveofdcfg;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Ofd {

	// The labels and keys endpoints each come as a separate address and port field; nothing here
	// joins them into one endpoint, so a caller must pair them itself.
	@SerializedName("labelsAddr")
	private String labelsAddr;

	@SerializedName("keysAddr")
	private String keysAddr;

	// Timeouts and the interval are plain ints whose unit the code does not state; an absent key
	// yields 0.
	@SerializedName("keysTout")
	private int keysTout;

	@SerializedName("inn")
	private String inn;

	@SerializedName("testTout")
	private int testTout;

	@SerializedName("url")
	private String url;

	// Read as an int with no range check, so a value outside 0 to 65535 is stored as given; 0 also
	// marks an absent key.
	@SerializedName("port")
	private int port;

	@SerializedName("sname")
	private String sname;

	@SerializedName("labelsPort")
	private int labelsPort;

	@SerializedName("name")
	private String name;

	@SerializedName("interval")
	private int interval;

	@SerializedName("addr")
	private String addr;

	@SerializedName("keysPort")
	private int keysPort;

	public void setLabelsAddr(String labelsAddr){
		this.labelsAddr = labelsAddr;
	}

	public String getLabelsAddr(){
		return labelsAddr;
	}

	public void setKeysAddr(String keysAddr){
		this.keysAddr = keysAddr;
	}

	public String getKeysAddr(){
		return keysAddr;
	}

	public void setKeysTout(int keysTout){
		this.keysTout = keysTout;
	}

	public int getKeysTout(){
		return keysTout;
	}

	public void setInn(String inn){
		this.inn = inn;
	}

	public String getInn(){
		return inn;
	}

	public void setTestTout(int testTout){
		this.testTout = testTout;
	}

	public int getTestTout(){
		return testTout;
	}

	public void setUrl(String url){
		this.url = url;
	}

	public String getUrl(){
		return url;
	}

	public void setPort(int port){
		this.port = port;
	}

	public int getPort(){
		return port;
	}

	public void setSname(String sname){
		this.sname = sname;
	}

	public String getSname(){
		return sname;
	}

	public void setLabelsPort(int labelsPort){
		this.labelsPort = labelsPort;
	}

	public int getLabelsPort(){
		return labelsPort;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	public void setInterval(int interval){
		this.interval = interval;
	}

	public int getInterval(){
		return interval;
	}

	public void setAddr(String addr){
		this.addr = addr;
	}

	public String getAddr(){
		return addr;
	}

	public void setKeysPort(int keysPort){
		this.keysPort = keysPort;
	}

	public int getKeysPort(){
		return keysPort;
	}

	// Same format as the other response classes: each value in single quotes, nulls as 'null'.
	@Override
	public String toString(){
		return
				"Ofd{" +
						"labelsAddr = '" + labelsAddr + '\'' +
						",keysAddr = '" + keysAddr + '\'' +
						",keysTout = '" + keysTout + '\'' +
						",inn = '" + inn + '\'' +
						",testTout = '" + testTout + '\'' +
						",url = '" + url + '\'' +
						",port = '" + port + '\'' +
						",sname = '" + sname + '\'' +
						",labelsPort = '" + labelsPort + '\'' +
						",name = '" + name + '\'' +
						",interval = '" + interval + '\'' +
						",addr = '" + addr + '\'' +
						",keysPort = '" + keysPort + '\'' +
						"}";
	}
}
