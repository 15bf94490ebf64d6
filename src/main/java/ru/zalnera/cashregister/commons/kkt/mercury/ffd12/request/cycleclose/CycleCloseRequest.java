/*
 * Wraps a cycleclose Document under the JSON key document and offers a builder that fills one
 * request object in place.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.cycleclose;

import com.google.gson.annotations.SerializedName;

public class CycleCloseRequest{

	@SerializedName("document")
	private Document document;

	public void setDocument(Document document){
		this.document = document;
	}

	public Document getDocument(){
		return document;
	}

	@Override
 	public String toString(){
		return 
			"CycleCloseRequest{" + 
			"document = '" + document + '\'' + 
			"}";
		}

	public static final class CycleCloseRequestBuilder {
		private CycleCloseRequest cycleCloseRequest;

		private CycleCloseRequestBuilder() {
			cycleCloseRequest = new CycleCloseRequest();
		}

		public static CycleCloseRequestBuilder aCycleCloseRequest() {
			return new CycleCloseRequestBuilder();
		}

		public CycleCloseRequestBuilder withDocument(Document document) {
			cycleCloseRequest.setDocument(document);
			return this;
		}

		/**
		 * Starts a fresh builder holding the same Document reference, so the two requests share
		 * one document object.
		 */
		public CycleCloseRequestBuilder but() {
			return aCycleCloseRequest().withDocument(cycleCloseRequest.getDocument());
		}

		/**
		 * Returns the instance the builder holds, not a new one, so later withDocument calls on
		 * this builder also change the request already returned.
		 */
		public CycleCloseRequest build() {
			return cycleCloseRequest;
		}
	}
}
