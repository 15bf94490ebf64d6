/*
 * Carries one boolean read by Gson from the cycleIsOpen key; an absent key leaves it false,
 * indistinguishable from an explicit false.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.xreport;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Document {

  @SerializedName("cycleIsOpen")
  private boolean cycleIsOpen;

  public boolean isCycleIsOpen() {
    return cycleIsOpen;
  }

  public void setCycleIsOpen(boolean cycleIsOpen) {
    this.cycleIsOpen = cycleIsOpen;
  }

  @Override
  public String toString() {
    return
        "Document{" +
            "cycleIsOpen = '" + cycleIsOpen + '\'' +
            "}";
  }
}
