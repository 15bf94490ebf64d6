/*
 * Wraps a cycleopen Document under the JSON key document and offers a builder that fills one
 * request object in place.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.cycleopen;

import com.google.gson.annotations.SerializedName;

public class CycleOpenRequest{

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
			"CycleOpenRequest{" + 
			"document = '" + document + '\'' + 
			"}";
		}

	/**
	 * The final field ties each builder to the single request made in its private constructor for
	 * the builder's whole life.
	 */
	public static final class CycleOpenRequestBuilder {
		private final CycleOpenRequest cycleOpenRequest;

		private CycleOpenRequestBuilder() {
			cycleOpenRequest = new CycleOpenRequest();
		}

		public static CycleOpenRequestBuilder aCycleOpenRequest() {
			return new CycleOpenRequestBuilder();
		}

		public CycleOpenRequestBuilder withDocument(Document document) {
			cycleOpenRequest.setDocument(document);
			return this;
		}

		/**
		 * Starts a fresh builder with the same Document reference, so both requests point at one
		 * document object.
		 */
		public CycleOpenRequestBuilder but() {
			return aCycleOpenRequest().withDocument(cycleOpenRequest.getDocument());
		}

		/**
		 * Hands out the builder's own instance, so a later withDocument on this builder changes
		 * the request already returned.
		 */
		public CycleOpenRequest build() {
			return cycleOpenRequest;
		}
	}
}
