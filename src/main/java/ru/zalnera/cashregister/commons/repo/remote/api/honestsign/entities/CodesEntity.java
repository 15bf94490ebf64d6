/*
 * Holds the outcome of checking one marking code. It carries boolean status flags, an integer
 * error code, and string fields such as the code itself, its print view, the expiry date, and the
 * request id and timestamp. Instances come only from the nested Builder. Its with-methods take
 * boxed or nullable values and store false, 0 or an empty string in place of null, and build then
 * copies them in. After construction every field stays writable through public setters, and
 * equals, hashCode and toString all read all nineteen fields.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.entities;

import java.util.Objects;

/**
 * The class is not final and none of its fields are final, so every holder of one instance sees
 * every setter call made on it. An instance used as a map key or set element must not be changed
 * while stored, because its hash depends on every field.
 */
public class CodesEntity {
    private boolean sold; //Сигнал о том, что Честный Знак считает, что данная КиЗ продаётся в текущий момент
    private String gtin; // ИД товара в базе Честного Знака
    private boolean utilised; //Сигнал о том, что Честный Знак считает, что данный КиЗ утилизирован
    private boolean verified; //Нужно подтверждение подлинности КиЗ
    private boolean isBlocked; //Сигнал о том, что Честный Знак считает, что данный КиЗ заблокирован
    /**
     * Set to 0 when the builder got null or was never given a value, so 0 also stands for an
     * absent code.
     */
    private int errorCode; //Код ошибки
    private String cis; //КиЗ
    private String message; //Описание статуса КиЗ
    private boolean valid; //Признак того, что КиЗ действителен
    private boolean isTracking; //Нужно реализовать слежение за КиЗ
    private boolean realizable; //Нужно реализовать КиЗ в розницу
    private boolean found; //Сигнал о том, что Честный Знак считает, что данный КиЗ найден
    private boolean isOwner; //Сигнал о том, что Честный Знак считает, что данный КиЗ принадлежит вам как владельцу
    private boolean grayZone; //Сигнал о том, что Честный Знак считает, что данный КиЗ находится в «сером» контуре
    private String printView; //Отображение КиЗ для печати
    private String expireDate; // Срок годности товара
    private String reqId; //Идентификационный код запроса
    private String reqTimestamp; //Время отправки запроса
    /**
     * Stored as an unparsed string like the other text fields, and empty when the builder received
     * null.
     */
    private String mrp;

    /**
     * Copies the builder state through the public setters, so the entity is a snapshot and later
     * with-calls on the same builder do not reach entities already built. A string field whose
     * with-method was never called stays null here, not empty, because only the with-methods
     * replace null.
     */
    private CodesEntity(Builder builder) {
        setSold(builder.sold);
        setGtin(builder.gtin);
        setUtilised(builder.utilised);
        setVerified(builder.verified);
        setBlocked(builder.isBlocked);
        setErrorCode(builder.errorCode);
        setCis(builder.cis);
        setMessage(builder.message);
        setValid(builder.valid);
        setTracking(builder.isTracking);
        setRealizable(builder.realizable);
        setFound(builder.found);
        setOwner(builder.isOwner);
        setGrayZone(builder.grayZone);
        setPrintView(builder.printView);
        setExpireDate(builder.expireDate);
        setReqId(builder.reqId);
        setReqTimestamp(builder.reqTimestamp);
        setMrp(builder.mrp);
    }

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

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isTracking() {
        return isTracking;
    }

    public void setTracking(boolean tracking) {
        isTracking = tracking;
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

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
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

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getReqTimestamp() {
        return reqTimestamp;
    }

    public void setReqTimestamp(String reqTimestamp) {
        this.reqTimestamp = reqTimestamp;
    }

    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    /**
     * Lists all nineteen fields in declaration order and wraps string values in single quotes. A
     * null string prints as 'null' and an empty one as '', so withCis(null) gives cis='' while a
     * never-set cis gives cis='null'.
     */
    @Override
    public String toString() {
        return "CodesEntity{" +
                "sold=" + sold +
                ", gtin='" + gtin + '\'' +
                ", utilised=" + utilised +
                ", verified=" + verified +
                ", isBlocked=" + isBlocked +
                ", errorCode=" + errorCode +
                ", cis='" + cis + '\'' +
                ", message='" + message + '\'' +
                ", valid=" + valid +
                ", isTracking=" + isTracking +
                ", realizable=" + realizable +
                ", found=" + found +
                ", isOwner=" + isOwner +
                ", grayZone=" + grayZone +
                ", printView='" + printView + '\'' +
                ", expireDate='" + expireDate + '\'' +
                ", reqId='" + reqId + '\'' +
                ", reqTimestamp='" + reqTimestamp + '\'' +
                ", mrp='" + mrp + '\'' +
                '}';
    }

    /**
     * There is no same-instance shortcut, and instanceof returns false for null while accepting
     * subclass instances. Primitive flags compare by value and strings through Objects.equals,
     * where two nulls match but null and "" do not. For example, an entity built without withGtin
     * (gtin null) is unequal to one built with withGtin(null) (gtin "").
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CodesEntity)) return false;
        CodesEntity that = (CodesEntity) o;
        return sold == that.sold &&
                utilised == that.utilised &&
                verified == that.verified &&
                isBlocked == that.isBlocked &&
                errorCode == that.errorCode &&
                valid == that.valid &&
                isTracking == that.isTracking &&
                realizable == that.realizable &&
                found == that.found &&
                isOwner == that.isOwner &&
                grayZone == that.grayZone &&
                Objects.equals(gtin, that.gtin) &&
                Objects.equals(cis, that.cis) &&
                Objects.equals(message, that.message) &&
                Objects.equals(printView, that.printView) &&
                Objects.equals(expireDate, that.expireDate) &&
                Objects.equals(reqId, that.reqId) &&
                Objects.equals(reqTimestamp, that.reqTimestamp) &&
                Objects.equals(mrp, that.mrp);
    }

    /**
     * Hashes the same nineteen fields that equals compares, so equal entities share a hash. Each
     * call boxes the primitives into a new array, and any setter call can change the result.
     */
    @Override
    public int hashCode() {
        return Objects.hash(sold, gtin, utilised, verified, isBlocked, errorCode, cis, message, valid, isTracking, realizable, found, isOwner, grayZone, printView, expireDate, reqId, reqTimestamp, mrp);
    }

    /**
     * Returned exactly as the builder or setter stored it, with no date parsing here.
     */
    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    /**
     * The only path to a CodesEntity, since the entity constructor is private. Unset fields keep
     * Java defaults: false, 0 and null.
     */
    public static final class Builder {
        private boolean sold;
        private String gtin;
        private boolean utilised;
        private boolean verified;
        private boolean isBlocked;
        private int errorCode;
        private String cis;
        private String message;
        private boolean valid;
        private boolean isTracking;
        private boolean realizable;
        private boolean found;
        private boolean isOwner;
        private boolean grayZone;
        private String printView;
        private String expireDate;
        private String reqId;
        private String reqTimestamp;
        private String mrp;

        /**
         * Private, so builders are obtained through newBuilder.
         */
        private Builder() {
        }

        /**
         * Returns a fresh builder on each call, and separate builders share no state.
         */
        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Every with-method returns this for chaining, and the annotation only silences the
         * inspection for calls whose result is dropped.
         */
        @SuppressWarnings("UnusedReturnValue")
        public Builder withSold(Boolean val) {
            // Unboxing a null Boolean would throw NullPointerException, so null becomes false. As
            // a result, withSold(null) and withSold(false) leave the same state.
            sold = val != null ? val : false;
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        public Builder withGtin(String val) {
            // Null becomes an empty string, so a built gtin is null only when this method was
            // never called.
            gtin = val != null ? val : "";
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        public Builder withUtilised(Boolean val) {
            utilised = val != null ? val : false;
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        public Builder withVerified(Boolean val) {
            verified = val != null ? val : false;
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        public Builder withIsBlocked(Boolean val) {
            isBlocked = val != null ? val : false;
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        public Builder withErrorCode(Integer val) {
            // Null maps to 0 before unboxing, so withErrorCode(null) and withErrorCode(0) cannot
            // be told apart afterwards.
            errorCode = val != null ? val : 0;
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        public Builder withCis(String val) {
            cis = val != null ? val : "";
            return this;
        }

        /**
         * Follows the same null-to-empty rule as the other string with-methods, and the value is
         * kept as plain text.
         */
        @SuppressWarnings("UnusedReturnValue")
        public Builder withExpireDate(String val) {
            expireDate = val != null ? val : "";
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        public Builder withMessage(String val) {
            message = val != null ? val : "";
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        public Builder withValid(Boolean val) {
            valid = val != null ? val : false;
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        public Builder withIsTracking(Boolean val) {
            isTracking = val != null ? val : false;
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        public Builder withRealizable(Boolean val) {
            realizable = val != null ? val : false;
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        public Builder withFound(Boolean val) {
            found = val != null ? val : false;
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        public Builder withIsOwner(Boolean val) {
            isOwner = val != null ? val : false;
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        public Builder withGrayZone(Boolean val) {
            grayZone = val != null ? val : false;
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        public Builder withPrintView(String val) {
            printView = val != null ? val : "";
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        public Builder withReqId(String val) {
            reqId = val != null ? val : "";
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        public Builder withReqTimestamp(String val) {
            reqTimestamp = val != null ? val : "";
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        public Builder withMrp(String val) {
            mrp = val != null ? val : "";
            return this;
        }

        /**
         * Each call builds a new entity from the current builder state. One builder can therefore
         * produce several independent entities, which differ only in fields changed between calls.
         */
        public CodesEntity build() {
            return new CodesEntity(this);
        }
    }
}
