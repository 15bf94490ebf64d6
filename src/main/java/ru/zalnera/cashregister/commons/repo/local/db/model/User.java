/*
 * Stores a user both as an ORMLite row and as Gson JSON. The JSON keys come from SerializedName
 * and differ from the column names. Each user links to one Pos by foreign key, and ORMLite gathers
 * the shifts and documents that point back at it into lazy collections. getToLoginName picks which
 * stored identifier to present for login, preferring confirmed contact details.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

@DatabaseTable(tableName = "User")
public class User implements DbModel {

	private static final String USER_ID = "USER_ID";
	public static final String USER_NAME = "USER_NAME";
	private static final String LOGIN = "LOGIN";
	public static final String PASSWD_HASH = "PASSWD_HASH";
	private static final String POS_ID = "POS_ID";
	public static final String LAST_ENTER = "LAST_ENTER";
	public static final String INN = "INN";
	public static final String TIMEZONE = "TIMEZONE";
	public static final String EMAIL = "EMAIL";
	public static final String EMAIL_CONFIRMED = "EMAIL_CONFIRMED";
	public static final String PHONE = "PHONE";

	public static final String PHONE_CONFIRMED = "PHONE_CONFIRMED";

	/**
	 * Fields without SerializedName (pos, lastEnter, inn) use their Java field names if Gson
	 * handles them.
	 */
	@SerializedName("id")
	@DatabaseField(id = true, columnName = USER_ID)
	private String id;

	@SerializedName("name")
	@DatabaseField(columnName = USER_NAME)
	private String userName;

	@SerializedName("login")
	@DatabaseField(columnName = LOGIN)
	private String login;

	@SerializedName("email")
	@DatabaseField(columnName = EMAIL)
	private String email;

	/**
	 * A boxed Boolean, so it can be null. getToLoginName treats null the same as false.
	 */
	@SerializedName("email_confirmed")
	@DatabaseField(columnName = EMAIL_CONFIRMED)
	private Boolean email_confirmed;

	@SerializedName("phone")
	@DatabaseField(columnName = PHONE)
	private String phone;

	@SerializedName("phone_confirmed")
	@DatabaseField(columnName = PHONE_CONFIRMED)
	private Boolean phone_confirmed;

	@SerializedName("password_hash")
	@DatabaseField(columnName = PASSWD_HASH)
	private String passwdHash;


	/**
	 * There is no foreignAutoRefresh, so reading a user fills only the Pos id.
	 */
	@DatabaseField(foreign = true, columnName = POS_ID)
	private Pos pos;

	/**
	 * A primitive long, so it reads 0 when never set.
	 */
	@DatabaseField(columnName = LAST_ENTER)
	private long lastEnter;

	@DatabaseField(columnName = INN)
	private String inn;

	@SerializedName("time_zone")
	@DatabaseField(columnName = TIMEZONE)
	private String timeZone;

	/**
	 * Filled by ORMLite from the Shift rows whose foreign key is this user; the same holds for
	 * documents below.
	 */
	@ForeignCollectionField
	private ForeignCollection<Shift> shifts;

	@ForeignCollectionField
	private ForeignCollection<Document> documents;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPasswdHash() {
		return passwdHash;
	}

	public void setPasswdHash(String passwdHash) {
		this.passwdHash = passwdHash;
	}

	public Pos getPos() {
		return pos;
	}

	public void setPos(Pos pos) {
		this.pos = pos;
	}

	public long getLastEnter() {
		return lastEnter;
	}

	public void setLastEnter(long lastEnter) {
		this.lastEnter = lastEnter;
	}

	public String getInn() {
		return inn;
	}

	public void setInn(String inn) {
		this.inn = inn;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	@NotNull
	@Override
	public String getIdFieldName() {
		return USER_ID;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * The email, phone and confirmation fields have no setters, so only reflection (Gson or
	 * ORMLite) fills them.
	 */
	public Boolean getEmail_confirmed() {
		return email_confirmed;
	}

	public String getPhone() {
		return phone;
	}

	public Boolean getPhone_confirmed() {
		return phone_confirmed;
	}

	@Override
	public String toString() {
		return "User{" + "id='" + id + '\''
				+ ", userName='" + userName + '\''
				+ ", login='" + login + '\''

				+ ", email='" + email + '\''
				+ ", email_confirmed=" + email_confirmed
				+ ", phone='" + phone + '\''
				+ ", phone_confirmed=" + phone_confirmed
				+ ", passwdHash='" + passwdHash + '\''

				+ ", pos=" + pos
				+ ", lastEnter=" + lastEnter
				+ ", inn='" + inn + '\''
				+ ", timeZone='" + timeZone + '\'' + '}';
	}

	public String getToLoginName() {
		//первым будет телефон
		if (StringUtils.isNotBlank(phone) && Boolean.TRUE.equals(phone_confirmed)) {
			return phone;
		}
		//потом email
		if (StringUtils.isNotBlank(email) && Boolean.TRUE.equals(email_confirmed)) {
			return email;
		}

		// Login and user name need no confirmation flag; being non-blank is enough.
		if (StringUtils.isNotBlank(login)) {
			return login;
		}

		if (StringUtils.isNotBlank(userName)) {
			return userName;
		}

		// Falls back to an empty string, so the result is never null.
		return "";
	}
}
