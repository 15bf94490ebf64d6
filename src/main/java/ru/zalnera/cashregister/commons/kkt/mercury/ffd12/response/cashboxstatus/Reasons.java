/*
 * Holds twenty-one independent boolean flags that Gson fills from one JSON object, matching each
 * @SerializedName key to its field by reflection, so parsing never goes through the setters. A key
 * absent from the JSON leaves its flag false, which reads the same as an explicit false. No method
 * here checks, combines or derives flags from one another. Reg keeps one instance under its
 * "reasons" key, and toString prints every flag in declaration order.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cashboxstatus;

import com.google.gson.annotations.SerializedName;

/**
 * Only the implicit no-argument constructor exists, so a new instance starts with all flags false
 * until Gson or a caller sets them.
 */
public class Reasons{

	/**
	 * Gson matches the key string, not the field name, so a field can be renamed freely while the
	 * key must stay exactly as spelled in the JSON, case included.
	 */
	@SerializedName("basicToGames")
	private boolean basicToGames;

	/**
	 * Read from its own key, independent of basicToGames: nothing here stops both
	 * opposite-direction flags from being true at once, so neither can be inferred from the other.
	 */
	@SerializedName("gamesToBasic")
	private boolean gamesToBasic;

	@SerializedName("userNameChange")
	private boolean userNameChange;

	@SerializedName("basicToLottery")
	private boolean basicToLottery;

	@SerializedName("internetToBasic")
	private boolean internetToBasic;

	@SerializedName("taxesChange")
	private boolean taxesChange;

	@SerializedName("onlineToOffline")
	private boolean onlineToOffline;

	@SerializedName("addressChange")
	private boolean addressChange;

	@SerializedName("singleToAuto")
	private boolean singleToAuto;

	@SerializedName("lotteryToBasic")
	private boolean lotteryToBasic;

	@SerializedName("autoToSingle")
	private boolean autoToSingle;

	@SerializedName("boxIdChange")
	private boolean boxIdChange;

	@SerializedName("fosaToBasic")
	private boolean fosaToBasic;

	/**
	 * Set only from its own key and never computed from the other flags, so it can be false even
	 * when none of the others is true.
	 */
	@SerializedName("anotherReasons")
	private boolean anotherReasons;

	@SerializedName("ofdChange")
	private boolean ofdChange;

	@SerializedName("ffdChange")
	private boolean ffdChange;

	@SerializedName("basicToFosa")
	private boolean basicToFosa;

	/**
	 * Same rule as for onlineToOffline: the two come from separate keys and may both be false,
	 * both be true, or either be true alone.
	 */
	@SerializedName("offlineToOnline")
	private boolean offlineToOnline;

	@SerializedName("basicToInternet")
	private boolean basicToInternet;

	@SerializedName("cashboxVersionChange")
	private boolean cashboxVersionChange;

	@SerializedName("fsChange")
	private boolean fsChange;

	/**
	 * Setters just assign, with no validation and no effect on other flags; since Gson writes
	 * fields directly, checks added to a setter would not run on parsed data.
	 */
	public void setBasicToGames(boolean basicToGames){
		this.basicToGames = basicToGames;
	}

	/**
	 * Getters of primitive booleans use the is prefix, the form JavaBeans-based tools expect for
	 * boolean properties.
	 */
	public boolean isBasicToGames(){
		return basicToGames;
	}

	public void setGamesToBasic(boolean gamesToBasic){
		this.gamesToBasic = gamesToBasic;
	}

	public boolean isGamesToBasic(){
		return gamesToBasic;
	}

	public void setUserNameChange(boolean userNameChange){
		this.userNameChange = userNameChange;
	}

	public boolean isUserNameChange(){
		return userNameChange;
	}

	public void setBasicToLottery(boolean basicToLottery){
		this.basicToLottery = basicToLottery;
	}

	public boolean isBasicToLottery(){
		return basicToLottery;
	}

	public void setInternetToBasic(boolean internetToBasic){
		this.internetToBasic = internetToBasic;
	}

	public boolean isInternetToBasic(){
		return internetToBasic;
	}

	public void setTaxesChange(boolean taxesChange){
		this.taxesChange = taxesChange;
	}

	public boolean isTaxesChange(){
		return taxesChange;
	}

	public void setOnlineToOffline(boolean onlineToOffline){
		this.onlineToOffline = onlineToOffline;
	}

	public boolean isOnlineToOffline(){
		return onlineToOffline;
	}

	public void setAddressChange(boolean addressChange){
		this.addressChange = addressChange;
	}

	public boolean isAddressChange(){
		return addressChange;
	}

	public void setSingleToAuto(boolean singleToAuto){
		this.singleToAuto = singleToAuto;
	}

	public boolean isSingleToAuto(){
		return singleToAuto;
	}

	public void setLotteryToBasic(boolean lotteryToBasic){
		this.lotteryToBasic = lotteryToBasic;
	}

	public boolean isLotteryToBasic(){
		return lotteryToBasic;
	}

	public void setAutoToSingle(boolean autoToSingle){
		this.autoToSingle = autoToSingle;
	}

	public boolean isAutoToSingle(){
		return autoToSingle;
	}

	public void setBoxIdChange(boolean boxIdChange){
		this.boxIdChange = boxIdChange;
	}

	public boolean isBoxIdChange(){
		return boxIdChange;
	}

	public void setFosaToBasic(boolean fosaToBasic){
		this.fosaToBasic = fosaToBasic;
	}

	public boolean isFosaToBasic(){
		return fosaToBasic;
	}

	public void setAnotherReasons(boolean anotherReasons){
		this.anotherReasons = anotherReasons;
	}

	public boolean isAnotherReasons(){
		return anotherReasons;
	}

	public void setOfdChange(boolean ofdChange){
		this.ofdChange = ofdChange;
	}

	public boolean isOfdChange(){
		return ofdChange;
	}

	public void setFfdChange(boolean ffdChange){
		this.ffdChange = ffdChange;
	}

	public boolean isFfdChange(){
		return ffdChange;
	}

	public void setBasicToFosa(boolean basicToFosa){
		this.basicToFosa = basicToFosa;
	}

	public boolean isBasicToFosa(){
		return basicToFosa;
	}

	public void setOfflineToOnline(boolean offlineToOnline){
		this.offlineToOnline = offlineToOnline;
	}

	public boolean isOfflineToOnline(){
		return offlineToOnline;
	}

	public void setBasicToInternet(boolean basicToInternet){
		this.basicToInternet = basicToInternet;
	}

	public boolean isBasicToInternet(){
		return basicToInternet;
	}

	public void setCashboxVersionChange(boolean cashboxVersionChange){
		this.cashboxVersionChange = cashboxVersionChange;
	}

	public boolean isCashboxVersionChange(){
		return cashboxVersionChange;
	}

	public void setFsChange(boolean fsChange){
		this.fsChange = fsChange;
	}

	public boolean isFsChange(){
		return fsChange;
	}

	/**
	 * A fresh instance prints as Reasons{basicToGames = 'false',gamesToBasic = 'false', and so on
	 * up to fsChange = 'false'}, with each value in single quotes and entries joined by a comma
	 * without a space.
	 */
	@Override
 	public String toString(){
		// A new flag must be added both as a field and here, or it will be absent from this
		// string.
		return 
			"Reasons{" + 
			"basicToGames = '" + basicToGames + '\'' + 
			",gamesToBasic = '" + gamesToBasic + '\'' + 
			",userNameChange = '" + userNameChange + '\'' + 
			",basicToLottery = '" + basicToLottery + '\'' + 
			",internetToBasic = '" + internetToBasic + '\'' + 
			",taxesChange = '" + taxesChange + '\'' + 
			",onlineToOffline = '" + onlineToOffline + '\'' + 
			",addressChange = '" + addressChange + '\'' + 
			",singleToAuto = '" + singleToAuto + '\'' + 
			",lotteryToBasic = '" + lotteryToBasic + '\'' + 
			",autoToSingle = '" + autoToSingle + '\'' + 
			",boxIdChange = '" + boxIdChange + '\'' + 
			",fosaToBasic = '" + fosaToBasic + '\'' + 
			",anotherReasons = '" + anotherReasons + '\'' + 
			",ofdChange = '" + ofdChange + '\'' + 
			",ffdChange = '" + ffdChange + '\'' + 
			",basicToFosa = '" + basicToFosa + '\'' + 
			",offlineToOnline = '" + offlineToOnline + '\'' + 
			",basicToInternet = '" + basicToInternet + '\'' + 
			",cashboxVersionChange = '" + cashboxVersionChange + '\'' + 
			",fsChange = '" + fsChange + '\'' + 
			"}";
		}
}
