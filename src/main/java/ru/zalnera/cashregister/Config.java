/*
 * Holds the application name, the tool executable name and a home directory path under user.home
 * that ends with a separator.
 */
package ru.zalnera.cashregister;

import java.io.File;

public class Config {

    public static final String APP_NAME = "TradeOnline";
    public static final String TOOL_EXE_NAME = "TradeOnlineTool.exe";
    public static final String APP_HOME_DIR = System.getProperty("user.home") + File.separator + APP_NAME + File.separator;

}
