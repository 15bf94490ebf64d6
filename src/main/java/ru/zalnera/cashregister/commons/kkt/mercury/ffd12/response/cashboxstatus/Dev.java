/*
 * Gson target for a nested object of five values, four read as Strings and one as an int, each key
 * spelled like its field. It only stores what Gson puts in and shows it through toString; nothing
 * here parses or checks the values.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cashboxstatus;

import com.google.gson.annotations.SerializedName;

public class Dev {

    @SerializedName("versionText")
    private String versionText;

    /**
     * Declared as one String, so this holds whatever single text value the JSON carries. A JSON
     * array under this key cannot map to it and makes Gson fail.
     */
    @SerializedName("ipAddresses")
    private String ipAddresses;

    @SerializedName("accumLevel")
    private String accumLevel;

    @SerializedName("dsn")
    private String dsn;

    /**
     * An absent key leaves 0, and a fractional or out-of-range number here makes Gson fail the
     * whole parse.
     */
    @SerializedName("versionCode")
    private int versionCode;

    public void setVersionText(String versionText){
        this.versionText = versionText;
    }

    public String getVersionText(){
        return versionText;
    }

    public void setIpAddresses(String ipAddresses){
        this.ipAddresses = ipAddresses;
    }

    public String getIpAddresses(){
        return ipAddresses;
    }

    public void setAccumLevel(String accumLevel){
        this.accumLevel = accumLevel;
    }

    public String getAccumLevel(){
        return accumLevel;
    }

    public void setDsn(String dsn){
        this.dsn = dsn;
    }

    public String getDsn(){
        return dsn;
    }

    public void setVersionCode(int versionCode){
        this.versionCode = versionCode;
    }

    public int getVersionCode(){
        return versionCode;
    }

    @Override
    public String toString(){
        return
                "Dev{" +
                        "versionText = '" + versionText + '\'' +
                        ",ipAddresses = '" + ipAddresses + '\'' +
                        ",accumLevel = '" + accumLevel + '\'' +
                        ",dsn = '" + dsn + '\'' +
                        ",versionCode = '" + versionCode + '\'' +
                        "}";
    }
}
