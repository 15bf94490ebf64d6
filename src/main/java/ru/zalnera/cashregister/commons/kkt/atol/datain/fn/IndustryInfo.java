/*
 * Value object with four string fields, date, industryAttribute, number and fois, which Gson
 * handles under those key names. Code creates it through Builder.newBuilder(), chained withX(...)
 * calls and build(), which hands the builder to the private constructor; the constructor copies
 * each value through the setters. Because equals and hashCode use all four fields and the setters
 * stay public, changing a field after an instance is put in a HashSet or used as a HashMap key
 * makes it unfindable there.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.fn;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class IndustryInfo{

	@SerializedName("date")
	private String date;

	@SerializedName("industryAttribute")
	private String industryAttribute;

	@SerializedName("number")
	private String number;

	@SerializedName("fois")
	private String fois;

	public static final String fedid_const = "030";
	public static final String date_const = "2023.11.21";
	public static final String docNumber_const = "1944";


	private IndustryInfo(Builder builder) {
		setDate(builder.date);
		setIndustryAttribute(builder.industryAttribute);
		setNumber(builder.number);
		setFois(builder.fois);
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIndustryAttribute() {
		return industryAttribute;
	}

	public void setIndustryAttribute(String industryAttribute) {
		this.industryAttribute = industryAttribute;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getFois() {
		return fois;
	}

	public void setFois(String fois) {
		this.fois = fois;
	}

	@Override
 	public String toString(){
		return 
			"IndustryAttribute{" + 
			"date = '" + date + '\'' + 
			",industryAttribute = '" + industryAttribute + '\'' + 
			",number = '" + number + '\'' + 
			",fois = '" + fois + '\'' + 
			"}";
		}

	/**
	 * Two instances are equal when all four strings match; Objects.equals treats two nulls as
	 * equal, so two builds with no values set are equal and hash alike.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		IndustryInfo that = (IndustryInfo) o;
		return Objects.equals(date, that.date) && Objects.equals(industryAttribute, that.industryAttribute) && Objects.equals(number, that.number) && Objects.equals(fois, that.fois);
	}

	@Override
	public int hashCode() {
		return Objects.hash(date, industryAttribute, number, fois);
	}

	public static final class Builder {
		private String date;
		private String industryAttribute;
		private String number;
		private String fois;

		/**
		 * Private, so newBuilder() is the only way to get a builder.
		 */
		private Builder() {
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public Builder withDate(String val) {
			date = val;
			return this;
		}

		public Builder withIndustryAttribute(String val) {
			industryAttribute = val;
			return this;
		}

		public Builder withNumber(String val) {
			number = val;
			return this;
		}

		public Builder withFois(String val) {
			fois = val;
			return this;
		}

		public IndustryInfo build() {
			return new IndustryInfo(this);
		}
	}
}
