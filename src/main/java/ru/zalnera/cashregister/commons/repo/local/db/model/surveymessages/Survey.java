package ru.zalnera.cashregister.commons.repo.local.db.model.surveymessages;

import com.google.gson.annotations.SerializedName;

/**
 * Gson shape of the survey inside a survey message; it is not a database table.
 */
public class Survey {

	/**
	 * A field stays null when its key is missing from the JSON.
	 */
	@SerializedName("name")
	private String name;

	@SerializedName("code")
	private String code;

	@SerializedName("body")
	private String body;

	/**
	 * A missing auto_send key leaves this false.
	 */
	@SerializedName("auto_send")
	private boolean autoSend;

	public String getName(){
		return name;
	}

	public String getCode(){
		return code;
	}

	public String getBody(){
		return body;
	}

	public boolean isAutoSend(){
		return autoSend;
	}
}
