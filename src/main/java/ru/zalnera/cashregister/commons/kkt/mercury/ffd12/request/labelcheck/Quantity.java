/*
 * Pairs two String values, which Gson writes under the keys rm and value. The private constructor
 * means objects are made only through the Builder, and newBuilder(copy) preloads a Builder from an
 * existing Quantity.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.labelcheck;

import com.google.gson.annotations.SerializedName;

public class Quantity{

	@SerializedName("rm")
	private String rm;

	@SerializedName("value")
	private String value;

	/**
	 * Copies the builder's values through the setters; any value not set on the builder stays
	 * null.
	 */
	private Quantity(Builder builder) {
		setRm(builder.rm);
		setValue(builder.value);
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static Builder newBuilder(Quantity copy) {
		Builder builder = new Builder();
		builder.rm = copy.getRm();
		builder.value = copy.getValue();
		return builder;
	}

	public void setRm(String rm){
		this.rm = rm;
	}

	public String getRm(){
		return rm;
	}

	public void setValue(String value){
		this.value = value;
	}

	public String getValue(){
		return value;
	}

	@Override
 	public String toString(){
		return 
			"Quantity{" + 
			"rm = '" + rm + '\'' + 
			",value = '" + value + '\'' +
			"}";
		}

	public static final class Builder {
		private String rm;
		private String value;

		private Builder() {
		}

		public Builder withRm(String rm) {
			this.rm = rm;
			return this;
		}

		public Builder withValue(String value) {
			this.value = value;
			return this;
		}

		/**
		 * Returns a new Quantity on each call, so building twice gives two separate objects.
		 */
		public Quantity build() {
			return new Quantity(this);
		}
	}
}
