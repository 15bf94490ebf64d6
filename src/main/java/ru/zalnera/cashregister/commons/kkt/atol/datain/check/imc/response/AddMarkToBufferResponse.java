/*
 * Wraps the list found under the JSON key AddMarkToBufferResponse, with one
 * AddMarkToBufferResponseItem per entry, and prints that list in toString.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.check.imc.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddMarkToBufferResponse
{
    /**
     * Gson matches this key exactly, including its capital A.
     */
    @SerializedName("AddMarkToBufferResponse")
    private List<AddMarkToBufferResponseItem> addMarkToBufferResponse;

    public void setAddMarkToBufferResponse(List<AddMarkToBufferResponseItem> addMarkToBufferResponse){
        this.addMarkToBufferResponse = addMarkToBufferResponse;
    }

    public List<AddMarkToBufferResponseItem> getAddMarkToBufferResponse(){
        return addMarkToBufferResponse;
    }

    @Override
    public String toString(){
        return
                "AddMarkToBufferResponse{" +
                        "addMarkToBufferResponse = '" + addMarkToBufferResponse + '\'' +
                        "}";
    }
}
