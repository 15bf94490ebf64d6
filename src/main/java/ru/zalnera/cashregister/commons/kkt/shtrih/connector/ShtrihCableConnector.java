/*
 * Opens a wired connection to a Shtrih cash register through the shared driver object and keeps
 * the shared cashRegisterModel in step with what was found. connect first tries the port stored in
 * the model. If that fails, it lets the driver search for the device, copies the found port, model
 * code, description and baud rate back into the model, and beeps. Driver calls return int codes,
 * and checkResult turns any nonzero code into a CashRegisterException.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih.connector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.model.ConnectionType;

public class ShtrihCableConnector extends ShtrihConnector{

    private static final Logger LOG = LoggerFactory.getLogger(ShtrihCableConnector.class);
    
    public ShtrihCableConnector(CashRegisterModel cashRegisterModel){
        super(cashRegisterModel);
    }

    @Override
    public CashRegisterModel connect() throws CashRegisterException {
        // Holding LOCK keeps one caller's setter-then-Connect sequence from interleaving with
        // another caller that synchronizes on the same object.
        synchronized (LOCK){
            if (!innerConnect( cashRegisterModel.getPort())) {
                // Reached only when the stored port failed. If the search also fails, the caller
                // gets error code -1.
                if(findAndConnect()){
                    shtrihCashRegister.Beep();
                    return cashRegisterModel;
                }
                throw new CashRegisterException(-1,"failed to find cashregister");
            }
            return cashRegisterModel;
        }
    }

    private boolean findAndConnect() {

        // Every setter runs before Connect, since Connect uses the values already set. On success,
        // the model's port and baud rate are overwritten, so a later connect tries the found port
        // first.
        try {
            shtrihCashRegister.Set_ConnectionType(ShtrihConnectionType.Local);
            checkResult(shtrihCashRegister.FindDevice());
            shtrihCashRegister.Set_ProtocolType(cashRegisterModel.getProtocol());
            shtrihCashRegister.Set_Timeout(10000);
            checkResult(shtrihCashRegister.Connect());
            cashRegisterModel.setPort(shtrihCashRegister.Get_ComNumber());
            cashRegisterModel.setId(shtrihCashRegister.Get_UModel());
            cashRegisterModel.setModel(shtrihCashRegister.Get_UDescription());
            cashRegisterModel.setBaudrate(shtrihCashRegister.Get_BaudRate());
            return true;

        } catch (CashRegisterException e) {
            // Disconnect after a failed FindDevice or Connect leaves the driver closed before
            // false is returned.
            shtrihCashRegister.Disconnect();
            return false;
        }

    }

    @Override
    protected boolean innerConnect(int usbPort) {
        LOG.debug("innerConnect port: " + usbPort);

        try {
            shtrihCashRegister.Set_ConnectionType(ShtrihConnectionType.Local);
            // Baud rate and protocol come from the model, and only the port comes from the
            // argument.
            shtrihCashRegister.Set_BaudRate(cashRegisterModel.getBaudrate());
            shtrihCashRegister.Set_ProtocolType(cashRegisterModel.getProtocol());
            shtrihCashRegister.Set_ComNumber(usbPort);
            shtrihCashRegister.Set_Timeout(10000);
            checkResult(shtrihCashRegister.Connect());
            return true;
        } catch (CashRegisterException e) {
            shtrihCashRegister.Disconnect();
            return false;
        }
    }

    @Override
    protected void checkResult(int ret)throws CashRegisterException{
        // Zero means success. For example, a return of 5 throws an exception carrying code 5 and
        // the driver's text for that result.
        if (ret != 0)
            throw new CashRegisterException(ret, "error, bad return code: " + shtrihCashRegister.Get_ResultCodeDescription());
    }

    @Override
    public ConnectionType getConnectionType() {
        return ConnectionType.CABLE;
    }
}
