/*
 * Gson fills the three fields from the JSON keys result, message and document. A key missing from
 * the JSON leaves result at 0 and the other two fields null.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cycleclose;

import com.google.gson.annotations.SerializedName;

/**
 * Response wrapper: the register's result code and message plus the closing "document".
 */
public class CycleCloseResponse{

	@SerializedName("result")
	private int result;

	@SerializedName("message")
	private String message;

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
			"CycleCloseResponse{" + 
			"result = '" + result + '\'' + 
			",message = '" + message + '\'' + 
			",document = '" + document + '\'' + 
			"}";
		}

	/**
	 * Sets only the document, so a response built here has result 0 and a null message unless its
	 * setters are called afterwards.
	 */
	public static final class CycleCloseResponseBuilder {
		private CycleCloseResponse cycleCloseResponse;

		private CycleCloseResponseBuilder() {
			cycleCloseResponse = new CycleCloseResponse();
		}

		public static CycleCloseResponseBuilder aCycleCloseResponse() {
			return new CycleCloseResponseBuilder();
		}

		public CycleCloseResponseBuilder withDocument(Document document) {
			cycleCloseResponse.setDocument(document);
			return this;
		}

		/**
		 * Starts a new builder whose response shares the same Document reference; result and
		 * message are not carried over.
		 */
		public CycleCloseResponseBuilder but() {
			return aCycleCloseResponse().withDocument(cycleCloseResponse.getDocument());
		}

		/**
		 * Hands out the builder's own instance rather than a copy.
		 */
		public CycleCloseResponse build() {
			return cycleCloseResponse;
		}
	}
}
