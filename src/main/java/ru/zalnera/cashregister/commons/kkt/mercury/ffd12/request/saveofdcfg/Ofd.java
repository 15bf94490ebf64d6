/*
 * Holds one set of connection settings as a Gson-mapped object and offers a fluent builder to fill
 * it. Each field's @SerializedName equals the field's own name, so JSON keys match the Java names
 * exactly; renaming a field without its annotation leaves the wire format unchanged. The nested
 * OfdBuilder creates one Ofd in its constructor, and every with method writes into that same
 * instance through the matching setter. SaveOfdCfgRequest carries an Ofd under the key "ofd".
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.saveofdcfg;

import com.google.gson.annotations.SerializedName;

public class Ofd
{

    /**
     * When Gson serializes with default settings, String fields left null are omitted from the
     * output, unlike the int fields.
     */
    @SerializedName("labelsAddr")
    private String labelsAddr;

    @SerializedName("keysAddr")
    private String keysAddr;

    /**
     * Gson always writes primitive int fields, and leaves them at 0 when the key is absent on
     * input, so a stored 0 cannot be told apart from an omitted value.
     */
    @SerializedName("keysTout")
    private int keysTout;

    @SerializedName("inn")
    private String inn;

    @SerializedName("testTout")
    private int testTout;

    @SerializedName("url")
    private String url;

    @SerializedName("port")
    private int port;

    @SerializedName("sname")
    private String sname;

    @SerializedName("labelsPort")
    private int labelsPort;

    @SerializedName("name")
    private String name;

    @SerializedName("interval")
    private int interval;

    @SerializedName("addr")
    private String addr;

    @SerializedName("keysPort")
    private int keysPort;

    /**
     * Setters and getters only assign and return; no range or null checks are made, so any value
     * reaches the JSON as given.
     */
    public void setLabelsAddr(String labelsAddr){
        this.labelsAddr = labelsAddr;
    }

    public String getLabelsAddr(){
        return labelsAddr;
    }

    public void setKeysAddr(String keysAddr){
        this.keysAddr = keysAddr;
    }

    public String getKeysAddr(){
        return keysAddr;
    }

    public void setKeysTout(int keysTout){
        this.keysTout = keysTout;
    }

    public int getKeysTout(){
        return keysTout;
    }

    public void setInn(String inn){
        this.inn = inn;
    }

    public String getInn(){
        return inn;
    }

    public void setTestTout(int testTout){
        this.testTout = testTout;
    }

    public int getTestTout(){
        return testTout;
    }

    public void setUrl(String url){
        this.url = url;
    }

    public String getUrl(){
        return url;
    }

    public void setPort(int port){
        this.port = port;
    }

    public int getPort(){
        return port;
    }

    public void setSname(String sname){
        this.sname = sname;
    }

    public String getSname(){
        return sname;
    }

    public void setLabelsPort(int labelsPort){
        this.labelsPort = labelsPort;
    }

    public int getLabelsPort(){
        return labelsPort;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public void setInterval(int interval){
        this.interval = interval;
    }

    public int getInterval(){
        return interval;
    }

    public void setAddr(String addr){
        this.addr = addr;
    }

    public String getAddr(){
        return addr;
    }

    public void setKeysPort(int keysPort){
        this.keysPort = keysPort;
    }

    public int getKeysPort(){
        return keysPort;
    }

    /**
     * Every value, ints included, is wrapped in single quotes, and a null String prints as the
     * text null. For example, port 0 and no name give ",port = '0'" and ",name = 'null'".
     */
    @Override
    public String toString()
    {
        return
                "Ofd{" +
                        "labelsAddr = '" + labelsAddr + '\'' +
                        ",keysAddr = '" + keysAddr + '\'' +
                        ",keysTout = '" + keysTout + '\'' +
                        ",inn = '" + inn + '\'' +
                        ",testTout = '" + testTout + '\'' +
                        ",url = '" + url + '\'' +
                        ",port = '" + port + '\'' +
                        ",sname = '" + sname + '\'' +
                        ",labelsPort = '" + labelsPort + '\'' +
                        ",name = '" + name + '\'' +
                        ",interval = '" + interval + '\'' +
                        ",addr = '" + addr + '\'' +
                        ",keysPort = '" + keysPort + '\'' +
                        "}";
    }

    /**
     * The private constructor means a builder is obtained only through anOfd().
     */
    public static final class OfdBuilder
    {
        /**
         * This instance is never replaced, so with calls made after build() also change the Ofd
         * that build() already returned.
         */
        private Ofd ofd;

        private OfdBuilder()
        {
            ofd = new Ofd();
        }

        public static OfdBuilder anOfd()
        {
            return new OfdBuilder();
        }

        /**
         * Like every with method, this delegates to the setter and returns this so calls can
         * chain. Calling the same method twice keeps only the last value.
         */
        public OfdBuilder withLabelsAddr(String labelsAddr)
        {
            ofd.setLabelsAddr(labelsAddr);
            return this;
        }

        public OfdBuilder withKeysAddr(String keysAddr)
        {
            ofd.setKeysAddr(keysAddr);
            return this;
        }

        public OfdBuilder withKeysTout(int keysTout)
        {
            ofd.setKeysTout(keysTout);
            return this;
        }

        public OfdBuilder withInn(String inn)
        {
            ofd.setInn(inn);
            return this;
        }

        public OfdBuilder withTestTout(int testTout)
        {
            ofd.setTestTout(testTout);
            return this;
        }

        public OfdBuilder withUrl(String url)
        {
            ofd.setUrl(url);
            return this;
        }

        public OfdBuilder withPort(int port)
        {
            ofd.setPort(port);
            return this;
        }

        public OfdBuilder withSname(String sname)
        {
            ofd.setSname(sname);
            return this;
        }

        public OfdBuilder withLabelsPort(int labelsPort)
        {
            ofd.setLabelsPort(labelsPort);
            return this;
        }

        public OfdBuilder withName(String name)
        {
            ofd.setName(name);
            return this;
        }

        public OfdBuilder withInterval(int interval)
        {
            ofd.setInterval(interval);
            return this;
        }

        public OfdBuilder withAddr(String addr)
        {
            ofd.setAddr(addr);
            return this;
        }

        public OfdBuilder withKeysPort(int keysPort)
        {
            ofd.setKeysPort(keysPort);
            return this;
        }

        /**
         * Starts a fresh builder around a new Ofd and copies all thirteen fields across, so later
         * with calls on either builder leave the other's object untouched. The String references
         * are shared, which is harmless because Strings are immutable.
         */
        public OfdBuilder but()
        {
            return anOfd().withLabelsAddr(ofd.getLabelsAddr()).withKeysAddr(ofd.getKeysAddr()).withKeysTout(ofd.getKeysTout()).withInn(ofd.getInn()).withTestTout(ofd.getTestTout()).withUrl(ofd.getUrl()).withPort(ofd.getPort()).withSname(ofd.getSname()).withLabelsPort(ofd.getLabelsPort()).withName(ofd.getName()).withInterval(ofd.getInterval()).withAddr(ofd.getAddr()).withKeysPort(ofd.getKeysPort());
        }

        /**
         * Returns the held instance itself, not a copy, so two build() calls yield the same
         * object.
         */
        public Ofd build()
        {
            return ofd;
        }
    }
}
