package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.login;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of login.json: the result code and the cashier's permissions.
 */
public class LoginResponse {

    /**
     * 0 means success; an absent key reads as 0 as well.
     */
    @SerializedName("result")
    private int result;

    /**
     * The register's text for a non-zero result.
     */
    @SerializedName("message")
    private String message;

    @SerializedName("permissions")
    private Permissions permissions;

    public void setResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setPermissions(Permissions permissions) {
        this.permissions = permissions;
    }

    public Permissions getPermissions() {
        return permissions;
    }

    @Override
    public String toString() {
        return "LoginResponse{" +
                "result = '" + result + '\'' +
                ",message = '" + message + '\'' +
                ",permissions = '" + permissions + '\'' +
                "}";
    }
}
