/*
 * Identifies a card payment by up to four optional parts: a reference link string, a cash-system
 * UUID, a receipt number and a transaction id, with unused parts left null. The shorter
 * constructors all delegate to the four-argument one. Equality, hashing and toString look only at
 * rrnLink and uuid, while toGson serialises the fields through Gson, which by default omits the
 * null ones.
 */
package ru.zalnera.cashregister.commons.pinpad.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Objects;
import java.util.UUID;

/**
 * Идентификатор оплаты банковской картой
 */
public class CardPaymentId {
	
	/**
	 * код рефанаса, код авторизации, номер транзакции в эквайринге
	 */
	public final String rrnLink;
	
	/**
	 * произвольный id (соответствует id оплаты банковской картой в кассовой системе)
	 */
	public final UUID uuid;

	public final String receiptNumber;

	public final String transactionid;

	/**
	 * Builds an id from the UUID and transaction id alone, leaving rrnLink and receiptNumber null.
	 */
	public CardPaymentId(UUID uuid, String transactionid) {
		this(null, uuid, null, transactionid);
	}

	public CardPaymentId(String rrnLink, String receiptNumber, String transactionid) {
		this(rrnLink, null, receiptNumber, transactionid);
	}

	public CardPaymentId(String rrnLink, UUID uuid) {
		this(rrnLink, uuid, null, null);
	}

	/**
	 * The second String here is taken as the receipt number, not as a transaction id.
	 */
	public CardPaymentId(String rrnLink, String receiptNumber) {
		this(rrnLink, null, receiptNumber, null);
	}

	public CardPaymentId(String rrnLink) {
		this(rrnLink, null, null, null);
	}
	
	public CardPaymentId(String rrnLink, UUID uuid, String receiptNumber, String transactionid) {
		this.rrnLink = rrnLink;
		this.uuid = uuid;
		this.receiptNumber = receiptNumber;
		this.transactionid = transactionid;
	}
	
	/**
	 * Prints only rrnLink and uuid, so the receipt number and transaction id do not appear in
	 * logs.
	 */
	@Override
	public String toString() {
		return "CardPaymentId{" +
				"rrnLink='" + rrnLink + '\'' +
				", uuid=" + uuid +
				'}';
	}
	
	/**
	 * A new Gson is built on each call; the result is the JSON object of the non-null fields.
	 */
	public String toGson() {
		Gson gson = new GsonBuilder().create();
		return gson.toJson(this);
	}
	
	/**
	 * Two ids with the same rrnLink and uuid are equal even if their receipt numbers or
	 * transaction ids differ, matching hashCode below.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		CardPaymentId that = (CardPaymentId) o;
		return Objects.equals(rrnLink, that.rrnLink) &&
				Objects.equals(uuid, that.uuid);
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(rrnLink, uuid);
	}
	
}
