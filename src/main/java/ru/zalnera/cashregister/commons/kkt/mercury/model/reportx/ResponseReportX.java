/*
 * Gson-mapped top-level response for an X-report, holding a protocol number, a version string and
 * the nested document body; it has only getters and setters.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.model.reportx;

import com.google.gson.annotations.SerializedName;

public class ResponseReportX {

	@SerializedName("protocol")
	private int protocol;

	/**
	 * No Document is imported, so this type is the class in this reportx package, not the
	 * request.check Document.
	 */
	@SerializedName("document")
	private Document document;

	@SerializedName("version")
	private String version;

	public void setProtocol(int protocol){
		this.protocol = protocol;
	}

	public int getProtocol(){
		return protocol;
	}

	public void setDocument(Document document){
		this.document = document;
	}

	public Document getDocument(){
		return document;
	}

	public void setVersion(String version){
		this.version = version;
	}

	public String getVersion(){
		return version;
	}

	@Override
 	public String toString(){
		return 
			"ResponseReportX{" + 
			"protocol = '" + protocol + '\'' + 
			",document = '" + document + '\'' + 
			",version = '" + version + '\'' + 
			"}";
		}
}
