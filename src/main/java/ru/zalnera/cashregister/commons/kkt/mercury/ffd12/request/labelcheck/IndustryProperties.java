/*
 * Holds one industry attribute as four strings that Gson writes under the keys fedId, date,
 * docNumber and value. The values come either from the setters or from the nested Builder. The
 * Builder keeps its own copies of the four values and passes them through the setters on each
 * build() call, so one builder can turn out several separate instances. Fields left unset stay
 * null, and Gson leaves null fields out of its output unless it is configured to serialize nulls.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.labelcheck;

import com.google.gson.annotations.SerializedName;

/**
 * Industry attribute of an operation: the federal authority id, the date and number of its
 * regulating document, and the value.
 */
public class IndustryProperties {

	@SerializedName("fedId")
	private String fedId;

	@SerializedName("date")
	private String date;

	@SerializedName("docNumber")
	private String docNumber;

	@SerializedName("value")
	private String value;

	public void setFedId(String fedId) {
		this.fedId = fedId;
	}

	public String getFedId() {
		return fedId;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public void setDocNumber(String docNumber) {
		this.docNumber = docNumber;
	}

	public String getDocNumber() {
		return docNumber;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		// Null fields print as the word null inside the quotes, e.g. fedId = 'null'.
		return "IndustryProperties{" +
			"fedId = '" + fedId + '\'' +
			",date = '" + date + '\'' +
			",docNumber = '" + docNumber + '\'' +
			",value = '" + value + '\'' +
			"}";
	}

	/**
	 * Fills one new instance per build() call.
	 */
	public static final class Builder {
		private String fedId;
		private String date;
		private String docNumber;
		private String value;

		/**
		 * The private constructor makes newBuilder() the only way to get a builder.
		 */
		private Builder() {
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public Builder withFedId(String fedId) {
			this.fedId = fedId;
			return this;
		}

		public Builder withDate(String date) {
			this.date = date;
			return this;
		}

		public Builder withDocNumber(String docNumber) {
			this.docNumber = docNumber;
			return this;
		}

		public Builder withValue(String value) {
			this.value = value;
			return this;
		}

		/**
		 * Reads the builder's values at call time and returns a new object on each call, so a
		 * later with... call affects only instances built after it.
		 */
		public IndustryProperties build() {
			IndustryProperties industryProperties = new IndustryProperties();
			industryProperties.setFedId(fedId);
			industryProperties.setDate(date);
			industryProperties.setDocNumber(docNumber);
			industryProperties.setValue(value);
			return industryProperties;
		}
	}
}
