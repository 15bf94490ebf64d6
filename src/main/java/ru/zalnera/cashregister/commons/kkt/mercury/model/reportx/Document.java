package ru.zalnera.cashregister.commons.kkt.mercury.model.reportx;

import com.google.gson.annotations.SerializedName;

import ru.zalnera.cashregister.commons.kkt.mercury.model.cashbox.Message;

/**
 * Document of a reply: the result code, its message and the document data.
 */
public class Document {

	/**
	 * 0 means success.
	 */
	@SerializedName("result")
	private int result;

	/**
	 * May be null; the data then carries resultDescription.
	 */
	@SerializedName("message")
	private Message message;

	/**
	 * Null when the reply has no "data" key, so check it before reading resultDescription or the
	 * fiscal properties.
	 */
	@SerializedName("data")
	private Data data;

	public void setResult(int result) {
		this.result = result;
	}

	public int getResult() {
		return result;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public Message getMessage() {
		return message;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public Data getData() {
		return data;
	}

	@Override
	public String toString() {
		return "Document{" +
			"result = '" + result + '\'' +
			",message = '" + message + '\'' +
			",data = '" + data + '\'' +
			"}";
	}
}
