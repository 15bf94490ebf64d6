/*
 * Receives a reply holding an int result and a nested ModelData object, both filled by Gson from
 * the keys "result" and "modelData".
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cashboxserial;

import com.google.gson.annotations.SerializedName;

public class CashBoxSerialResponse {

    /**
     * If the reply lacks "result", this stays 0, which reads the same as an explicit 0.
     */
    @SerializedName("result")
    private int result;

    @SerializedName("modelData")
    private ModelData modelData;

    public void setResult(int result){
        this.result = result;
    }

    public int getResult(){
        return result;
    }

    public void setModelData(ModelData modelData){
        this.modelData = modelData;
    }

    public ModelData getModelData(){
        return modelData;
    }

    @Override
    public String toString(){
        return
                "CashBoxSerialResponse{" +
                        "result = '" + result + '\'' +
                        ",modelData = '" + modelData + '\'' +
                        "}";
    }
}
