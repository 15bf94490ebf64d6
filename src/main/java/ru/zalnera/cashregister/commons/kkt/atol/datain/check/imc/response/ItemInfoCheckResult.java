/*
 * Holds five boolean flags read from the JSON keys of the same names; all default to false when a
 * key is missing. The type appears both inside response items and inside ParamsItem requests, and
 * equals and hashCode cover all five flags so that ParamsItem can compare and hash it as a field.
 * A nested builder fills the flags and takes Boolean arguments that are unboxed into the primitive
 * setters.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.check.imc.response;

import com.google.gson.annotations.SerializedName;

public class ItemInfoCheckResult
{
    @SerializedName("imcCheckResult")
    private boolean imcCheckResult;

    @SerializedName("ecrStandAloneFlag")
    private boolean ecrStandAloneFlag;

    @SerializedName("imcCheckFlag")
    private boolean imcCheckFlag;

    @SerializedName("imcStatusInfo")
    private boolean imcStatusInfo;

    @SerializedName("imcEstimatedStatusCorrect")
    private boolean imcEstimatedStatusCorrect;

    public void setImcCheckResult(boolean imcCheckResult){
        this.imcCheckResult = imcCheckResult;
    }

    public boolean isImcCheckResult(){
        return imcCheckResult;
    }

    public void setEcrStandAloneFlag(boolean ecrStandAloneFlag){
        this.ecrStandAloneFlag = ecrStandAloneFlag;
    }

    public boolean isEcrStandAloneFlag(){
        return ecrStandAloneFlag;
    }

    public void setImcCheckFlag(boolean imcCheckFlag){
        this.imcCheckFlag = imcCheckFlag;
    }

    public boolean isImcCheckFlag(){
        return imcCheckFlag;
    }

    public void setImcStatusInfo(boolean imcStatusInfo){
        this.imcStatusInfo = imcStatusInfo;
    }

    public boolean isImcStatusInfo(){
        return imcStatusInfo;
    }

    public void setImcEstimatedStatusCorrect(boolean imcEstimatedStatusCorrect){
        this.imcEstimatedStatusCorrect = imcEstimatedStatusCorrect;
    }

    public boolean isImcEstimatedStatusCorrect(){
        return imcEstimatedStatusCorrect;
    }

	/**
	 * Two results are equal exactly when every one of the five flags matches; there are no null
	 * cases since all fields are primitive.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ItemInfoCheckResult)) return false;

		ItemInfoCheckResult that = (ItemInfoCheckResult) o;

		if (isImcCheckResult() != that.isImcCheckResult()) return false;
		if (isEcrStandAloneFlag() != that.isEcrStandAloneFlag()) return false;
		if (isImcCheckFlag() != that.isImcCheckFlag()) return false;
		if (isImcStatusInfo() != that.isImcStatusInfo()) return false;
		return isImcEstimatedStatusCorrect() == that.isImcEstimatedStatusCorrect();

	}

	/**
	 * Treats each flag as 1 or 0 and folds them with multiplier 31 in field order; all false gives
	 * 0, and all true steps through 1, 32, 993 and 30784 to 954305.
	 */
	@Override
	public int hashCode() {
		int result = isImcCheckResult() ? 1 : 0;
		result = 31 * result + (isEcrStandAloneFlag() ? 1 : 0);
		result = 31 * result + (isImcCheckFlag() ? 1 : 0);
		result = 31 * result + (isImcStatusInfo() ? 1 : 0);
		result = 31 * result + (isImcEstimatedStatusCorrect() ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		return "ItemInfoCheckResult{" +
				"imcCheckResult=" + imcCheckResult +
				", ecrStandAloneFlag=" + ecrStandAloneFlag +
				", imcCheckFlag=" + imcCheckFlag +
				", imcStatusInfo=" + imcStatusInfo +
				", imcEstimatedStatusCorrect=" + imcEstimatedStatusCorrect +
				'}';
	}

	/**
	 * Owns one ItemInfoCheckResult from construction, which each with call changes in place.
	 */
	public static final class ItemInfoCheckResultBuilder {
		private final ItemInfoCheckResult itemInfoCheckResult;

		private ItemInfoCheckResultBuilder() {
			itemInfoCheckResult = new ItemInfoCheckResult();
		}

		public static ItemInfoCheckResultBuilder aItemInfoCheckResult() {
			return new ItemInfoCheckResultBuilder();
		}

		/**
		 * The Boolean argument is unboxed for the setter, so passing null throws
		 * NullPointerException.
		 */
		public ItemInfoCheckResultBuilder withImcCheckResult(Boolean imcCheckResult) {
			itemInfoCheckResult.setImcCheckResult(imcCheckResult);
			return this;
		}

		public ItemInfoCheckResultBuilder withEcrStandAloneFlag(Boolean ecrStandAloneFlag) {
			itemInfoCheckResult.setEcrStandAloneFlag(ecrStandAloneFlag);
			return this;
		}

		public ItemInfoCheckResultBuilder withImcCheckFlag(Boolean imcCheckFlag) {
			itemInfoCheckResult.setImcCheckFlag(imcCheckFlag);
			return this;
		}

		public ItemInfoCheckResultBuilder withImcStatusInfo(Boolean imcStatusInfo) {
			itemInfoCheckResult.setImcStatusInfo(imcStatusInfo);
			return this;
		}

		public ItemInfoCheckResultBuilder withImcEstimatedStatusCorrect(Boolean imcEstimatedStatusCorrect) {
			itemInfoCheckResult.setImcEstimatedStatusCorrect(imcEstimatedStatusCorrect);
			return this;
		}

		/**
		 * Copies all five flags into a new builder; the with calls run in a different order from
		 * the fields, but each sets a separate field, so the result matches.
		 */
		public ItemInfoCheckResultBuilder but() {
			return aItemInfoCheckResult()
					.withEcrStandAloneFlag(itemInfoCheckResult.isEcrStandAloneFlag())
					.withImcCheckFlag(itemInfoCheckResult.isImcCheckFlag())
					.withImcCheckResult(itemInfoCheckResult.isImcCheckResult())
					.withImcEstimatedStatusCorrect(itemInfoCheckResult.isImcEstimatedStatusCorrect())
					.withImcStatusInfo(itemInfoCheckResult.isImcStatusInfo());
		}

		/**
		 * Returns the builder's single instance, so with calls after build still change the object
		 * already handed out.
		 */
		public ItemInfoCheckResult build() {
			return itemInfoCheckResult;
		}
	}
}
