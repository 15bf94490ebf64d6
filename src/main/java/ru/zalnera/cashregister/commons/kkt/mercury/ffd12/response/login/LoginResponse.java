package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.login;

import com.google.gson.annotations.SerializedName;

import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.ResultResponse;

/**
 * Reply of login.json: the result code and the cashier's permissions.
 */
public class LoginResponse extends ResultResponse {

    /**
     * Null when the reply has no "permissions" key, so check it before use.
     */
    @SerializedName("permissions")
    private Permissions permissions;

    public Permissions getPermissions() {
        return permissions;
    }
}
