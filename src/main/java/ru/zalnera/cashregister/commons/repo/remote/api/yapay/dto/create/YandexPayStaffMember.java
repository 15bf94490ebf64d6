/*
 * One entry of the staff list in a create request, with name and phone written under "name" and
 * "phone". Both are fixed at construction.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.create;

import com.google.gson.annotations.SerializedName;

public class YandexPayStaffMember {
    // Имя кассира
    @SerializedName("name")
    private String name;

    // Телефон кассира
    @SerializedName("phone")
    private String phone;

    public YandexPayStaffMember(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }
}
