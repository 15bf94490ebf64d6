/*
 * Wraps the ATOL native driver object behind the IFptr interface so the rest of the code depends
 * on the interface, not on the vendor class. The driver object is created once per instance while
 * fields initialize, and driver load failures become AtolCashRegisterException with distinct error
 * codes. After that, each interface method forwards its arguments and result to that same driver
 * object unchanged.
 */
package ru.zalnera.cashregister.domain.kkt.atol;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.atol.drivers10.fptr.Fptr;
import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.atol.IFptr;
import ru.zalnera.cashregister.commons.kkt.atol.exceptions.AtolCashRegisterException;

public class AtolFptrWindows implements IFptr {
    private static final Logger LOG = LoggerFactory.getLogger(AtolFptrWindows.class);

    /**
     * Field initializers run before the constructor body, so a driver load failure aborts
     * construction and no wrapper without a driver is ever returned.
     */
    private final Fptr fptr = initFptr();

    /**
     * The throws clause is needed because the field initializer calls initFptr, which throws a
     * checked exception.
     */
    public AtolFptrWindows() throws CashRegisterException {}

    @NotNull
    private Fptr initFptr() throws CashRegisterException {
        try {
            return new Fptr();
        } catch ( UnsatisfiedLinkError | NoClassDefFoundError e ) {
            LOG.info(
                    "Failed to load driver for cash register",
                    e);
            throw new AtolCashRegisterException(CashRegisterException.DRIVER_NOT_FOUND, "java.lang.NoClassDefFoundError: Could not initialize class ru.atol.drivers10.fptr.FptrNative");
        } catch ( NullPointerException e ) {
            LOG.info("Failed to load driver for cash register", e);
            throw new AtolCashRegisterException(CashRegisterException.DRIVER_NOT_LOADED, "Невозможно загрузить драйвер ККТ");
        }
    }

    @Override
    public void fnQueryData() {
        fptr.fnQueryData();
    }

    @Override
    public void close() {
        fptr.close();
    }

    @Override
    public void destroy() {
        fptr.destroy();
    }

    @Override
    public int errorCode() {
        return fptr.errorCode();
    }

    @Override
    public boolean isOpened() {
        return fptr.isOpened();
    }

    @Override
    public void setParam(int code, String parameter) {
        fptr.setParam(code, parameter);
    }

    @Override
    public void setParam(int code, int parameter) {
        fptr.setParam(code, parameter);
    }

    @Override
    public void setParam(int code, boolean parameter) {
        fptr.setParam(code, parameter);
    }

    @Override
    public void queryData() {
        fptr.queryData();
    }

    @Override
    public void applySingleSettings() {
        fptr.applySingleSettings();
    }

    @Override
    public void setSingleSetting(String id, String value) {
        fptr.setSingleSetting(id, value);
    }

    /**
     * Return codes are passed through unchanged; callers inspect them, or errorCode and
     * errorDescription, themselves.
     */
    @Override
    public int open() {
        return fptr.open();
    }

    @Override
    public long getParamInt(int parameter) {
        return fptr.getParamInt(parameter);
    }

    @Override
    public String getParamString(int parameter) {
        return fptr.getParamString(parameter);
    }

    @Override
    public void resetError() {
        fptr.resetError();
    }

    @Override
    public String errorDescription() {
        return fptr.errorDescription();
    }

    @Override
    public String getSingleSetting(String id) {
        return fptr.getSingleSetting(id);
    }

    @Override
    public int processJson() {
        return fptr.processJson();
    }

    @Override
    public void operatorLogin() {
        fptr.operatorLogin();
    }

    @Override
    public int lineFeed() {
        return fptr.lineFeed();
    }

    @Override
    public void cut() {
        fptr.cut();
    }

    @Override
    public int checkDocumentClosed() {
        return fptr.checkDocumentClosed();
    }

    @Override
    public void cancelReceipt() {
        fptr.cancelReceipt();
    }

    @Override
    public int continuePrint() {
        return fptr.continuePrint();
    }

    @Override
    public boolean getParamBool(int parameter) {
        return fptr.getParamBool(parameter);
    }

    @Override
    public Date getParamDateTime(int parameter) {
        return fptr.getParamDateTime(parameter);
    }

    @Override
    public void openReceipt() {
        fptr.openReceipt();
    }
}
