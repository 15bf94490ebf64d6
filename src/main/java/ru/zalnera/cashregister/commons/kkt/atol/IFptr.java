/*
 * Declares the ATOL driver calls this package uses, together with the numeric and string constants
 * they take: FFD versions, error codes, parameter and data-type ids, setting keys, port and
 * channel values and device models. Constants are implicitly public static final, so callers read
 * them as IFptr fields without an instance.
 */
package ru.zalnera.cashregister.commons.kkt.atol;

import java.util.Date;

public interface IFptr {
   final int LIBFPTR_FFD_1_0 = 100;
   final int LIBFPTR_FFD_1_0_5 = 105;
   final int LIBFPTR_FFD_1_1 = 110;
   final int LIBFPTR_FFD_1_2 = 120;
   final int LIBFPTR_OK = 0;
   final int LIBFPTR_PARAM_JSON_DATA = 65645;
   final int LIBFPTR_ERROR_CONNECTION_DISABLED = 1;
   final int LIBFPTR_ERROR_NO_CONNECTION = 2;
   final int LIBFPTR_ERROR_NOT_SUPPORTED = 11;
   final int LIBFPTR_ERROR_DENIED_IN_OPENED_SHIFT = 83;
   final int LIBFPTR_ERROR_SHIFT_EXPIRED = 68;
   final int LIBFPTR_ERROR_NO_PAPER = 44;
   final int LIBFPTR_ERROR_COVER_OPENED = 45;
   final int LIBFPTR_PARAM_DOCUMENT_CLOSED = 65644;
   final int LIBFPTR_PARAM_DOCUMENT_PRINTED = 65709;
   final int LIBFPTR_PARAM_FN_DATA_TYPE = 65622;
   final int LIBFPTR_FNDT_REG_INFO = 9;
   final int LIBFPTR_PARAM_DATA_TYPE = 65587;
   final int LIBFPTR_DT_SERIAL_NUMBER = 16;
   final int LIBFPTR_DT_SHORT_STATUS = 41;
   final int LIBFPTR_PARAM_SERIAL_NUMBER = 65559;
   final int LIBFPTR_FNDT_FN_INFO = 2;
   final int LIBFPTR_FNDT_VALIDITY = 8;
   final int LIBFPTR_PARAM_DATE_TIME = 65590;
   /**
    * Setting keys are strings and setSingleSetting takes a String value, so int constants such as
    * LIBFPTR_PORT_COM or LIBFPTR_PORT_BR_115200 must be turned into text before they are passed.
    */
   final String LIBFPTR_SETTING_MODEL = "Model";
   final String LIBFPTR_SETTING_PORT = "Port";
   final String LIBFPTR_SETTING_COM_FILE = "ComFile";
   final String LIBFPTR_SETTING_BAUDRATE = "BaudRate";
   final String LIBFPTR_SETTING_OFD_CHANNEL = "OfdChannel";
   final String LIBFPTR_SETTING_GRPC_SERVER_PORT = "GrpcServerPort";
   final String LIBFPTR_SETTING_IPPORT = "IPPort";
   final String LIBFPTR_SETTING_IPADDRESS = "IPAddress";
   /**
    * Values only mean something within their own group: LIBFPTR_ERROR_NO_CONNECTION,
    * LIBFPTR_PORT_TCPIP and LIBFPTR_OFD_CHANNEL_PROTO are all 2, and LIBFPTR_OK, LIBFPTR_PORT_COM
    * and LIBFPTR_MODEL_UNKNOWN are all 0, so a constant from the wrong group compiles without
    * complaint.
    */
   final int LIBFPTR_PORT_COM = 0;
   final int LIBFPTR_OFD_CHANNEL_PROTO = 2;
   final int LIBFPTR_PORT_BR_115200 = 115200;
   final int LIBFPTR_PORT_TCPIP = 2;
   final int LIBFPTR_MODEL_UNKNOWN = 0;
   final int LIBFPTR_MODEL_ATOL_25F = 57;
   final int LIBFPTR_MODEL_ATOL_30F = 61;
   final int LIBFPTR_MODEL_ATOL_55F = 62;
   final int LIBFPTR_MODEL_ATOL_22F = 63;
   final int LIBFPTR_MODEL_ATOL_52F = 64;
   final int LIBFPTR_MODEL_ATOL_11F = 67;
   final int LIBFPTR_MODEL_ATOL_77F = 69;
   final int LIBFPTR_MODEL_ATOL_90F = 72;
   final int LIBFPTR_MODEL_ATOL_60F = 75;
   final int LIBFPTR_MODEL_ATOL_42FS = 77;
   final int LIBFPTR_MODEL_ATOL_15F = 78;
   final int LIBFPTR_MODEL_ATOL_50F = 80;
   final int LIBFPTR_MODEL_ATOL_20F = 81;
   final int LIBFPTR_MODEL_ATOL_91F = 82;
   final int LIBFPTR_MODEL_ATOL_92F = 84;
   final int LIBFPTR_MODEL_ATOL_SIGMA_10 = 86;
   final int LIBFPTR_MODEL_ATOL_27F = 87;
   final int LIBFPTR_MODEL_ATOL_SIGMA_7F = 90;
   final int LIBFPTR_MODEL_ATOL_SIGMA_8F = 91;
   final int LIBFPTR_MODEL_ATOL_1F = 93;
   final int LIBFPTR_MODEL_KAZNACHEY_FA = 76;
   final int LIBFPTR_MODEL_ATOL_22V2F = 95;
   final int LIBFPTR_MODEL_ATOL_AUTO = 500;
   final int LIBFPTR_PARAM_RECEIPT_ELECTRONICALLY = 65572;

   void fnQueryData();

   void close();

   void destroy();

   int errorCode();

   boolean isOpened();

   /**
    * The setParam overloads are chosen by the Java type of value; there is no long overload, so a
    * long, such as one read back with getParamInt, needs a cast to int before it compiles.
    */
   void setParam(int paramId, String value);

   void setParam(int paramId, int value);

   void setParam(int paramId, boolean value);

   void queryData();

   void applySingleSettings();

   void setSingleSetting(String key, String value);

   /**
    * open, lineFeed, processJson, checkDocumentClosed and continuePrint return an int, while the
    * other actions are void and hand back nothing to check.
    */
   int open();

   long getParamInt(int paramId);

   String getParamString(int paramId);

   void resetError();

   String errorDescription();

   String getSingleSetting(String key);

   int processJson();

   void operatorLogin();

   int lineFeed();

   void cut();

   int checkDocumentClosed();

   void cancelReceipt();

   int continuePrint();

   boolean getParamBool(int paramId);

   Date getParamDateTime(int paramId);

   void openReceipt();
}
