/*
 * Immutable bus event pairing a user-data string with a boolean phone flag; both are set once in
 * the constructor and read through getters.
 */
package ru.zalnera.cashregister.ui.bus.event;

public class ClientInformationEvent {

    private final boolean phone;
    private final String userData;

    public ClientInformationEvent(boolean phone, String userData) {
        this.phone = phone;
        this.userData = userData;
    }

    public boolean isPhone() {
        return phone;
    }

    public String getUserData() {
        return userData;
    }

}
