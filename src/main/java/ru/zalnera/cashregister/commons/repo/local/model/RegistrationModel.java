/*
 * Collects the data gathered while registering a cash register: identifiers, credentials, date and
 * time, user, time zone, certificate, company, department, places and device model. It is a plain
 * mutable bean: every setter stores its argument unchecked, nulls included, and every getter
 * returns the stored reference. Being Serializable, it can be passed whole between steps, except
 * for the transient certificate.
 */
package ru.zalnera.cashregister.commons.repo.local.model;

import java.io.Serializable;

import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.repo.remote.response.model.CashRegisterPlacesDetails;
import ru.zalnera.cashregister.commons.repo.remote.response.model.CompanyDetails;
import ru.zalnera.cashregister.commons.repo.remote.response.model.DivisionDetails;
import ru.zalnera.cashregister.commons.repo.remote.response.model.User;
import ru.zalnera.cashregister.commons.utils.crypto.CertResult;

/**
 * With no serialVersionUID declared, the JVM derives one from the class structure, so adding or
 * removing members stops older serialized copies from being read back.
 */
public class RegistrationModel implements Serializable {

    /**
     * All stored as raw strings; date and time in particular carry no enforced format.
     */
    private String cashRegisterId, serNum, fiscalNum, domain,
            login, password, date, time;

    /**
     * Serialization succeeds only if every non-transient object stored here, this user included,
     * is itself Serializable at run time.
     */
    private User user;
    private LocalTimeZone timezone;
    /**
     * Transient, so serialization drops it and a deserialized copy returns null from getCert until
     * setCert is called again.
     */
    private transient CertResult cert;
    private CompanyDetails company;
    /**
     * Backs both the division and the department accessor pairs; writing through one is visible
     * through the other.
     */
    private DivisionDetails department;
    private CashRegisterPlacesDetails placesDetails;
    private CashRegisterModel cashRegisterModel;


    public String getCashRegisterId() {
        return cashRegisterId;
    }

    public void setCashRegisterId(String cashRegisterId) {
        this.cashRegisterId = cashRegisterId;
    }

    public String getSerNum() {
        return serNum;
    }

    public void setSerNum(String serNum) {
        this.serNum = serNum;
    }

    public String getFiscalNum() {
        return fiscalNum;
    }

    public void setFiscalNum(String fiscalNum) {
        this.fiscalNum = fiscalNum;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public LocalTimeZone getTimezone() {
        return timezone;
    }

    public void setTimezone(LocalTimeZone timezone) {
        this.timezone = timezone;
    }

    public CertResult getCert() {
        return cert;
    }

    public void setCert(CertResult cert) {
        this.cert = cert;
    }

    public CompanyDetails getCompany() {
        return company;
    }

    public void setCompany(CompanyDetails company) {
        this.company = company;
    }

    /**
     * Reads the same field as getDepartment.
     */
    public DivisionDetails getDivision() {
        return department;
    }

    public void setDivision(DivisionDetails division) {
        this.department = division;
    }

    public DivisionDetails getDepartment() {
        return department;
    }

    public void setDepartment(DivisionDetails department) {
        this.department = department;
    }

    public CashRegisterPlacesDetails getPlacesDetails() {
        return placesDetails;
    }

    public void setPlacesDetails(CashRegisterPlacesDetails placesDetails) {
        this.placesDetails = placesDetails;
    }

    public CashRegisterModel getCashRegisterModel() {
        return cashRegisterModel;
    }

    public void setCashRegisterModel(CashRegisterModel cashRegisterModel) {
        this.cashRegisterModel = cashRegisterModel;
    }
}
