/*
 * Holds one entry of the "codes" list in the check response, filled by Gson from the JSON keys
 * named in each SerializedName. HonestSignResponseDto.mapToCodes reads these getters to build a
 * CodesEntity, and checkCodes then decides from the copied flags. Three flags each have two
 * accessor pairs, and both pairs read and write the same field.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CodesItemDto {

    /**
     * When the JSON omits a key, its primitive field keeps its default of false or 0. A missing
     * "found", for example, therefore makes checkCodes throw 100010.
     */
    @SerializedName("sold")
    private boolean sold;

    @SerializedName("gtin")
    private String gtin;

    @SerializedName("producerInn")
    private String producerInn;

    @SerializedName("utilised")
    private boolean utilised;

    @SerializedName("verified")
    private boolean verified;

    /**
     * Read by both isIsBlocked and isBlocked and written by both setIsBlocked and setBlocked;
     * mapToCodes reads it through isIsBlocked.
     */
    @SerializedName("isBlocked")
    private boolean isBlocked;

    /**
     * Copied into CodesEntity unchanged; it is 0 when the key is absent.
     */
    @SerializedName("errorCode")
    private int errorCode;

    @SerializedName("cis")
    private String cis;

    @SerializedName("packageType")
    private String packageType;

    @SerializedName("valid")
    private boolean valid;

    @SerializedName("isTracking")
    private boolean isTracking;

    @SerializedName("realizable")
    private boolean realizable;

    /**
     * checkCodes tests this flag first, before any other.
     */
    @SerializedName("found")
    private boolean found;

    @SerializedName("productionDate")
    private String productionDate;

    @SerializedName("isOwner")
    private boolean isOwner;

    /**
     * In checkCodes this matters only when realizable is false, because either flag being true
     * passes that check.
     */
    @SerializedName("grayZone")
    private boolean grayZone;

    @SerializedName("printView")
    private String printView;

    /**
     * Kept as Gson builds it; null when the key is absent.
     */
    @SerializedName("groupIds")
    private List<Integer> groupIds;

    /**
     * When it is not empty, it must match yyyy-MM-dd'T'HH:mm:ss.SSS'Z', or LocalDateTime.parse in
     * checkCodes throws. A null or empty value skips the expiry check.
     */
    @SerializedName("expireDate")
    private String expireDate;

    @SerializedName("description")
    private String description;

    @SerializedName("message")
    private String message;

    /**
     * Passed through to CodesEntity as a string, without parsing.
     */
    @SerializedName("mrp")
    private String mrp;

    public boolean isSold() {
        return sold;
    }

    public void setSold(boolean sold) {
        this.sold = sold;
    }

    public String getGtin() {
        return gtin;
    }

    public void setGtin(String gtin) {
        this.gtin = gtin;
    }

    public String getProducerInn() {
        return producerInn;
    }

    public void setProducerInn(String producerInn) {
        this.producerInn = producerInn;
    }

    public boolean isUtilised() {
        return utilised;
    }

    public void setUtilised(boolean utilised) {
        this.utilised = utilised;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * Returns the same field as isBlocked().
     */
    public boolean isIsBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getCis() {
        return cis;
    }

    public void setCis(String cis) {
        this.cis = cis;
    }

    public String getPackageType() {
        return packageType;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Returns the same field as isTracking(); mapToCodes calls this one.
     */
    public boolean isIsTracking() {
        return isTracking;
    }

    public void setIsTracking(boolean isTracking) {
        this.isTracking = isTracking;
    }

    public boolean isRealizable() {
        return realizable;
    }

    public void setRealizable(boolean realizable) {
        this.realizable = realizable;
    }

    public boolean isFound() {
        return found;
    }

    public void setFound(boolean found) {
        this.found = found;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    /**
     * Returns the same field as isOwner(); mapToCodes calls this one.
     */
    public boolean isIsOwner() {
        return isOwner;
    }

    public void setIsOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public boolean isGrayZone() {
        return grayZone;
    }

    public void setGrayZone(boolean grayZone) {
        this.grayZone = grayZone;
    }

    public String getPrintView() {
        return printView;
    }

    public void setPrintView(String printView) {
        this.printView = printView;
    }

    public List<Integer> getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(List<Integer> groupIds) {
        this.groupIds = groupIds;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    /**
     * Returns the same value as isIsBlocked(). setBlocked and setIsBlocked write the one field, so
     * the last call wins.
     */
    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    public boolean isTracking() {
        return isTracking;
    }

    public void setTracking(boolean tracking) {
        isTracking = tracking;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    /**
     * Prints every field in declaration order; mapToCodes logs this text at debug level.
     */
    @Override
    public String toString() {
        return "CodesItemDto{" +
                "sold=" + sold +
                ", gtin='" + gtin + '\'' +
                ", producerInn='" + producerInn + '\'' +
                ", utilised=" + utilised +
                ", verified=" + verified +
                ", isBlocked=" + isBlocked +
                ", errorCode=" + errorCode +
                ", cis='" + cis + '\'' +
                ", packageType='" + packageType + '\'' +
                ", valid=" + valid +
                ", isTracking=" + isTracking +
                ", realizable=" + realizable +
                ", found=" + found +
                ", productionDate='" + productionDate + '\'' +
                ", isOwner=" + isOwner +
                ", grayZone=" + grayZone +
                ", printView='" + printView + '\'' +
                ", groupIds=" + groupIds +
                ", expireDate='" + expireDate + '\'' +
                ", description='" + description + '\'' +
                ", message='" + message + '\'' +
                ", mrp='" + mrp + '\'' +
                '}';
    }
}
