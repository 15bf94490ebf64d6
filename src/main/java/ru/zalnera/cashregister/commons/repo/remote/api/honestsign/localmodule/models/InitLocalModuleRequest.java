/*
 * JSON body for the init call, which Gson writes with the token under the "token" key.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models;

import com.google.gson.annotations.SerializedName;

public class InitLocalModuleRequest {

    @SerializedName("token")
    public String token;

    public InitLocalModuleRequest(String token) {
        this.token = token;
    }

}
