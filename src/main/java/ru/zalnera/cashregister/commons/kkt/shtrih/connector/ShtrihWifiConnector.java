/*
 * Connects to a register over TCP. It tries the port stored in the model first, then a default
 * port, then every port from 7776 through 7779, and stops at the first one that connects. A
 * successful `innerConnect` writes the port, the model id and the model description back into the
 * shared CashRegisterModel, which `connect` then returns. All attempts run under `LOCK`, so no
 * other device call can slip in between tries.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih.connector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.model.ConnectionType;
import ru.zalnera.cashregister.commons.kkt.shtrih.register.ShtrihCashRegisterExeption;

public class ShtrihWifiConnector extends ShtrihConnector {

	private static final Logger LOG = LoggerFactory.getLogger(ShtrihWifiConnector.class);
	
	/**
	 * The scan range is inclusive at both ends, so four ports are tried in the final pass.
	 */
	private static final int MIM_PORT_NUMBER = 7776;
	private static final int MAX_PORT_NUMBER = 7779;

	/**
	 * Used only as the second candidate in `connect`.
	 */
	private int defaultPort;

	public ShtrihWifiConnector(CashRegisterModel cashRegisterModel, int defaultPort) {
		super(cashRegisterModel);
		this.defaultPort = defaultPort;
	}

	@Override
	public CashRegisterModel connect() throws CashRegisterException {
		synchronized (LOCK) {
			// The `&&` short-circuits, so the default port is tried only if the model's port
			// failed. Example: model port 5000 and default 7778 both fail, the loop then tries
			// 7776, 7777, 7778 and 7779, so 7778 is attempted twice.
			if (!innerConnect(cashRegisterModel.getPort()) && !innerConnect(defaultPort)) {
				for (int port = MIM_PORT_NUMBER; port <= MAX_PORT_NUMBER; ++port) {
					if (innerConnect(port)) {
						return cashRegisterModel;
					}
				}
			} else {
				return cashRegisterModel;
			}
		}
		// Reached only after every attempt returned false. By then the lock has been released, and
		// the model still holds whatever port it had before.
		throw new ShtrihCashRegisterExeption(-1, "failed to find cashregister");
	}
	
	@Override
	protected boolean innerConnect(int port) {
		try {
			LOG.debug("innerConnect: " + port);		
			// The protocol number in the URI is the model's zero-based protocol plus one, so a
			// model protocol of 0 yields `protocol=v1`. The timeouts are sent as fixed query
			// parameters.
			shtrihCashRegister.Set_ConnectionURI("tcp://" + cashRegisterModel.getIp() + ":" + port + "?timeout=20000&byte_timeout=10000&protocol=v" + (cashRegisterModel.getProtocol() + 1));
			checkResult(shtrihCashRegister.Connect());
			// Model fields are updated only after `Connect` returned 0, so a failed attempt leaves
			// port, id and model unchanged.
			cashRegisterModel.setPort(port);
			cashRegisterModel.setId(shtrihCashRegister.Get_UModel());
			cashRegisterModel.setModel(shtrihCashRegister.Get_UDescription());
		} catch (CashRegisterException e) {
			// Only a CashRegisterException is caught, and the device is disconnected before
			// reporting failure, so the next attempt starts without an open connection.
			shtrihCashRegister.Disconnect();
			return false;
		}
		return true;
	}
	
	@Override
	public ConnectionType getConnectionType() {
		return ConnectionType.WIFI;
	}
	
}
