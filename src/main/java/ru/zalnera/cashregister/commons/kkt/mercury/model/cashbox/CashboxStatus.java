/*
 * Holds the status block nested in Cashbox, one field per JSON key named in @SerializedName, which
 * Gson reads and writes by reflection on the fields. Values stay as delivered: date-named fields
 * stay strings, flag sets stay plain ints, and nothing is parsed, decoded or range-checked. The
 * one nested object is FsStatus, reached through fsStatus, and toString flattens the whole tree
 * into one line.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.model.cashbox;

import com.google.gson.annotations.SerializedName;

/**
 * Gson can build it through the implicit no-argument constructor, so every field starts at its
 * Java default (0, false or null) until a JSON key sets it.
 */
public class CashboxStatus {

    /**
     * Primitive boolean: a missing key and an explicit false both read as false, so callers cannot
     * tell the two apart; the same holds for every boolean field below.
     */
    @SerializedName("excisableGoods")
    private boolean excisableGoods;

    /**
     * Kept as text; no length, digit or checksum test is applied, so whatever string the JSON
     * carries is stored as is.
     */
    @SerializedName("ofdInn")
    private String ofdInn;

    /**
     * A plain int; the class does not split it into parts, so any code or bit meaning is left to
     * callers.
     */
    @SerializedName("taxes")
    private int taxes;

    @SerializedName("allowServices")
    private boolean allowServices;

    /**
     * Boxed Long, unlike the int counters, so an absent or null key leaves null, and unboxing
     * getIntroductionsSum() into a long then throws NullPointerException. The Long also accepts
     * values past the int range.
     */
    @SerializedName("introductionsSum")
    private Long introductionsSum;

    /**
     * Kept as the raw JSON string; nothing here parses it, so its format is whatever the sender
     * used.
     */
    @SerializedName("dt")
    private String dt;

    /**
     * mode and subMode are stored separately as delivered; no rule here ties one to the other or
     * limits their range.
     */
    @SerializedName("mode")
    private int mode;

    @SerializedName("ofdName")
    private String ofdName;

    /**
     * Pairs with payoutsSum, but the types differ: this int defaults to 0 and the sum, a Long, to
     * null, so JSON that sends only one key leaves the other at a different kind of default.
     */
    @SerializedName("payouts")
    private int payouts;

    /**
     * The same key also appears in FsStatus; the two are independent fields and nothing keeps them
     * equal.
     */
    @SerializedName("fsNumber")
    private String fsNumber;

    @SerializedName("regDocNumber")
    private int regDocNumber;

    @SerializedName("externPrinter")
    private boolean externPrinter;

    /**
     * shortFlags, flags and agentFlags are all raw ints; no constants or bit tests exist in this
     * class, so reading a single flag needs masking by the caller.
     */
    @SerializedName("shortFlags")
    private int shortFlags;

    /**
     * Numeric value; modelstr holds a separate string, and the two are never compared here.
     */
    @SerializedName("model")
    private int model;

    @SerializedName("agentFlags")
    private int agentFlags;

    /**
     * An int, not a Long like the sums, so a JSON number above 2147483647 or with a fractional
     * part such as 1.5 makes Gson fail the whole parse with a JsonSyntaxException; the same holds
     * for every int field.
     */
    @SerializedName("cash")
    private int cash;

    @SerializedName("subMode")
    private int subMode;

    @SerializedName("offlineMode")
    private boolean offlineMode;

    /**
     * ver, subver, fdfVersion and fSfDfVersion are four separate ints; no ordering or relation
     * among them is enforced.
     */
    @SerializedName("ver")
    private int ver;

    @SerializedName("userInn")
    private String userInn;

    /**
     * paymentPlace and paymentAddress are two unrelated strings here; neither is trimmed or
     * checked for being empty.
     */
    @SerializedName("paymentPlace")
    private String paymentPlace;

    @SerializedName("paymentAddress")
    private String paymentAddress;

    @SerializedName("regCashierName")
    private String regCashierName;

    @SerializedName("fdfVersion")
    private int fdfVersion;

    /**
     * One String, not a list; if the JSON sends an array under this key Gson fails the parse
     * instead of joining the entries.
     */
    @SerializedName("ipAddresses")
    private String ipAddresses;

    @SerializedName("subver")
    private int subver;

    @SerializedName("flags")
    private int flags;

    /**
     * The only nested object here; it is null when the key is missing, so chains such as
     * getFsStatus().getLifeTime() need a null check at each level.
     */
    @SerializedName("fsStatus")
    private FsStatus fsStatus;

    @SerializedName("lastCheckNumber")
    private int lastCheckNumber;

    /**
     * Text like dt and cycleOpened; no date type is used, so comparing or sorting these values
     * compares strings.
     */
    @SerializedName("regDate")
    private String regDate;

    @SerializedName("makeBso")
    private boolean makeBso;

    @SerializedName("allowLotteries")
    private boolean allowLotteries;

    @SerializedName("regNumber")
    private String regNumber;

    @SerializedName("allowGames")
    private boolean allowGames;

    @SerializedName("cashier")
    private int cashier;

    @SerializedName("email")
    private String email;

    /**
     * The key keeps the field's lowercase first letter while the accessors are named
     * setFSfDfVersion and getFSfDfVersion; Gson follows the annotation, not the accessor names, so
     * the JSON key depends only on this string.
     */
    @SerializedName("fSfDfVersion")
    private int fSfDfVersion;

    /**
     * Counterpart of introductionsSum with the same int-versus-Long split described for payouts.
     */
    @SerializedName("introductions")
    private int introductions;

    @SerializedName("regCashierInn")
    private String regCashierInn;

    @SerializedName("automatMode")
    private boolean automatMode;

    @SerializedName("userName")
    private String userName;

    /**
     * Boxed like introductionsSum, so getPayoutsSum can return null when the key is absent.
     */
    @SerializedName("payoutsSum")
    private Long payoutsSum;

    @SerializedName("internetOnly")
    private boolean internetOnly;

    @SerializedName("modelstr")
    private String modelstr;

    /**
     * A String, while cycleNumber and FsStatus.cycleIsOpen are ints; the three cycle-named fields
     * use different types and are not kept in step.
     */
    @SerializedName("cycleOpened")
    private String cycleOpened;

    @SerializedName("serial")
    private String serial;

    @SerializedName("useEncryption")
    private boolean useEncryption;

    @SerializedName("fnsSite")
    private String fnsSite;

    @SerializedName("cashBoxNumber")
    private int cashBoxNumber;

    @SerializedName("cycleNumber")
    private int cycleNumber;

    /**
     * Accessors only store and return fields; Gson does not call them, so any logic added here
     * would not run during JSON parsing or writing.
     */
    public void setExcisableGoods(boolean excisableGoods) {
        this.excisableGoods = excisableGoods;
    }
    public boolean isExcisableGoods() {
        return excisableGoods;
    }

    public void setOfdInn(String ofdInn) {
        this.ofdInn = ofdInn;
    }
    public String getOfdInn() {
        return ofdInn;
    }

    public void setTaxes(int taxes) {
        this.taxes = taxes;
    }
    public int getTaxes() {
        return taxes;
    }

    public void setAllowServices(boolean allowServices) {
        this.allowServices = allowServices;
    }
    public boolean isAllowServices() {
        return allowServices;
    }

    public void setIntroductionsSum(Long introductionsSum) {
        this.introductionsSum = introductionsSum;
    }
    public Long getIntroductionsSum() {
        return introductionsSum;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }
    public String getDt() {
        return dt;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
    public int getMode() {
        return mode;
    }

    public void setOfdName(String ofdName) {
        this.ofdName = ofdName;
    }
    public String getOfdName() {
        return ofdName;
    }

    public void setPayouts(int payouts) {
        this.payouts = payouts;
    }
    public int getPayouts() {
        return payouts;
    }

    public void setFsNumber(String fsNumber) {
        this.fsNumber = fsNumber;
    }
    public String getFsNumber() {
        return fsNumber;
    }

    public void setRegDocNumber(int regDocNumber) {
        this.regDocNumber = regDocNumber;
    }
    public int getRegDocNumber() {
        return regDocNumber;
    }

    public void setExternPrinter(boolean externPrinter) {
        this.externPrinter = externPrinter;
    }
    public boolean isExternPrinter() {
        return externPrinter;
    }

    public void setShortFlags(int shortFlags) {
        this.shortFlags = shortFlags;
    }
    public int getShortFlags() {
        return shortFlags;
    }

    public void setModel(int model) {
        this.model = model;
    }
    public int getModel() {
        return model;
    }

    public void setAgentFlags(int agentFlags) {
        this.agentFlags = agentFlags;
    }
    public int getAgentFlags() {
        return agentFlags;
    }

    public void setCash(int cash) {
        this.cash = cash;
    }
    public int getCash() {
        return cash;
    }

    public void setSubMode(int subMode) {
        this.subMode = subMode;
    }
    public int getSubMode() {
        return subMode;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }
    public boolean isOfflineMode() {
        return offlineMode;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }
    public int getVer() {
        return ver;
    }

    public void setUserInn(String userInn) {
        this.userInn = userInn;
    }
    public String getUserInn() {
        return userInn;
    }

    public void setPaymentPlace(String paymentPlace) {
        this.paymentPlace = paymentPlace;
    }
    public String getPaymentPlace() {
        return paymentPlace;
    }

    public void setPaymentAddress(String paymentAddress) {
        this.paymentAddress = paymentAddress;
    }
    public String getPaymentAddress() {
        return paymentAddress;
    }

    public void setRegCashierName(String regCashierName) {
        this.regCashierName = regCashierName;
    }
    public String getRegCashierName() {
        return regCashierName;
    }

    public void setFdfVersion(int fdfVersion) {
        this.fdfVersion = fdfVersion;
    }
    public int getFdfVersion() {
        return fdfVersion;
    }

    public void setIpAddresses(String ipAddresses) {
        this.ipAddresses = ipAddresses;
    }
    public String getIpAddresses() {
        return ipAddresses;
    }

    public void setSubver(int subver) {
        this.subver = subver;
    }
    public int getSubver() {
        return subver;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
    public int getFlags() {
        return flags;
    }

    public void setFsStatus(FsStatus fsStatus) {
        this.fsStatus = fsStatus;
    }
    public FsStatus getFsStatus() {
        return fsStatus;
    }

    public void setLastCheckNumber(int lastCheckNumber) {
        this.lastCheckNumber = lastCheckNumber;
    }
    public int getLastCheckNumber() {
        return lastCheckNumber;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }
    public String getRegDate() {
        return regDate;
    }

    public void setMakeBso(boolean makeBso) {
        this.makeBso = makeBso;
    }
    public boolean isMakeBso() {
        return makeBso;
    }

    public void setAllowLotteries(boolean allowLotteries) {
        this.allowLotteries = allowLotteries;
    }
    public boolean isAllowLotteries() {
        return allowLotteries;
    }

    public void setRegNumber(String regNumber) {
        this.regNumber = regNumber;
    }
    public String getRegNumber() {
        return regNumber;
    }

    public void setAllowGames(boolean allowGames) {
        this.allowGames = allowGames;
    }
    public boolean isAllowGames() {
        return allowGames;
    }

    public void setCashier(int cashier) {
        this.cashier = cashier;
    }
    public int getCashier() {
        return cashier;
    }

    public void setEmail(String email) {
        this.email = email;
    }
    public String getEmail() {
        return email;
    }

    /**
     * The accessor names capitalise the F that the field keeps lowercase, so tools that derive
     * property names from accessors see FSfDfVersion rather than the JSON key.
     */
    public void setFSfDfVersion(int fSfDfVersion) {
        this.fSfDfVersion = fSfDfVersion;
    }
    public int getFSfDfVersion() {
        return fSfDfVersion;
    }

    public void setIntroductions(int introductions) {
        this.introductions = introductions;
    }
    public int getIntroductions() {
        return introductions;
    }

    public void setRegCashierInn(String regCashierInn) {
        this.regCashierInn = regCashierInn;
    }
    public String getRegCashierInn() {
        return regCashierInn;
    }

    public void setAutomatMode(boolean automatMode) {
        this.automatMode = automatMode;
    }
    public boolean isAutomatMode() {
        return automatMode;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getUserName() {
        return userName;
    }

    public void setPayoutsSum(Long payoutsSum) {
        this.payoutsSum = payoutsSum;
    }
    public Long getPayoutsSum() {
        return payoutsSum;
    }

    public void setInternetOnly(boolean internetOnly) {
        this.internetOnly = internetOnly;
    }
    public boolean isInternetOnly() {
        return internetOnly;
    }

    public void setModelstr(String modelstr) {
        this.modelstr = modelstr;
    }
    public String getModelstr() {
        return modelstr;
    }

    public void setCycleOpened(String cycleOpened) {
        this.cycleOpened = cycleOpened;
    }
    public String getCycleOpened() {
        return cycleOpened;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }
    public String getSerial() {
        return serial;
    }

    public void setUseEncryption(boolean useEncryption) {
        this.useEncryption = useEncryption;
    }
    public boolean isUseEncryption() {
        return useEncryption;
    }

    public void setFnsSite(String fnsSite) {
        this.fnsSite = fnsSite;
    }
    public String getFnsSite() {
        return fnsSite;
    }

    public void setCashBoxNumber(int cashBoxNumber) {
        this.cashBoxNumber = cashBoxNumber;
    }
    public int getCashBoxNumber() {
        return cashBoxNumber;
    }

    public void setCycleNumber(int cycleNumber) {
        this.cycleNumber = cycleNumber;
    }
    public int getCycleNumber() {
        return cycleNumber;
    }

    @Override
    public String toString() {
        // Each value, numbers and booleans included, is wrapped in single quotes, and a null
        // String or Long prints inside them as null, e.g. introductionsSum = 'null'; fsStatus
        // expands through FsStatus.toString. The result is not JSON and Gson cannot parse it back.
        return "CashboxStatus{" +
                "excisableGoods = '" + excisableGoods + '\'' +
                ",ofdInn = '" + ofdInn + '\'' +
                ",taxes = '" + taxes + '\'' +
                ",allowServices = '" + allowServices + '\'' +
                ",introductionsSum = '" + introductionsSum + '\'' +
                ",dt = '" + dt + '\'' +
                ",mode = '" + mode + '\'' +
                ",ofdName = '" + ofdName + '\'' +
                ",payouts = '" + payouts + '\'' +
                ",fsNumber = '" + fsNumber + '\'' +
                ",regDocNumber = '" + regDocNumber + '\'' +
                ",externPrinter = '" + externPrinter + '\'' +
                ",shortFlags = '" + shortFlags + '\'' +
                ",model = '" + model + '\'' +
                ",agentFlags = '" + agentFlags + '\'' +
                ",cash = '" + cash + '\'' +
                ",subMode = '" + subMode + '\'' +
                ",offlineMode = '" + offlineMode + '\'' +
                ",ver = '" + ver + '\'' +
                ",userInn = '" + userInn + '\'' +
                ",paymentPlace = '" + paymentPlace + '\'' +
                ",paymentAddress = '" + paymentAddress + '\'' +
                ",regCashierName = '" + regCashierName + '\'' +
                ",fdfVersion = '" + fdfVersion + '\'' +
                ",ipAddresses = '" + ipAddresses + '\'' +
                ",subver = '" + subver + '\'' +
                ",flags = '" + flags + '\'' +
                ",fsStatus = '" + fsStatus + '\'' +
                ",lastCheckNumber = '" + lastCheckNumber + '\'' +
                ",regDate = '" + regDate + '\'' +
                ",makeBso = '" + makeBso + '\'' +
                ",allowLotteries = '" + allowLotteries + '\'' +
                ",regNumber = '" + regNumber + '\'' +
                ",allowGames = '" + allowGames + '\'' +
                ",cashier = '" + cashier + '\'' +
                ",email = '" + email + '\'' +
                ",fSfDfVersion = '" + fSfDfVersion + '\'' +
                ",introductions = '" + introductions + '\'' +
                ",regCashierInn = '" + regCashierInn + '\'' +
                ",automatMode = '" + automatMode + '\'' +
                ",userName = '" + userName + '\'' +
                ",payoutsSum = '" + payoutsSum + '\'' +
                ",internetOnly = '" + internetOnly + '\'' +
                ",modelstr = '" + modelstr + '\'' +
                ",cycleOpened = '" + cycleOpened + '\'' +
                ",serial = '" + serial + '\'' +
                ",useEncryption = '" + useEncryption + '\'' +
                ",fnsSite = '" + fnsSite + '\'' +
                ",cashBoxNumber = '" + cashBoxNumber + '\'' +
                ",cycleNumber = '" + cycleNumber + '\'' +
                "}";
    }
}
