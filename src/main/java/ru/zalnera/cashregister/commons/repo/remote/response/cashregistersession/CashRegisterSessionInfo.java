/*
 * Mutable bean for a cash register session payload: the nested local agent and cash register, a
 * subscription list, lifetime, two auto sync intervals, session id, a ban flag and three yapay
 * fields. Gson fills the private fields through their @SerializedName keys, and the setters let
 * code build or change an instance afterwards. toString, equals and hashCode are built with
 * commons-lang builders over the same nine fields, and all three leave out both sync intervals.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.cashregistersession;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class CashRegisterSessionInfo {

    @SerializedName("local_agent")
    private LocalAgent localAgent;

    @SerializedName("cash_register")
    private CashRegister cashRegister;

    @SerializedName("subscriptions")
    private List<Subscriptions> subscriptions;

    /**
     * Ints and booleans default to 0 and false when their keys are absent, so an absent key cannot
     * be told apart from an explicit zero or false.
     */
    @SerializedName("lifetime")
    private int lifetime;

    @SerializedName("auto_synch_interval")
    private int autoSynchInterval;

    /**
     * This field is mapped from auto_synch_interval_wo_subscription, a shortened key that the Java
     * name spells out in full.
     */
    @SerializedName("auto_synch_interval_wo_subscription")
    private int autoSynchIntervalWithoutSubscription;

    @SerializedName("session_id")
    private String sessionId;

    @SerializedName("ban")
    private boolean ban;

    @SerializedName("yapay")
    private boolean yapay;

    /**
     * This key and the next one are camelCase in the JSON, unlike the snake_case keys above, so
     * the annotation values must keep that casing.
     */
    @SerializedName("yapayApiKey")
    private String yapayApiKey;

    @SerializedName("yapayDefaultUrl")
    private String yapayDefaultUrl;

    public void setLocalAgent(LocalAgent localAgent) {
        this.localAgent = localAgent;
    }

    public LocalAgent getLocalAgent() {
        return localAgent;
    }

    public void setCashRegister(CashRegister cashRegister) {
        this.cashRegister = cashRegister;
    }

    public CashRegister getCashRegister() {
        return cashRegister;
    }

    public int getAutoSynchInterval() {
        return autoSynchInterval;
    }

    public void setAutoSynchInterval(int autoSynchInterval) {
        this.autoSynchInterval = autoSynchInterval;
    }

    public int getAutoSynchIntervalWithoutSubscription() {
        return autoSynchIntervalWithoutSubscription;
    }

    public void setAutoSynchIntervalWithoutSubscription(int autoSynchIntervalWithoutSubscription) {
        this.autoSynchIntervalWithoutSubscription = autoSynchIntervalWithoutSubscription;
    }

    public void setSubscriptions(List<Subscriptions> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public List<Subscriptions> getSubscriptions() {
        return subscriptions;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    public int getLifetime() {
        return lifetime;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setBan(boolean ban) {
        this.ban = ban;
    }

    public boolean isBan() {
        return ban;
    }

    public boolean isYapay() {
        return yapay;
    }

    public void setYapay(boolean yapay) {
        this.yapay = yapay;
    }

    public String getYapayApiKey() {
        return yapayApiKey;
    }

    public void setYapayApiKey(String yapayApiKey) {
        this.yapayApiKey = yapayApiKey;
    }

    public String getYapayDefaultUrl() {
        return yapayDefaultUrl;
    }

    public void setYapayDefaultUrl(String yapayDefaultUrl) {
        this.yapayDefaultUrl = yapayDefaultUrl;
    }

    @Override
    public String toString() {
        // The default ToStringBuilder style prints the class name, the identity hash and each
        // appended name=value pair. The two sync intervals are not appended, so they never appear
        // in the output.
        return new ToStringBuilder(this)
                .append("localAgent", localAgent)
                .append("cashRegister", cashRegister)
                .append("subscriptions", subscriptions)
                .append("lifetime", lifetime)
                .append("sessionId", sessionId)
                .append("ban", ban)
                .append("yapay", yapay)
                .append("yapayApiKey", yapayApiKey)
                .append("yapayDefaultUrl", yapayDefaultUrl)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof check lets a subclass instance compare equal. Fields are read through
        // getters, so overriding a getter changes equality.
        if (!(o instanceof CashRegisterSessionInfo)) return false;
        CashRegisterSessionInfo that = (CashRegisterSessionInfo) o;
        // Infos that differ only in their sync intervals compare equal. LocalAgent and
        // CashRegister declare no equals, so two separate but identical nested instances make the
        // whole result false.
        return new EqualsBuilder()
                .append(getLifetime(), that.getLifetime())
                .append(isBan(), that.isBan())
                .append(isYapay(), that.isYapay())
                .append(getLocalAgent(), that.getLocalAgent())
                .append(getCashRegister(), that.getCashRegister())
                .append(getSubscriptions(), that.getSubscriptions())
                .append(getSessionId(), that.getSessionId())
                .append(getYapayApiKey(), that.getYapayApiKey())
                .append(getYapayDefaultUrl(), that.getYapayDefaultUrl())
                .isEquals();
    }

    @Override
    public int hashCode() {
        // The builder needs an odd seed and an odd multiplier, here 17 and 37. Each append
        // computes total * 37 + fieldHash, where null adds 0 and a boolean adds 0 for true and 1
        // for false. For example, appending a null localAgent first gives 17 * 37 = 629. The
        // fields appended match those in equals, so equal objects get equal hashes.
        return new HashCodeBuilder(17, 37)
                .append(getLocalAgent())
                .append(getCashRegister())
                .append(getSubscriptions())
                .append(getLifetime())
                .append(getSessionId())
                .append(isBan())
                .append(isYapay())
                .append(getYapayApiKey())
                .append(getYapayDefaultUrl())
                .toHashCode();
    }
}
