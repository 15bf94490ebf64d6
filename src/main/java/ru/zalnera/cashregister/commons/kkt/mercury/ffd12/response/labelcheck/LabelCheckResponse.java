/*
 * Wraps a result code, a message and a nested document for Gson, with result defaulting to 0 when
 * the key is absent.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.labelcheck;

import com.google.gson.annotations.SerializedName;

public class LabelCheckResponse{

	@SerializedName("result")
	private int result;

	@SerializedName("message")
	private String message;

	/**
	 * With no import, Document here is the class of that name in this package, not the correction
	 * one.
	 */
	@SerializedName("document")
	private Document document;

	public void setResult(int result){
		this.result = result;
	}

	public int getResult(){
		return result;
	}

	public void setMessage(String message){
		this.message = message;
	}

	public String getMessage(){
		return message;
	}

	public void setDocument(Document document){
		this.document = document;
	}

	public Document getDocument(){
		return document;
	}

	@Override
 	public String toString(){
		return 
			"LabelCheckResponse{" + 
			"result = '" + result + '\'' + 
			",message = '" + message + '\'' + 
			",document = '" + document + '\'' + 
			"}";
		}
}
