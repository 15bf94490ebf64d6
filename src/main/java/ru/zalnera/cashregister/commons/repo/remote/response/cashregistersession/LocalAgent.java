/*
 * Mutable bean for the local agent object inside a session payload: a division, created and
 * updated values with who set each, and an id, all read from snake_case JSON keys through
 * @SerializedName. The getters and setters only copy values and check nothing.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.cashregistersession;

import com.google.gson.annotations.SerializedName;

public class LocalAgent {

    @SerializedName("division")
    private Division division;

    /**
     * This value is stored as an int. A JSON number outside the int range fails parsing, and an
     * absent key leaves 0.
     */
    @SerializedName("updated_at")
    private int updatedAt;

    @SerializedName("updated_by")
    private UpdatedBy updatedBy;

    @SerializedName("created_at")
    private int createdAt;

    @SerializedName("id")
    private String id;

    @SerializedName("created_by")
    private CreatedBy createdBy;

    public void setDivision(Division division) {
        this.division = division;
    }

    public Division getDivision() {
        return division;
    }

    public void setUpdatedAt(int updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedBy(UpdatedBy updatedBy) {
        this.updatedBy = updatedBy;
    }

    public UpdatedBy getUpdatedBy() {
        return updatedBy;
    }

    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setCreatedBy(CreatedBy createdBy) {
        this.createdBy = createdBy;
    }

    public CreatedBy getCreatedBy() {
        return createdBy;
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString and every value is quoted, so a null
        // division prints as division = 'null'.
        return
                "LocalAgent{" +
                        "division = '" + division + '\'' +
                        ",updated_at = '" + updatedAt + '\'' +
                        ",updated_by = '" + updatedBy + '\'' +
                        ",created_at = '" + createdAt + '\'' +
                        ",id = '" + id + '\'' +
                        ",created_by = '" + createdBy + '\'' +
                        "}";
    }
}
