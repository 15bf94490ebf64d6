/*
 * Check request envelope holding a result string, an int print value, a session id and the
 * DataCheck payload. It is created through setters or through the nested builder, which fills one
 * wrapped Document.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.request.check;

import com.google.gson.annotations.SerializedName;

public class Document {

	@SerializedName("result")
	private String result;

	@SerializedName("print")
	private int print;

	/**
	 * Serialized as a nested object under the "data" key; null if never set.
	 */
	@SerializedName("data")
	private DataCheck data;

	@SerializedName("sessionId")
	private String sessionId;

	public void setResult(String result){
		this.result = result;
	}

	public String getResult(){
		return result;
	}

	public void setPrint(int print){
		this.print = print;
	}

	public int getPrint(){
		return print;
	}

	public void setData(DataCheck data){
		this.data = data;
	}

	public DataCheck getData(){
		return data;
	}

	public void setSessionId(String sessionId){
		this.sessionId = sessionId;
	}

	public String getSessionId(){
		return sessionId;
	}

	@Override
 	public String toString(){
		return 
			"Document{" + 
			"result = '" + result + '\'' + 
			",print = '" + print + '\'' + 
			",data = '" + data + '\'' + 
			",sessionId = '" + sessionId + '\'' + 
			"}";
		}

	/**
	 * As with CheckFiscpropsItemBuilder, build returns the single Document this builder owns, so
	 * with calls made after build still change it.
	 */
	public static final class DocumentBuilder {
		private Document document;

		private DocumentBuilder() {
			document = new Document();
		}

		public static DocumentBuilder aDocument() {
			return new DocumentBuilder();
		}

		public DocumentBuilder withResult(String result) {
			document.setResult(result);
			return this;
		}

		public DocumentBuilder withPrint(int print) {
			document.setPrint(print);
			return this;
		}

		public DocumentBuilder withData(DataCheck data) {
			document.setData(data);
			return this;
		}

		public DocumentBuilder withSessionId(String sessionId) {
			document.setSessionId(sessionId);
			return this;
		}

		/**
		 * Copies each field into a new builder. The DataCheck is passed by reference, so both
		 * documents point at one payload and a change made through either shows in both.
		 */
		public DocumentBuilder but() {
			return aDocument().withResult(document.getResult()).withPrint(document.getPrint()).withData(document.getData()).withSessionId(document.getSessionId());
		}

		public Document build() {
			return document;
		}
	}
}
