/*
 * Contract for building a CashRegister from a CashRegisterModel, plus one shared RegisterConfig
 * for this manufacturer.
 */
package ru.zalnera.cashregister.commons.kkt.multisoft;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.kkt.CashRegister;
import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.model.ConnectionType;
import ru.zalnera.cashregister.commons.kkt.model.Manufacturer;

public interface MultiSoftFactoryInterface {
  /**
   * Interface fields are implicitly static and final, so this single instance is shared by every
   * user. It puts the manufacturer name in two fields and uses a localhost connection type.
   */
  public static RegisterConfig CASH_REGISTER_CONFIG =
      new RegisterConfig(Manufacturer.MULTISOFT.getName(),
          Manufacturer.MULTISOFT.getName(), 5433435, null, 0, ConnectionType.LOCALHOST);

  CashRegister create(@NotNull CashRegisterModel config) throws CashRegisterException;
}
