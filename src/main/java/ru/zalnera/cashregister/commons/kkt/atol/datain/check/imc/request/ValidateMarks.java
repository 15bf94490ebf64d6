/*
 * Gathers a type string, a list of ParamsItem entries and an integer timeout under the JSON keys
 * type, params and timeout, set through setters or the nested builder. equals and hashCode use all
 * three fields and compare params with List.equals, so item order and each ParamsItem's own equals
 * decide whether two lists match.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.check.imc.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ValidateMarks
{
    @SerializedName("type")
    private String type;

    @SerializedName("params")
    private List<ParamsItem> params;

    @SerializedName("timeout")
    private int timeout;

    public void setType(String type){
        this.type = type;
    }

    public String getType(){
        return type;
    }

    public void setParams(List<ParamsItem> params){
        this.params = params;
    }

    public List<ParamsItem> getParams(){
        return params;
    }

    public void setTimeout(int timeout){
        this.timeout = timeout;
    }

    public int getTimeout(){
        return timeout;
    }

    @Override
    public String toString(){
        return "ValidateMarks{" +
                        "type='" + type + '\'' +
                        ", params=" + params +
                        ", timeout=" + timeout +
                        '}';
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ValidateMarks)) return false;

		ValidateMarks that = (ValidateMarks) o;

		if (getTimeout() != that.getTimeout()) return false;
		// type and params are dereferenced without a null check, so both must be set before equals
		// or hashCode runs, or a NullPointerException is thrown.
		if (!getType().equals(that.getType())) return false;
		return getParams().equals(that.getParams());
	}

	@Override
	public int hashCode() {
		int result = getType().hashCode();
		result = 31 * result + getParams().hashCode();
		result = 31 * result + getTimeout();
		return result;
	}

	public static final class ValidateMarksBuilder {
		private final ValidateMarks validateMarks;

		private ValidateMarksBuilder() {
			validateMarks = new ValidateMarks();
		}

		public static ValidateMarksBuilder aValidateMarks() {
			return new ValidateMarksBuilder();
		}

		public ValidateMarksBuilder withType(String type) {
			validateMarks.setType(type);
			return this;
		}

		public ValidateMarksBuilder withParams(List<ParamsItem> params) {
			validateMarks.setParams(params);
			return this;
		}

		public ValidateMarksBuilder withTimeout(int timeout) {
			validateMarks.setTimeout(timeout);
			return this;
		}

		/**
		 * Copies the field values into a new builder, but params is the same List object, so
		 * adding to it through one ValidateMarks changes the other.
		 */
		public ValidateMarksBuilder but() {
			return aValidateMarks()
					.withType(validateMarks.getType())
					.withParams(validateMarks.getParams())
					.withTimeout(validateMarks.getTimeout());
		}

		/**
		 * Returns the one instance held by the builder, not a copy.
		 */
		public ValidateMarks build() {
			return validateMarks;
		}
	}
}
