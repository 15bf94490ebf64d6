/*
 * Adapts the shared Shtrih logic to one register model with its own RegisterConfig. X reports run
 * with printing of sums before the total switched off, and configuration adds a table write for
 * NDS 20 support after the base settings. Whether NDS 20 is supported is decided from the firmware
 * build number, and documents that fall back to plain text are printed one line at a time.
 */
package ru.zalnera.cashregister.commons.kkt.shtrih.register;

import java.util.List;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.config.RegisterConfig;
import ru.zalnera.cashregister.commons.kkt.model.ConnectionType;
import ru.zalnera.cashregister.commons.kkt.model.Manufacturer;
import ru.zalnera.cashregister.commons.kkt.shtrih.connector.ShtrihConnector;

public class SmartPosFCashRegister extends SmartPosCore {

    /**
     * Build numbers are compared as numbers, so builds with different numbers of digits are
     * ordered correctly.
     */
    private static final String MIN_NDS_20_FIRMWARE = "33695";

    public static final int CASH_REGISTER_ID = 45;

    /**
     * Registers this model under CASH_REGISTER_ID, with the manufacturer name taken from
     * Manufacturer.SHTRIKH and a local-host connection.
     */
    public static final RegisterConfig CASH_REGISTER_CONFIG = new RegisterConfig(
            Manufacturer.SHTRIKH.getName(),
            "Штрих-Смартпос-Ф (карт-Ф)",
            CASH_REGISTER_ID,
            null,
            1,
            ConnectionType.LOCALHOST
    );

    public SmartPosFCashRegister(ShtrihConnector connector) throws CashRegisterException {
        super(connector);
    }

    @Override
    public void reportX() throws CashRegisterException {
        // Switched off before the X report because openCheque leaves it switched on in the
        // register's table.
        enableIncomeSumPrinting(false);
        super.reportX();
    }

    @Override
    public void configureSettings() throws CashRegisterException {
        // Base settings are written first, and the NDS 20 field after them.
        super.configureSettings();
        configureNds20Support();
    }

    /**
     * Таблица: <b>1</b><br/>
     * Строка: <b>1</b><br/>
     * Поле: <b>54</b><br/>
     * Записывает в поле значение 1, если чтение таблицы вернуло 0.
     */
    private void configureNds20Support() throws CashRegisterException {
        synchronized (LOCK) {
            // Читаем поле
            shtrihCashRegister.Set_Password(30);
            shtrihCashRegister.Set_TableNumber(1);
            shtrihCashRegister.Set_RowNumber(1);
            shtrihCashRegister.Set_FieldNumber(54);
            // The read result does not go through checkResult, so a nonzero result skips the write
            // without raising an exception.
            int value = shtrihCashRegister.ReadTable();

            // Если нужно
            if (value == 0) {
                // Пишем нужное значение
                shtrihCashRegister.Set_Password(30);
                shtrihCashRegister.Set_TableNumber(1);
                shtrihCashRegister.Set_RowNumber(1);
                shtrihCashRegister.Set_FieldNumber(54);
                shtrihCashRegister.Set_ValueOfFieldInteger(1);
                checkResult(shtrihCashRegister.WriteTable());
            }
        }
    }

    @Override
    public boolean hasNds20Support() {
        // Build 33695 or higher gives true; for example, build 33700 passes and 33694 does not.
        shtrihCashRegister.Set_Password(30);
        // Build numbers are compared numerically, so a build such as 4000 is below 33695.
        return Long.parseLong(String.valueOf(shtrihCashRegister.Get_ECRBuild()))
                >= Long.parseLong(MIN_NDS_20_FIRMWARE);
    }

    @Override
    public String getFirmwareVersion() {
        return String.valueOf(shtrihCashRegister.Get_ECRBuild());
    }

    @Override
    protected void fallbackToLines(List<String> document) throws CashRegisterException {
        // Each line is sent with PrintString and its result is checked before the next line;
        // waitPrinting runs once, after the last line.
        synchronized (LOCK) {
            for (String line: document) {
                shtrihCashRegister.Set_StringForPrinting(sanitize(line));
                checkResult(shtrihCashRegister.PrintString());
            }
            waitPrinting();
        }
    }

    private String sanitize(String string) {
        // A null or empty line becomes a newline, so PrintString still gets a line break rather
        // than an empty string.
        if (string == null || string.isEmpty()) {
            return "\n";
        }
        return string;
    }
}
