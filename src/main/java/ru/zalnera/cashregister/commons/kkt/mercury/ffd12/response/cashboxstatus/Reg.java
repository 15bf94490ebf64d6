/*
 * Gson-bound holder for values read from one JSON object: strings, ints and booleans keyed by
 * @SerializedName, one nested Reasons object and one untyped value. Gson creates the instance
 * through the implicit no-argument constructor and writes fields by reflection, so the setters
 * serve only code that builds or edits an instance by hand. Absent keys leave booleans false, ints
 * 0 and object references null, so getReasons, getBoxId and every String getter can return null.
 * Nothing here validates values or links fields to each other, and toString flattens everything,
 * including the nested Reasons, into one line.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cashboxstatus;

import com.google.gson.annotations.SerializedName;

public class Reg{

	@SerializedName("insurance")
	private boolean insurance;

	@SerializedName("lotteryCashbox")
	private boolean lotteryCashbox;

	/**
	 * Nested object built from the JSON object under this key by the same rules as this class; it
	 * is null when the key is absent or null, so callers must check it before reading any flag.
	 */
	@SerializedName("reasons")
	private Reasons reasons;

	/**
	 * fsFfd, cashboxFfd and ffd are three separate strings read from three keys; nothing here
	 * compares them or keeps them in step.
	 */
	@SerializedName("fsFfd")
	private String fsFfd;

	@SerializedName("externalPrinter")
	private boolean externalPrinter;

	/**
	 * Kept as a String, as are other number-like values such as ownerInn, cashierInn, regNumber
	 * and fsNumber, so leading zeros survive: a JSON string "0012" stays "0012", where an int
	 * would become 12.
	 */
	@SerializedName("ofdInn")
	private String ofdInn;

	/**
	 * An int, so an absent key gives 0, indistinguishable from a sent 0, and a JSON number with a
	 * fractional part makes Gson fail the whole parse; regDocNumber and keysResource follow the
	 * same rule.
	 */
	@SerializedName("taxes")
	private int taxes;

	@SerializedName("autoMode")
	private boolean autoMode;

	@SerializedName("labledProducts")
	private boolean labledProducts;

	@SerializedName("ofdName")
	private String ofdName;

	@SerializedName("regNumber")
	private String regNumber;

	@SerializedName("cashierInn")
	private String cashierInn;

	@SerializedName("fsNumber")
	private String fsNumber;

	@SerializedName("ownerName")
	private String ownerName;

	@SerializedName("regDocNumber")
	private int regDocNumber;

	@SerializedName("servicesOnly")
	private boolean servicesOnly;

	@SerializedName("cashier")
	private String cashier;

	@SerializedName("fiscalCode")
	private String fiscalCode;

	@SerializedName("keysResource")
	private int keysResource;

	@SerializedName("ownerInn")
	private String ownerInn;

	@SerializedName("place")
	private String place;

	@SerializedName("cashboxFfd")
	private String cashboxFfd;

	@SerializedName("email")
	private String email;

	/**
	 * Declared as Object, so Gson picks the runtime type from the JSON: a string becomes String, a
	 * number Double, an object a Map, an array a List, and null stays null; a sent 7 therefore
	 * arrives as 7.0, and callers must check the type before casting.
	 */
	@SerializedName("boxId")
	private Object boxId;

	@SerializedName("offlineMode")
	private boolean offlineMode;

	@SerializedName("address")
	private String address;

	@SerializedName("ffd")
	private String ffd;

	@SerializedName("ftsSite")
	private String ftsSite;

	@SerializedName("excisableProducts")
	private boolean excisableProducts;

	@SerializedName("pawnshop")
	private boolean pawnshop;

	@SerializedName("gamesCashbox")
	private boolean gamesCashbox;

	@SerializedName("internetOnly")
	private boolean internetOnly;

	/**
	 * Held as the raw string from the JSON with no date parsing here, so comparing or ordering
	 * dates needs parsing first; comparing the strings directly only works if their format sorts
	 * lexically.
	 */
	@SerializedName("regDt")
	private String regDt;

	@SerializedName("fosaCashbox")
	private boolean fosaCashbox;

	@SerializedName("registeredWith")
	private String registeredWith;

	/**
	 * additionalParam and additionalParamData are stored as unrelated strings; no code here ties
	 * one to the other.
	 */
	@SerializedName("additionalParamData")
	private String additionalParamData;

	@SerializedName("additionalParam")
	private String additionalParam;

	@SerializedName("registeredWithVersion")
	private String registeredWithVersion;

	/**
	 * The key must keep this exact spelling to match the JSON; renaming only the field is
	 * harmless, while changing the key string stops the value from binding and leaves it false.
	 */
	@SerializedName("useEncription")
	private boolean useEncription;

	public void setInsurance(boolean insurance){
		this.insurance = insurance;
	}

	public boolean isInsurance(){
		return insurance;
	}

	public void setLotteryCashbox(boolean lotteryCashbox){
		this.lotteryCashbox = lotteryCashbox;
	}

	public boolean isLotteryCashbox(){
		return lotteryCashbox;
	}

	/**
	 * Stores the given reference without copying, so later changes to that Reasons object show
	 * through this instance, and null is accepted.
	 */
	public void setReasons(Reasons reasons){
		this.reasons = reasons;
	}

	public Reasons getReasons(){
		return reasons;
	}

	public void setFsFfd(String fsFfd){
		this.fsFfd = fsFfd;
	}

	public String getFsFfd(){
		return fsFfd;
	}

	public void setExternalPrinter(boolean externalPrinter){
		this.externalPrinter = externalPrinter;
	}

	public boolean isExternalPrinter(){
		return externalPrinter;
	}

	public void setOfdInn(String ofdInn){
		this.ofdInn = ofdInn;
	}

	public String getOfdInn(){
		return ofdInn;
	}

	public void setTaxes(int taxes){
		this.taxes = taxes;
	}

	public int getTaxes(){
		return taxes;
	}

	public void setAutoMode(boolean autoMode){
		this.autoMode = autoMode;
	}

	public boolean isAutoMode(){
		return autoMode;
	}

	public void setLabledProducts(boolean labledProducts){
		this.labledProducts = labledProducts;
	}

	public boolean isLabledProducts(){
		return labledProducts;
	}

	public void setOfdName(String ofdName){
		this.ofdName = ofdName;
	}

	public String getOfdName(){
		return ofdName;
	}

	public void setRegNumber(String regNumber){
		this.regNumber = regNumber;
	}

	public String getRegNumber(){
		return regNumber;
	}

	public void setCashierInn(String cashierInn){
		this.cashierInn = cashierInn;
	}

	public String getCashierInn(){
		return cashierInn;
	}

	public void setFsNumber(String fsNumber){
		this.fsNumber = fsNumber;
	}

	public String getFsNumber(){
		return fsNumber;
	}

	public void setOwnerName(String ownerName){
		this.ownerName = ownerName;
	}

	public String getOwnerName(){
		return ownerName;
	}

	public void setRegDocNumber(int regDocNumber){
		this.regDocNumber = regDocNumber;
	}

	public int getRegDocNumber(){
		return regDocNumber;
	}

	public void setServicesOnly(boolean servicesOnly){
		this.servicesOnly = servicesOnly;
	}

	public boolean isServicesOnly(){
		return servicesOnly;
	}

	public void setCashier(String cashier){
		this.cashier = cashier;
	}

	public String getCashier(){
		return cashier;
	}

	public void setFiscalCode(String fiscalCode){
		this.fiscalCode = fiscalCode;
	}

	public String getFiscalCode(){
		return fiscalCode;
	}

	public void setKeysResource(int keysResource){
		this.keysResource = keysResource;
	}

	public int getKeysResource(){
		return keysResource;
	}

	public void setOwnerInn(String ownerInn){
		this.ownerInn = ownerInn;
	}

	public String getOwnerInn(){
		return ownerInn;
	}

	public void setPlace(String place){
		this.place = place;
	}

	public String getPlace(){
		return place;
	}

	public void setCashboxFfd(String cashboxFfd){
		this.cashboxFfd = cashboxFfd;
	}

	public String getCashboxFfd(){
		return cashboxFfd;
	}

	public void setEmail(String email){
		this.email = email;
	}

	public String getEmail(){
		return email;
	}

	/**
	 * Accepts any object, including null; toString prints whatever that object's own toString
	 * returns.
	 */
	public void setBoxId(Object boxId){
		this.boxId = boxId;
	}

	public Object getBoxId(){
		return boxId;
	}

	public void setOfflineMode(boolean offlineMode){
		this.offlineMode = offlineMode;
	}

	public boolean isOfflineMode(){
		return offlineMode;
	}

	public void setAddress(String address){
		this.address = address;
	}

	public String getAddress(){
		return address;
	}

	public void setFfd(String ffd){
		this.ffd = ffd;
	}

	public String getFfd(){
		return ffd;
	}

	public void setFtsSite(String ftsSite){
		this.ftsSite = ftsSite;
	}

	public String getFtsSite(){
		return ftsSite;
	}

	public void setExcisableProducts(boolean excisableProducts){
		this.excisableProducts = excisableProducts;
	}

	public boolean isExcisableProducts(){
		return excisableProducts;
	}

	public void setPawnshop(boolean pawnshop){
		this.pawnshop = pawnshop;
	}

	public boolean isPawnshop(){
		return pawnshop;
	}

	public void setGamesCashbox(boolean gamesCashbox){
		this.gamesCashbox = gamesCashbox;
	}

	public boolean isGamesCashbox(){
		return gamesCashbox;
	}

	public void setInternetOnly(boolean internetOnly){
		this.internetOnly = internetOnly;
	}

	public boolean isInternetOnly(){
		return internetOnly;
	}

	public void setRegDt(String regDt){
		this.regDt = regDt;
	}

	public String getRegDt(){
		return regDt;
	}

	public void setFosaCashbox(boolean fosaCashbox){
		this.fosaCashbox = fosaCashbox;
	}

	public boolean isFosaCashbox(){
		return fosaCashbox;
	}

	public void setRegisteredWith(String registeredWith){
		this.registeredWith = registeredWith;
	}

	public String getRegisteredWith(){
		return registeredWith;
	}

	public void setAdditionalParamData(String additionalParamData){
		this.additionalParamData = additionalParamData;
	}

	public String getAdditionalParamData(){
		return additionalParamData;
	}

	public void setAdditionalParam(String additionalParam){
		this.additionalParam = additionalParam;
	}

	public String getAdditionalParam(){
		return additionalParam;
	}

	public void setRegisteredWithVersion(String registeredWithVersion){
		this.registeredWithVersion = registeredWithVersion;
	}

	public String getRegisteredWithVersion(){
		return registeredWithVersion;
	}

	public void setUseEncription(boolean useEncription){
		this.useEncription = useEncription;
	}

	public boolean isUseEncription(){
		return useEncription;
	}

	/**
	 * The nested reasons is printed through Reasons.toString inside the quotes, giving reasons =
	 * 'Reasons{...}', and a null reference prints as 'null'; a Double boxId of 7.0 prints as boxId
	 * = '7.0'.
	 */
	@Override
 	public String toString(){
		// Order follows field declaration; a field added to the class has to be added here as well
		// to appear in the output.
		return 
			"Reg{" + 
			"insurance = '" + insurance + '\'' + 
			",lotteryCashbox = '" + lotteryCashbox + '\'' + 
			",reasons = '" + reasons + '\'' + 
			",fsFfd = '" + fsFfd + '\'' + 
			",externalPrinter = '" + externalPrinter + '\'' + 
			",ofdInn = '" + ofdInn + '\'' + 
			",taxes = '" + taxes + '\'' + 
			",autoMode = '" + autoMode + '\'' + 
			",labledProducts = '" + labledProducts + '\'' + 
			",ofdName = '" + ofdName + '\'' + 
			",regNumber = '" + regNumber + '\'' + 
			",cashierInn = '" + cashierInn + '\'' + 
			",fsNumber = '" + fsNumber + '\'' + 
			",ownerName = '" + ownerName + '\'' + 
			",regDocNumber = '" + regDocNumber + '\'' + 
			",servicesOnly = '" + servicesOnly + '\'' + 
			",cashier = '" + cashier + '\'' + 
			",fiscalCode = '" + fiscalCode + '\'' + 
			",keysResource = '" + keysResource + '\'' + 
			",ownerInn = '" + ownerInn + '\'' + 
			",place = '" + place + '\'' + 
			",cashboxFfd = '" + cashboxFfd + '\'' + 
			",email = '" + email + '\'' + 
			",boxId = '" + boxId + '\'' + 
			",offlineMode = '" + offlineMode + '\'' + 
			",address = '" + address + '\'' + 
			",ffd = '" + ffd + '\'' + 
			",ftsSite = '" + ftsSite + '\'' + 
			",excisableProducts = '" + excisableProducts + '\'' + 
			",pawnshop = '" + pawnshop + '\'' + 
			",gamesCashbox = '" + gamesCashbox + '\'' + 
			",internetOnly = '" + internetOnly + '\'' + 
			",regDt = '" + regDt + '\'' + 
			",fosaCashbox = '" + fosaCashbox + '\'' + 
			",registeredWith = '" + registeredWith + '\'' + 
			",additionalParamData = '" + additionalParamData + '\'' + 
			",additionalParam = '" + additionalParam + '\'' + 
			",registeredWithVersion = '" + registeredWithVersion + '\'' + 
			",useEncription = '" + useEncription + '\'' + 
			"}";
		}
}
