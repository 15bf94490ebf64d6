package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.cycleclose;

import com.google.gson.annotations.SerializedName;

/**
 * Response wrapper with the same shape as the request, a single "document" key.
 */
public class CycleCloseResponse{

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
			"CycleCloseResponse{" + 
			"document = '" + document + '\'' + 
			"}";
		}

	/**
	 * Same builder pattern as the request: build() hands out the live instance.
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
		 * The new builder shares the Document object with this one.
		 */
		public CycleCloseResponseBuilder but() {
			return aCycleCloseResponse().withDocument(cycleCloseResponse.getDocument());
		}

		public CycleCloseResponse build() {
			return cycleCloseResponse;
		}
	}
}
