/*
 * Mutable bean that Gson fills from a JSON object. Each field carries @SerializedName with a key
 * equal to its own name, so renaming a field keeps the mapping only if the annotation value stays
 * the same. Gson writes the private fields by reflection and does not call the setters; they
 * matter only to code that builds or changes an instance by hand. Nested JSON objects go into
 * CycleCounters and FsCounters, which are parsed the same way, and toString walks the whole tree
 * through their toString methods.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cycleclose;

import com.google.gson.annotations.SerializedName;

/**
 * Only the implicit no-arg constructor exists, so every field starts at its Java default until
 * Gson reads a matching key. JSON keys with no matching field are skipped.
 */
public class Document{

	/**
	 * Nested object that stays null when the key is absent or its JSON value is null, so check for
	 * null before using what getCycleCounters returns.
	 */
	@SerializedName("cycleCounters")
	private CycleCounters cycleCounters;

	/**
	 * Primitive int, so a missing key, a JSON null and an explicit 0 all read back as 0 and cannot
	 * be told apart. This holds for every int and boolean field below, with false in place of 0.
	 */
	@SerializedName("docNumber")
	private int docNumber;

	/**
	 * Takes JSON true or false; an absent key also leaves false.
	 */
	@SerializedName("fsIsNearExpired")
	private boolean fsIsNearExpired;

	@SerializedName("incorrectLabelResponse")
	private boolean incorrectLabelResponse;

	@SerializedName("ofdIsClosed")
	private boolean ofdIsClosed;

	/**
	 * Nested object built by Gson from the fsCounters key; it is null under the same conditions as
	 * cycleCounters.
	 */
	@SerializedName("fsCounters")
	private FsCounters fsCounters;

	@SerializedName("type")
	private int type;

	@SerializedName("cycle")
	private int cycle;

	@SerializedName("incorrectRequest")
	private boolean incorrectRequest;

	/**
	 * Kept as the raw JSON string with no date parsing here, so its format is whatever the sender
	 * wrote and any conversion is left to the caller.
	 */
	@SerializedName("dt")
	private String dt;

	/**
	 * A JSON number outside int range, or a fractional one such as 3.5, makes Gson throw
	 * JsonSyntaxException, and the whole parse fails, not just this field.
	 */
	@SerializedName("documentsCount")
	private int documentsCount;

	@SerializedName("regNumber")
	private String regNumber;

	/**
	 * Typed as Object, so Gson chooses the Java type from the JSON token. A string becomes String,
	 * a number becomes Double (1234 reads back as 1234.0), an object becomes a map and null stays
	 * null, so check the runtime type before casting.
	 */
	@SerializedName("cashierInn")
	private Object cashierInn;

	@SerializedName("ofdTimedOut")
	private boolean ofdTimedOut;

	@SerializedName("fsNumber")
	private String fsNumber;

	@SerializedName("ownerName")
	private String ownerName;

	@SerializedName("incorrectLabelTicket")
	private boolean incorrectLabelTicket;

	@SerializedName("cashier")
	private String cashier;

	@SerializedName("fiscalCode")
	private String fiscalCode;

	@SerializedName("keysResource")
	private int keysResource;

	@SerializedName("ofdCallToOfd")
	private boolean ofdCallToOfd;

	@SerializedName("ownerInn")
	private String ownerInn;

	@SerializedName("notSendedDocs")
	private int notSendedDocs;

	@SerializedName("additionalData")
	private String additionalData;

	@SerializedName("place")
	private String place;

	@SerializedName("ofdLogicalError")
	private boolean ofdLogicalError;

	@SerializedName("address")
	private String address;

	@SerializedName("clientId")
	private String clientId;

	@SerializedName("ofdCheckAccount")
	private boolean ofdCheckAccount;

	@SerializedName("ofdCashboxInCheckPlan")
	private boolean ofdCashboxInCheckPlan;

	/**
	 * Read as a 32-bit float, so JSON 1.2 is stored as the nearest float. toString prints it as
	 * 1.2, but ffd == 1.2 compares against a double and is false.
	 */
	@SerializedName("ffd")
	private float ffd;

	/**
	 * Raw string like dt; nothing here relates it to notSendedDocs or checks its format.
	 */
	@SerializedName("firstNotSendedDocDt")
	private String firstNotSendedDocDt;

	@SerializedName("notSendedNotifications")
	private int notSendedNotifications;

	@SerializedName("externalId")
	private String externalId;

	@SerializedName("fsIsOwerFlow")
	private boolean fsIsOwerFlow;

	@SerializedName("incorrectNotification")
	private boolean incorrectNotification;

	@SerializedName("ofdUpdateFFD")
	private boolean ofdUpdateFFD;

	@SerializedName("receiptsCount")
	private int receiptsCount;

	@SerializedName("fsIsExpired")
	private boolean fsIsExpired;

	@SerializedName("additionalParam")
	private String additionalParam;

	/**
	 * Setters only assign, with no validation. Nested objects passed in are stored by reference,
	 * so later changes made through the caller's reference show up in this instance.
	 */
	public void setCycleCounters(CycleCounters cycleCounters){
		this.cycleCounters = cycleCounters;
	}

	public CycleCounters getCycleCounters(){
		return cycleCounters;
	}

	public void setDocNumber(int docNumber){
		this.docNumber = docNumber;
	}

	public int getDocNumber(){
		return docNumber;
	}

	public void setFsIsNearExpired(boolean fsIsNearExpired){
		this.fsIsNearExpired = fsIsNearExpired;
	}

	public boolean isFsIsNearExpired(){
		return fsIsNearExpired;
	}

	public void setIncorrectLabelResponse(boolean incorrectLabelResponse){
		this.incorrectLabelResponse = incorrectLabelResponse;
	}

	public boolean isIncorrectLabelResponse(){
		return incorrectLabelResponse;
	}

	public void setOfdIsClosed(boolean ofdIsClosed){
		this.ofdIsClosed = ofdIsClosed;
	}

	public boolean isOfdIsClosed(){
		return ofdIsClosed;
	}

	public void setFsCounters(FsCounters fsCounters){
		this.fsCounters = fsCounters;
	}

	public FsCounters getFsCounters(){
		return fsCounters;
	}

	public void setType(int type){
		this.type = type;
	}

	public int getType(){
		return type;
	}

	public void setCycle(int cycle){
		this.cycle = cycle;
	}

	public int getCycle(){
		return cycle;
	}

	public void setIncorrectRequest(boolean incorrectRequest){
		this.incorrectRequest = incorrectRequest;
	}

	public boolean isIncorrectRequest(){
		return incorrectRequest;
	}

	public void setDt(String dt){
		this.dt = dt;
	}

	public String getDt(){
		return dt;
	}

	public void setDocumentsCount(int documentsCount){
		this.documentsCount = documentsCount;
	}

	public int getDocumentsCount(){
		return documentsCount;
	}

	public void setRegNumber(String regNumber){
		this.regNumber = regNumber;
	}

	public String getRegNumber(){
		return regNumber;
	}

	/**
	 * Takes any object. toString later prints it through that object's own toString, so a map
	 * parsed by Gson appears as {key=value}.
	 */
	public void setCashierInn(Object cashierInn){
		this.cashierInn = cashierInn;
	}

	public Object getCashierInn(){
		return cashierInn;
	}

	public void setOfdTimedOut(boolean ofdTimedOut){
		this.ofdTimedOut = ofdTimedOut;
	}

	public boolean isOfdTimedOut(){
		return ofdTimedOut;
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

	public void setIncorrectLabelTicket(boolean incorrectLabelTicket){
		this.incorrectLabelTicket = incorrectLabelTicket;
	}

	public boolean isIncorrectLabelTicket(){
		return incorrectLabelTicket;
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

	public void setOfdCallToOfd(boolean ofdCallToOfd){
		this.ofdCallToOfd = ofdCallToOfd;
	}

	public boolean isOfdCallToOfd(){
		return ofdCallToOfd;
	}

	public void setOwnerInn(String ownerInn){
		this.ownerInn = ownerInn;
	}

	public String getOwnerInn(){
		return ownerInn;
	}

	public void setNotSendedDocs(int notSendedDocs){
		this.notSendedDocs = notSendedDocs;
	}

	public int getNotSendedDocs(){
		return notSendedDocs;
	}

	public void setAdditionalData(String additionalData){
		this.additionalData = additionalData;
	}

	public String getAdditionalData(){
		return additionalData;
	}

	public void setPlace(String place){
		this.place = place;
	}

	public String getPlace(){
		return place;
	}

	public void setOfdLogicalError(boolean ofdLogicalError){
		this.ofdLogicalError = ofdLogicalError;
	}

	public boolean isOfdLogicalError(){
		return ofdLogicalError;
	}

	public void setAddress(String address){
		this.address = address;
	}

	public String getAddress(){
		return address;
	}

	public void setClientId(String clientId){
		this.clientId = clientId;
	}

	public String getClientId(){
		return clientId;
	}

	public void setOfdCheckAccount(boolean ofdCheckAccount){
		this.ofdCheckAccount = ofdCheckAccount;
	}

	public boolean isOfdCheckAccount(){
		return ofdCheckAccount;
	}

	public void setOfdCashboxInCheckPlan(boolean ofdCashboxInCheckPlan){
		this.ofdCashboxInCheckPlan = ofdCashboxInCheckPlan;
	}

	public boolean isOfdCashboxInCheckPlan(){
		return ofdCashboxInCheckPlan;
	}

	public void setFfd(float ffd){
		this.ffd = ffd;
	}

	public float getFfd(){
		return ffd;
	}

	public void setFirstNotSendedDocDt(String firstNotSendedDocDt){
		this.firstNotSendedDocDt = firstNotSendedDocDt;
	}

	public String getFirstNotSendedDocDt(){
		return firstNotSendedDocDt;
	}

	public void setNotSendedNotifications(int notSendedNotifications){
		this.notSendedNotifications = notSendedNotifications;
	}

	public int getNotSendedNotifications(){
		return notSendedNotifications;
	}

	public void setExternalId(String externalId){
		this.externalId = externalId;
	}

	public String getExternalId(){
		return externalId;
	}

	public void setFsIsOwerFlow(boolean fsIsOwerFlow){
		this.fsIsOwerFlow = fsIsOwerFlow;
	}

	public boolean isFsIsOwerFlow(){
		return fsIsOwerFlow;
	}

	public void setIncorrectNotification(boolean incorrectNotification){
		this.incorrectNotification = incorrectNotification;
	}

	public boolean isIncorrectNotification(){
		return incorrectNotification;
	}

	public void setOfdUpdateFFD(boolean ofdUpdateFFD){
		this.ofdUpdateFFD = ofdUpdateFFD;
	}

	public boolean isOfdUpdateFFD(){
		return ofdUpdateFFD;
	}

	public void setReceiptsCount(int receiptsCount){
		this.receiptsCount = receiptsCount;
	}

	public int getReceiptsCount(){
		return receiptsCount;
	}

	public void setFsIsExpired(boolean fsIsExpired){
		this.fsIsExpired = fsIsExpired;
	}

	public boolean isFsIsExpired(){
		return fsIsExpired;
	}

	public void setAdditionalParam(String additionalParam){
		this.additionalParam = additionalParam;
	}

	public String getAdditionalParam(){
		return additionalParam;
	}

	@Override
 	public String toString(){
		// Joins every field in declaration order and wraps each value in single quotes whatever
		// its type. For example, docNumber 5 gives ",docNumber = '5'" and an absent regNumber
		// gives ",regNumber = 'null'". Only the first entry has no leading comma, and the nested
		// objects are expanded inline through their own toString.
		return 
			"Document{" + 
			"cycleCounters = '" + cycleCounters + '\'' + 
			",docNumber = '" + docNumber + '\'' + 
			",fsIsNearExpired = '" + fsIsNearExpired + '\'' + 
			",incorrectLabelResponse = '" + incorrectLabelResponse + '\'' + 
			",ofdIsClosed = '" + ofdIsClosed + '\'' + 
			",fsCounters = '" + fsCounters + '\'' + 
			",type = '" + type + '\'' + 
			",cycle = '" + cycle + '\'' + 
			",incorrectRequest = '" + incorrectRequest + '\'' + 
			",dt = '" + dt + '\'' + 
			",documentsCount = '" + documentsCount + '\'' + 
			",regNumber = '" + regNumber + '\'' + 
			",cashierInn = '" + cashierInn + '\'' + 
			",ofdTimedOut = '" + ofdTimedOut + '\'' + 
			",fsNumber = '" + fsNumber + '\'' + 
			",ownerName = '" + ownerName + '\'' + 
			",incorrectLabelTicket = '" + incorrectLabelTicket + '\'' + 
			",cashier = '" + cashier + '\'' + 
			",fiscalCode = '" + fiscalCode + '\'' + 
			",keysResource = '" + keysResource + '\'' + 
			",ofdCallToOfd = '" + ofdCallToOfd + '\'' + 
			",ownerInn = '" + ownerInn + '\'' + 
			",notSendedDocs = '" + notSendedDocs + '\'' + 
			",additionalData = '" + additionalData + '\'' + 
			",place = '" + place + '\'' + 
			",ofdLogicalError = '" + ofdLogicalError + '\'' + 
			",address = '" + address + '\'' + 
			",clientId = '" + clientId + '\'' + 
			",ofdCheckAccount = '" + ofdCheckAccount + '\'' + 
			",ofdCashboxInCheckPlan = '" + ofdCashboxInCheckPlan + '\'' + 
			",ffd = '" + ffd + '\'' + 
			",firstNotSendedDocDt = '" + firstNotSendedDocDt + '\'' + 
			",notSendedNotifications = '" + notSendedNotifications + '\'' + 
			",externalId = '" + externalId + '\'' + 
			",fsIsOwerFlow = '" + fsIsOwerFlow + '\'' + 
			",incorrectNotification = '" + incorrectNotification + '\'' + 
			",ofdUpdateFFD = '" + ofdUpdateFFD + '\'' + 
			",receiptsCount = '" + receiptsCount + '\'' + 
			",fsIsExpired = '" + fsIsExpired + '\'' + 
			",additionalParam = '" + additionalParam + '\'' + 
			"}";
		}
}
