/*
 * Wraps a label check Document under the JSON key document. Objects are made only through the
 * Builder, and newBuilder(copy) starts a Builder holding the same Document reference as an
 * existing request.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.labelcheck;

import com.google.gson.annotations.SerializedName;

public class LabelCheckRequest{

	@SerializedName("document")
	private Document document;

	private LabelCheckRequest(Builder builder) {
		setDocument(builder.document);
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static Builder newBuilder(LabelCheckRequest copy) {
		Builder builder = new Builder();
		builder.document = copy.getDocument();
		return builder;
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
			"LabelCheckRequest{" + 
			"document = '" + document + '\'' + 
			"}";
		}

	public static final class Builder {
		private Document document;

		private Builder() {
		}

		public Builder withDocument(Document document) {
			this.document = document;
			return this;
		}

		/**
		 * Each build creates a new request, but every one of them points to the one Document the
		 * Builder holds.
		 */
		public LabelCheckRequest build() {
			return new LabelCheckRequest(this);
		}
	}
}
