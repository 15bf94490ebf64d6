/*
 * Describes a label check request body that Gson maps to JSON, built through the nested Builder
 * because the constructor is private. A caller gets a Builder from newBuilder(), sets values with
 * the with methods, and build() copies them into a new Document through the setters.
 * newBuilder(copy) preloads a Builder from an existing Document, so a few values can be changed
 * before building a second object. Because the setters stay public, a built Document can still be
 * changed in place.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.labelcheck;

import com.google.gson.annotations.SerializedName;

public class Document{

	/**
	 * The JSON key comes from the annotation, so renaming the field alone does not change what is
	 * sent.
	 */
	@SerializedName("excpectedStatus")
	private int excpectedStatus;

	@SerializedName("unit")
	private int unit;

	@SerializedName("quantity")
	private String quantity;

	@SerializedName("rawLabel")
	private String rawLabel;

	@SerializedName("checkFlags")
	private int checkFlags;

	@SerializedName("fraction")
	private Fraction fraction;

	/**
	 * Passes every builder value through the setters in a fixed order; ints never set on the
	 * builder arrive as 0 and objects as null.
	 */
	private Document(Builder builder) {
		setExcpectedStatus(builder.excpectedStatus);
		setUnit(builder.unit);
		setQuantity(builder.quantity);
		setRawLabel(builder.rawLabel);
		setCheckFlags(builder.checkFlags);
		setFraction(builder.fraction);
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	/**
	 * Copies the field values one by one; fraction keeps the same Fraction reference, so changing
	 * it through either object affects both.
	 */
	public static Builder newBuilder(Document copy) {
		Builder builder = new Builder();
		builder.excpectedStatus = copy.getExcpectedStatus();
		builder.unit = copy.getUnit();
		builder.quantity = copy.getQuantity();
		builder.rawLabel = copy.getRawLabel();
		builder.checkFlags = copy.getCheckFlags();
		builder.fraction = copy.getFraction();
		return builder;
	}

	public int getExcpectedStatus(){
		return excpectedStatus;
	}

	public void setExcpectedStatus(int excpectedStatus) {
		this.excpectedStatus = excpectedStatus;
	}

	public int getUnit(){
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public String getQuantity(){
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getRawLabel(){
		return rawLabel;
	}

	public void setRawLabel(String rawLabel) {
		this.rawLabel = rawLabel;
	}

	public int getCheckFlags(){
		return checkFlags;
	}

	public void setCheckFlags(int checkFlags) {
		this.checkFlags = checkFlags;
	}

	public Fraction getFraction(){
		return fraction;
	}

	public void setFraction(Fraction fraction) {
		this.fraction = fraction;
	}

	@Override
 	public String toString(){
		return 
			"Document{" +
			"excpectedStatus = '" + excpectedStatus + '\'' + 
			",unit = '" + unit + '\'' + 
			",quantity = '" + quantity + '\'' + 
			",rawLabel = '" + rawLabel + '\'' + 
			",checkFlags = '" + checkFlags + '\'' + 
			",fraction = '" + fraction + '\'' + 
			"}";
		}

	public static final class Builder {
		private int excpectedStatus;
		private int unit;
		private String quantity;
		private String rawLabel;
		private int checkFlags;
		private Fraction fraction;

		private Builder() {
		}

		public Builder withExcpectedStatus(int excpectedStatus) {
			this.excpectedStatus = excpectedStatus;
			return this;
		}

		public Builder withUnit(int unit) {
			this.unit = unit;
			return this;
		}

		public Builder withQuantity(String quantity) {
			this.quantity = quantity;
			return this;
		}

		public Builder withRawLabel(String rawLabel) {
			this.rawLabel = rawLabel;
			return this;
		}

		public Builder withCheckFlags(int checkFlags) {
			this.checkFlags = checkFlags;
			return this;
		}

		public Builder withFraction(Fraction fraction) {
			this.fraction = fraction;
			return this;
		}

		/**
		 * Each call makes a new Document, so one Builder can produce several objects that share
		 * only the Fraction reference.
		 */
		public Document build() {
			return new Document(this);
		}
	}
}
