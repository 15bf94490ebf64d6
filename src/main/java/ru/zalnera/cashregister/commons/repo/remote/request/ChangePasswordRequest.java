/*
 * Immutable request body that carries the old and new password under the snake_case JSON keys
 * shown on each field.
 */
package ru.zalnera.cashregister.commons.repo.remote.request;

import com.google.gson.annotations.SerializedName;

public class ChangePasswordRequest {

    @SerializedName("old_password")
    public final String oldPassword;

    @SerializedName("new_password")
    public final String newPassword;

    public ChangePasswordRequest(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
