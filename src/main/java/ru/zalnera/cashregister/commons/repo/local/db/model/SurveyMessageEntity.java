/*
 * Stores one survey message for a user as a local row, built from a server SurveyResponse and its
 * nested survey. The main constructor fills the content fields and the time fields. The
 * send_response and response_task fields are left for later setters. Identity, hashing and
 * ordering work differently: equals and hashCode use only the id, while compareTo sorts by
 * creation time. Instances are Serializable and can be passed around as a whole.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.surveymessages.SurveyResponse;

@DatabaseTable(tableName = "SurveyMessageEntity")
public class SurveyMessageEntity implements DbModel, Comparable<SurveyMessageEntity>, Serializable {

    public static final String ID = "ID";
    public static final String BODY = "BODY";
    public static final String NAME = "NAME";
    public static final String CODE = "CODE";
    public static final String AUTO_SEND = "AUTO_SEND";
    public static final String SEEN_DATE = "SEEN_DATE";
    public static final String CREATED_AT = "CREATED_AT";
    public static final String EXPIRED_DATE = "EXPIRED_DATE";
    public static final String DELETED_DATE = "DELETED_DATE";
    public static final String SEND_RESPONSE = "SEND_RESPONSE";
    public static final String RESPONSE_TASK = "RESPONSE_TASK";
    public static final String USER_ID = "USER_ID";

    /**
     * The id comes from the server response. It is marked unique as well as being the key.
     */
    @DatabaseField(id = true, columnName = ID, unique = true)
    private String id;

    @DatabaseField(columnName = BODY)
    private String body;

    @DatabaseField(columnName = NAME)
    private String name;

    @DatabaseField(columnName = CODE)
    private String code;

    /**
     * A boxed Boolean, so it can hold null as well as true and false. Code that unboxes
     * getAutoSend must allow for null.
     */
    @DatabaseField(columnName = AUTO_SEND)
    private Boolean autoSend;

    /**
     * This and the other time fields are plain longs copied from the response. The unit they use
     * is set by SurveyResponse, not here.
     */
    @DatabaseField(columnName = SEEN_DATE)
    private long seenDate;

    @DatabaseField(columnName = CREATED_AT)
    private long created_at;

    @DatabaseField(columnName = EXPIRED_DATE)
    private long expired_date;

    @DatabaseField(columnName = DELETED_DATE)
    private long deleted_date;

    /**
     * The constructor does not set this field or response_task, so a new entity holds 0 here and
     * null there until the setters run.
     */
    @DatabaseField(columnName = SEND_RESPONSE)
    private long send_response;

    @DatabaseField(columnName = RESPONSE_TASK)
    private String response_task;

    @DatabaseField(columnName = USER_ID)
    private String userId;

    /**
     * Copies the message id and times from the response, plus the body, name, code and auto-send
     * flag from its nested survey. It then tags the row with the given user id.
     */
    public SurveyMessageEntity(SurveyResponse surveyMessageResponse, String user_Id) {
        this.id = surveyMessageResponse.getId();
        this.body = surveyMessageResponse.getSurvey().getBody();
        this.name = surveyMessageResponse.getSurvey().getName();
        this.code = surveyMessageResponse.getSurvey().getCode();
        this.autoSend = surveyMessageResponse.getSurvey().isAutoSend();
        this.seenDate = surveyMessageResponse.getSeenDate();
        this.created_at = surveyMessageResponse.getCreatedAt();
        this.expired_date = surveyMessageResponse.getExpiredDate();
        this.deleted_date = surveyMessageResponse.getDeletedDate();
        this.userId = user_Id;
    }

    public SurveyMessageEntity() {
        //Used By ORM
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return ID;
    }

    public String getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Boolean getAutoSend() {
        return autoSend;
    }

    public void setAutoSend(Boolean autoSend) {
        this.autoSend = autoSend;
    }

    public long getSeenDate() {
        return seenDate;
    }

    public void setSeenDate(long seenDate) {
        this.seenDate = seenDate;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public long getExpired_date() {
        return expired_date;
    }

    public void setExpired_date(long expired_date) {
        this.expired_date = expired_date;
    }

    public long getDeleted_date() {
        return deleted_date;
    }

    public void setDeleted_date(long deleted_date) {
        this.deleted_date = deleted_date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also accepts subclasses. Only the id is compared, through EqualsBuilder.
        if (!(o instanceof SurveyMessageEntity)) {
            return false;
        }

        SurveyMessageEntity that = (SurveyMessageEntity) o;

        return new EqualsBuilder()
                .append(id, that.id)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes only the id, to match equals. HashCodeBuilder needs an odd seed and an odd
        // multiplier, which 17 and 37 are.
        return new HashCodeBuilder(17, 37)
                .append(id)
                .toHashCode();
    }

    @Override
    public int compareTo(@NotNull SurveyMessageEntity surveyMessageEntity) {
        // Sorts oldest first by created_at. Long.compare avoids the overflow that subtracting two
        // longs could cause. Two different messages with the same creation time compare as 0 even
        // though equals returns false for them.
        return Long.compare(created_at, surveyMessageEntity.created_at);

    }

    public long getSend_response() {
        return send_response;
    }

    public void setSend_response(long send_response) {
        this.send_response = send_response;
    }

    public String getResponse_task() {
        return response_task;
    }

    public void setResponse_task(String response_task) {
        this.response_task = response_task;
    }

    public String getUserId() {
        return userId;
    }

    public void setUser_id(String userId) {
        this.userId = userId;
    }
}
