/*
 * Holds one receipt document decoded from a JSON response by Gson, which fills each field from the
 * JSON key named in its SerializedName annotation. The class only carries data: toString is the
 * one method with logic, and no setter checks or converts its input. Keys absent from the JSON
 * leave numeric fields at 0 and reference fields at null, so a zero type, cycle or tax cannot be
 * told apart from a missing key. The operations list reuses the request-side OperationsItem type,
 * so a change to that class also changes how this response is read.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.recept;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.recept.OperationsItem;

/**
 * Gson writes the private fields directly by reflection, not through the setters, so any logic
 * added to a setter will not run while a response is parsed.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class Document {

  // Read from a JSON number into an int; a missing key leaves 0.
  @SerializedName("docNumber")
  private int docNumber;

  @SerializedName("footer")
  private String footer;

  // Kept as a string, like cash and amount below, and never parsed here, so a caller doing
  // arithmetic must convert it and handle text that is not a number.
  @SerializedName("vat20")
  private String vat20;

  @SerializedName("type")
  private int type;

  @SerializedName("cycle")
  private int cycle;

  // Stays as the raw JSON string; no date or time parsing happens in this class.
  @SerializedName("dt")
  private String dt;

  @SerializedName("regNumber")
  private String regNumber;

  // Gson builds this list from a JSON array, one OperationsItem per element; it is null, not
  // empty, when the key is missing.
  @SerializedName("operations")
  private List<OperationsItem> operations;

  @SerializedName("fsNumber")
  private String fsNumber;

  @SerializedName("ownerName")
  private String ownerName;

  @SerializedName("fiscalCode")
  private String fiscalCode;

  @SerializedName("ownerInn")
  private String ownerInn;

  @SerializedName("place")
  private String place;

  @SerializedName("cash")
  private String cash;

  @SerializedName("amount")
  private String amount;

  @SerializedName("address")
  private String address;

  @SerializedName("clientId")
  private String clientId;

  // Stored as a float, so a JSON value of 1.2 is held as the nearest float: toString prints 1.2,
  // but comparing it with the double 1.2 gives false.
  @SerializedName("ffd")
  private float ffd;

  @SerializedName("ftsSite")
  private String ftsSite;

  @SerializedName("externalId")
  private String externalId;

  @SerializedName("tax")
  private int tax;

  @SerializedName("ownerEmail")
  private String ownerEmail;

  @SerializedName("paymentAttr")
  private int paymentAttr;

  @SerializedName("buyerPhone")
  private String buyerPhone;

  @SerializedName("header")
  private String header;

  @SerializedName("receipt")
  private int receipt;

  public void setDocNumber(int docNumber) {
    this.docNumber = docNumber;
  }

  public int getDocNumber() {
    return docNumber;
  }

  public void setFooter(String footer) {
    this.footer = footer;
  }

  public String getFooter() {
    return footer;
  }

  public void setVat20(String vat20) {
    this.vat20 = vat20;
  }

  public String getVat20() {
    return vat20;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }

  public void setCycle(int cycle) {
    this.cycle = cycle;
  }

  public int getCycle() {
    return cycle;
  }

  public void setDt(String dt) {
    this.dt = dt;
  }

  public String getDt() {
    return dt;
  }

  public void setRegNumber(String regNumber) {
    this.regNumber = regNumber;
  }

  public String getRegNumber() {
    return regNumber;
  }

  // Keeps the caller's list reference as is, so later changes to that list show through this
  // document.
  public void setOperations(List<OperationsItem> operations) {
    this.operations = operations;
  }

  // Returns the stored list itself, not a copy, so adding or removing items through it changes
  // this document.
  public List<OperationsItem> getOperations() {
    return operations;
  }

  public void setFsNumber(String fsNumber) {
    this.fsNumber = fsNumber;
  }

  public String getFsNumber() {
    return fsNumber;
  }

  public void setOwnerName(String ownerName) {
    this.ownerName = ownerName;
  }

  public String getOwnerName() {
    return ownerName;
  }

  public void setFiscalCode(String fiscalCode) {
    this.fiscalCode = fiscalCode;
  }

  public String getFiscalCode() {
    return fiscalCode;
  }

  public void setOwnerInn(String ownerInn) {
    this.ownerInn = ownerInn;
  }

  public String getOwnerInn() {
    return ownerInn;
  }

  public void setPlace(String place) {
    this.place = place;
  }

  public String getPlace() {
    return place;
  }

  public void setCash(String cash) {
    this.cash = cash;
  }

  public String getCash() {
    return cash;
  }

  public void setAmount(String amount) {
    this.amount = amount;
  }

  public String getAmount() {
    return amount;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getAddress() {
    return address;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public String getClientId() {
    return clientId;
  }

  public void setFfd(float ffd) {
    this.ffd = ffd;
  }

  public float getFfd() {
    return ffd;
  }

  public void setFtsSite(String ftsSite) {
    this.ftsSite = ftsSite;
  }

  public String getFtsSite() {
    return ftsSite;
  }

  public void setExternalId(String externalId) {
    this.externalId = externalId;
  }

  public String getExternalId() {
    return externalId;
  }

  public void setTax(int tax) {
    this.tax = tax;
  }

  public int getTax() {
    return tax;
  }

  public void setOwnerEmail(String ownerEmail) {
    this.ownerEmail = ownerEmail;
  }

  public String getOwnerEmail() {
    return ownerEmail;
  }

  public void setPaymentAttr(int paymentAttr) {
    this.paymentAttr = paymentAttr;
  }

  public int getPaymentAttr() {
    return paymentAttr;
  }

  public void setBuyerPhone(String buyerPhone) {
    this.buyerPhone = buyerPhone;
  }

  public String getBuyerPhone() {
    return buyerPhone;
  }

  public void setHeader(String header) {
    this.header = header;
  }

  public String getHeader() {
    return header;
  }

  public void setReceipt(int receipt) {
    this.receipt = receipt;
  }

  public int getReceipt() {
    return receipt;
  }

  @Override
  public String toString() {
    // Every value, numbers included, is wrapped in single quotes and a null field prints as
    // 'null'; operations prints through the list's own toString, which calls toString on each
    // OperationsItem.
    return
        "Document{" +
            "docNumber = '" + docNumber + '\'' +
            ",footer = '" + footer + '\'' +
            ",vat20 = '" + vat20 + '\'' +
            ",type = '" + type + '\'' +
            ",cycle = '" + cycle + '\'' +
            ",dt = '" + dt + '\'' +
            ",regNumber = '" + regNumber + '\'' +
            ",operations = '" + operations + '\'' +
            ",fsNumber = '" + fsNumber + '\'' +
            ",ownerName = '" + ownerName + '\'' +
            ",fiscalCode = '" + fiscalCode + '\'' +
            ",ownerInn = '" + ownerInn + '\'' +
            ",place = '" + place + '\'' +
            ",cash = '" + cash + '\'' +
            ",amount = '" + amount + '\'' +
            ",address = '" + address + '\'' +
            ",clientId = '" + clientId + '\'' +
            ",ffd = '" + ffd + '\'' +
            ",ftsSite = '" + ftsSite + '\'' +
            ",externalId = '" + externalId + '\'' +
            ",tax = '" + tax + '\'' +
            ",ownerEmail = '" + ownerEmail + '\'' +
            ",paymentAttr = '" + paymentAttr + '\'' +
            ",buyerPhone = '" + buyerPhone + '\'' +
            ",header = '" + header + '\'' +
            ",receipt = '" + receipt + '\'' +
            "}";
  }
}
