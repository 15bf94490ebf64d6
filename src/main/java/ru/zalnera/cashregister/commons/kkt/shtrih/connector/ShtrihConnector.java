/*
 * Defines the common base for Shtrih cash-register connectors. The constructor builds a device API
 * object from the model through ShtrihClassicApiFactory. Subclasses supply `connect`,
 * `innerConnect` and the connection type. They share `LOCK` to serialize device calls, and they
 * use `checkResult` to turn the API's integer return codes into exceptions.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih.connector;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.IConnector;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.model.ConnectionType;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.ShtrihCashRegisterExeption;

public abstract class ShtrihConnector implements IConnector {

	protected final CashRegisterModel cashRegisterModel;
	/**
	 * Created once in the constructor and handed out through `getShtrihCashRegister`, so a
	 * connector and whatever takes this object drive the same device session.
	 */
	protected final ShtrihClassicApi shtrihCashRegister;
	
	/**
	 * Subclasses synchronize on this single object so that a multi-step exchange with the device
	 * (set parameters, run command, read result) is not interleaved with another thread's calls.
	 */
	protected final Object LOCK = new Object();
	
	public ShtrihConnector(CashRegisterModel cashRegisterModel) {
		this.cashRegisterModel = cashRegisterModel;
		shtrihCashRegister = ShtrihClassicApiFactory.create(cashRegisterModel);
	}
	
	public CashRegisterModel getCashRegisterModel() {
		return cashRegisterModel;
	}
	
	public ShtrihClassicApi getShtrihCashRegister() {
		return shtrihCashRegister;
	}
	
	/**
	 * Implementations fill connection details into the model and return it, or throw when no
	 * connection can be made.
	 */
	@Override
	public abstract CashRegisterModel connect() throws CashRegisterException;
	
	/**
	 * Returns false instead of throwing on failure, so `connect` can try several ports in turn.
	 */
	protected abstract boolean innerConnect(int port);
	
	/**
	 * Zero is the only success code. Any other value, negative ones included, becomes a
	 * ShtrihCashRegisterExeption carrying that code plus the API's text for its last result.
	 */
	protected void checkResult(int ret) throws CashRegisterException {
		if (ret != 0) {
			throw new ShtrihCashRegisterExeption(ret,
					"error, bad return code: " + shtrihCashRegister.Get_ResultCodeDescription());
		}
	}
	
	public abstract ConnectionType getConnectionType();
	
}
