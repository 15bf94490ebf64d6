/*
 * Holds a hash and a list of users, parsed directly into the local database User model rather than
 * the remote one.
 */
package ru.zalnera.cashregister.commons.repo.remote.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import ru.zalnera.cashregister.commons.repo.local.db.model.User;

public class UserAccountsResponse implements Serializable {

    /**
     * The annotation repeats the field name, so the key is hash either way.
     */
    @SerializedName("hash")
    public final String hash;

    @SerializedName("users")
    public final List<User> userAccounts;

    public UserAccountsResponse(String hash, List<User> userAccounts) {
        this.hash = hash;
        this.userAccounts = userAccounts;
    }
}
