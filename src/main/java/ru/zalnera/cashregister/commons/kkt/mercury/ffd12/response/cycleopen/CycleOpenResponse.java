package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cycleopen;

import com.google.gson.annotations.SerializedName;

import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.ResultResponse;

/**
 * Reply of cycleopen.json: the result code and the shift opening document.
 */
public class CycleOpenResponse extends ResultResponse {

	/**
	 * Null unless the result is 0.
	 */
	@SerializedName("document")
	private Document document;

	/**
	 * Reading the document's data without a null check throws NullPointerException on any non-zero
	 * result.
	 */
	public Document getDocument() {
		return document;
	}
}
