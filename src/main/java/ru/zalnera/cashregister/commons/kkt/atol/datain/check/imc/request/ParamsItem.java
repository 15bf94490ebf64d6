/*
 * Holds one entry of a request's params list, which Gson maps to and from the JSON keys given by
 * the SerializedName annotations, and which is filled through setters or the nested builder.
 * equals and hashCode use all five fields, while compareTo orders items by four of them. getType
 * reports imcType as the block's type for the JsonBlock contract.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.check.imc.request;

import com.google.gson.annotations.SerializedName;

import ru.zalnera.cashregister.commons.kkt.atol.datain.JsonBlock;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.imc.response.ItemInfoCheckResult;

public class ParamsItem implements JsonBlock, Comparable<ParamsItem>
{
    @SerializedName("imcType")
    private String imcType;

    @SerializedName("itemEstimatedStatus")
    private int itemEstimatedStatus;

    @SerializedName("imcModeProcessing")
    private int imcModeProcessing;

    @SerializedName("imc")
    private String imc;

    /**
     * The same result type that response items carry; it takes part in equals and hashCode but not
     * in compareTo.
     */
    @SerializedName("itemInfoCheckResult")
    private ItemInfoCheckResult itemInfoCheckResult;

    public void setImcType(String imcType){
        this.imcType = imcType;
    }

    public String getImcType(){
        return imcType;
    }

    public void setItemEstimatedStatus(int itemEstimatedStatus){
        this.itemEstimatedStatus = itemEstimatedStatus;
    }

    public int getItemEstimatedStatus(){
        return itemEstimatedStatus;
    }

    public void setImcModeProcessing(int imcModeProcessing){
        this.imcModeProcessing = imcModeProcessing;
    }

    public int getImcModeProcessing(){
        return imcModeProcessing;
    }

    public void setImc(String imc){
        this.imc = imc;
    }

    public String getImc(){
        return imc;
    }

    public ItemInfoCheckResult getItemInfoCheckResult() {
        return itemInfoCheckResult;
    }

    public void setItemInfoCheckResult(ItemInfoCheckResult itemInfoCheckResult) {
        this.itemInfoCheckResult = itemInfoCheckResult;
    }

    @Override
    public String getType() {
        return getImcType();
    }

    /**
     * Compares all five fields. imcType, imc and itemInfoCheckResult may be null; a null value
     * equals only another null.
     */
    @Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ParamsItem)) return false;

		ParamsItem that = (ParamsItem) o;

		if (getItemEstimatedStatus() != that.getItemEstimatedStatus()) return false;
		if (getImcModeProcessing() != that.getImcModeProcessing()) return false;
		if (getImcType() != null ? !getImcType().equals(that.getImcType()) : that.getImcType() != null) return false;
		if (getImc() != null ? !getImc().equals(that.getImc()) : that.getImc() != null) return false;
		return getItemInfoCheckResult() != null ? getItemInfoCheckResult().equals(that.getItemInfoCheckResult()) : that.getItemInfoCheckResult() == null;
	}

	/**
	 * Uses the same fields as equals, so equal items hash alike. A null field counts as 0.
	 */
	@Override
	public int hashCode() {
		int result = getImcType() != null ? getImcType().hashCode() : 0;
		result = 31 * result + getItemEstimatedStatus();
		result = 31 * result + getImcModeProcessing();
		result = 31 * result + (getImc() != null ? getImc().hashCode() : 0);
		result = 31 * result + (getItemInfoCheckResult() != null ? getItemInfoCheckResult().hashCode() : 0);
		return result;
	}
	
	@Override
	public String toString() {
		return "ParamsItem{" +
				"imcType='" + imcType + '\'' +
				", itemEstimatedStatus=" + itemEstimatedStatus +
				", imcModeProcessing=" + imcModeProcessing +
				", imc='" + imc + '\'' +
				", itemInfoCheckResult=" + itemInfoCheckResult +
				'}';
	}

    /**
     * Orders by imcType, then itemEstimatedStatus, then imcModeProcessing, then imc, and stops at
     * the first field that differs. For each string a null sorts before any non-null value, and
     * two nulls count as equal. itemInfoCheckResult is not consulted, so two items that differ
     * only there compare as 0 while equals returns false.
     */
    @Override
    public int compareTo(ParamsItem another) {
        // The block is entered unless both are null; when both are null the comparison falls
        // through to the next field.
        if(imcType != null || another.imcType != null){
            if(imcType == null){
                return -1;
            }
            if(another.imcType == null){
                return 1;
            }
            int cmp = imcType.compareTo(another.imcType);
            if(cmp != 0){
                // Folds the String.compareTo difference to -1 or 1.
                return cmp < 0
                        ? -1
                        : 1;
            }
        }

        if(itemEstimatedStatus != another.itemEstimatedStatus){
            return itemEstimatedStatus < another.itemEstimatedStatus
                    ? -1
                    : 1;
        }

        if(imcModeProcessing != another.imcModeProcessing){
            return imcModeProcessing < another.imcModeProcessing
                    ? -1
                    : 1;
        }

        if(imc != null || another.imc != null){
            if(imc == null){
                return -1;
            }
            if(another.imc == null){
                return 1;
            }
            // Unlike the earlier string step, this returns the String.compareTo value unchanged,
            // so imc "A" against "C" yields -2, not -1.
            return imc.compareTo(another.imc);
        }

        return 0;
    }


	/**
	 * Wraps one ParamsItem created with the builder; each with call sets a field on that instance
	 * and returns the builder for chaining.
	 */
	public static final class ParamsItemBuilder {
		private final ParamsItem paramsItem;

		private ParamsItemBuilder() {
			paramsItem = new ParamsItem();
		}

		public static ParamsItemBuilder aParamsItem() {
			return new ParamsItemBuilder();
		}

		public ParamsItemBuilder withImcType(String imcType) {
			paramsItem.setImcType(imcType);
			return this;
		}

		public ParamsItemBuilder withItemEstimatedStatus(int itemEstimatedStatus) {
			paramsItem.setItemEstimatedStatus(itemEstimatedStatus);
			return this;
		}

		public ParamsItemBuilder withImcModeProcessing(int imcModeProcessing) {
			paramsItem.setImcModeProcessing(imcModeProcessing);
			return this;
		}

		public ParamsItemBuilder withImc(String imc) {
			paramsItem.setImc(imc);
			return this;
		}

		public ParamsItemBuilder withItemInfoCheckResult(ItemInfoCheckResult itemInfoCheckResult) {
			paramsItem.setItemInfoCheckResult(itemInfoCheckResult);
			return this;
		}

		/**
		 * Starts a fresh builder holding a new ParamsItem with the same field values, so later
		 * with calls on either builder leave the other's item untouched; the ItemInfoCheckResult
		 * object itself is shared, not copied.
		 */
		public ParamsItemBuilder but() {
			return aParamsItem()
					.withImcType(paramsItem.getImcType())
					.withItemEstimatedStatus(paramsItem.getItemEstimatedStatus())
					.withImcModeProcessing(paramsItem.getImcModeProcessing())
					.withImc(paramsItem.getImc())
					.withItemInfoCheckResult(paramsItem.getItemInfoCheckResult());
		}

		/**
		 * Returns the builder's single instance rather than a copy, so calling build twice gives
		 * the same object, and a with call after build changes the item already returned.
		 */
		public ParamsItem build() {
			return paramsItem;
		}
	}
}
