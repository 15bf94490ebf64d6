/*
 * Holds one entry of the add-mark response: an OfflineValidation, a DriverError and an
 * ItemInfoCheckResult, each read from its own JSON key. Gson leaves any of the three null when its
 * key is absent, and toString then prints that field as null inside quotes.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.check.imc.response;

import com.google.gson.annotations.SerializedName;

public class AddMarkToBufferResponseItem
{
    @SerializedName("offlineValidation")
    private OfflineValidation offlineValidation;

    @SerializedName("driverError")
    private DriverError driverError;

    @SerializedName("itemInfoCheckResult")
    private ItemInfoCheckResult itemInfoCheckResult;

    public void setOfflineValidation(OfflineValidation offlineValidation){
        this.offlineValidation = offlineValidation;
    }

    public OfflineValidation getOfflineValidation(){
        return offlineValidation;
    }

    public void setDriverError(DriverError driverError){
        this.driverError = driverError;
    }

    public DriverError getDriverError(){
        return driverError;
    }

    public void setItemInfoCheckResult(ItemInfoCheckResult itemInfoCheckResult){
        this.itemInfoCheckResult = itemInfoCheckResult;
    }

    public ItemInfoCheckResult getItemInfoCheckResult(){
        return itemInfoCheckResult;
    }

    /**
     * Each nested object is rendered with its own toString and wrapped in single quotes.
     */
    @Override
    public String toString(){
        return
                "AddMarkToBufferResponseItem{" +
                        "offlineValidation = '" + offlineValidation + '\'' +
                        ",driverError = '" + driverError + '\'' +
                        ",itemInfoCheckResult = '" + itemInfoCheckResult + '\'' +
                        "}";
    }
}
