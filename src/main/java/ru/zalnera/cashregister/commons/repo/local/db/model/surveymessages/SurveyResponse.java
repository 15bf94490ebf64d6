/*
 * Holds one survey message record as read from JSON by Gson. Each field binds to a snake_case key
 * through SerializedName. It has no database mapping: it is a plain holder with paired getters and
 * setters. The survey and user come in as nested Survey and User objects from this package.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model.surveymessages;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SurveyResponse {

	/**
	 * Declared as Object, so Gson fills it with whatever JSON type arrives. A number becomes a
	 * Double and an object becomes a map, so callers must check the runtime type. popUpTimeTo and
	 * surveyMessageTask behave the same way.
	 */
	@SerializedName("pop_up_time_from")
	private Object popUpTimeFrom;

	/**
	 * The date fields are primitive longs. A missing or null key leaves them at 0, so 0 cannot be
	 * told apart from "not sent".
	 */
	@SerializedName("pop_up_date")
	private long popUpDate;

	@SerializedName("created_at")
	private long createdAt;

	@SerializedName("expired_date")
	private long expiredDate;

	@SerializedName("survey_message_task")
	private Object surveyMessageTask;

	@SerializedName("deleted_date")
	private long deletedDate;

	/**
	 * delivery_date and delivered_date below are separate keys held in separate fields.
	 */
	@SerializedName("delivery_date")
	private long deliveryDate;

	@SerializedName("updated_at")
	private long updatedAt;

	@SerializedName("pop_up_time_to")
	private Object popUpTimeTo;

	@SerializedName("survey")
	private Survey survey;

	@SerializedName("seen_date")
	private long seenDate;

	@SerializedName("id")
	private String id;

	/**
	 * Elements arrive as untyped Gson values, such as strings or maps. They are not converted to
	 * ApplicationTypeSurvey here.
	 */
	@SerializedName("application_types")
	private List<Object> applicationTypes;

	@SerializedName("user")
	private User user;

	@SerializedName("delivered_date")
	private long deliveredDate;

	/**
	 * Kept as the raw string the JSON carries. It is not converted to SurveyMessageStatus, so any
	 * value is accepted.
	 */
	@SerializedName("status")
	private String status;

	/**
	 * Also untyped: each element is whatever structure Gson builds from that array entry.
	 */
	@SerializedName("survey_responses")
	private List<Object> surveyResponses;

	public void setPopUpTimeFrom(Object popUpTimeFrom){
		this.popUpTimeFrom = popUpTimeFrom;
	}

	public Object getPopUpTimeFrom(){
		return popUpTimeFrom;
	}

	public void setPopUpDate(long popUpDate){
		this.popUpDate = popUpDate;
	}

	public long getPopUpDate(){
		return popUpDate;
	}

	public void setCreatedAt(long createdAt){
		this.createdAt = createdAt;
	}

	public long getCreatedAt(){
		return createdAt;
	}

	public void setExpiredDate(long expiredDate){
		this.expiredDate = expiredDate;
	}

	public long getExpiredDate(){
		return expiredDate;
	}

	public void setSurveyMessageTask(Object surveyMessageTask){
		this.surveyMessageTask = surveyMessageTask;
	}

	public Object getSurveyMessageTask(){
		return surveyMessageTask;
	}

	public void setDeletedDate(long deletedDate){
		this.deletedDate = deletedDate;
	}

	public long getDeletedDate(){
		return deletedDate;
	}

	public void setDeliveryDate(long deliveryDate){
		this.deliveryDate = deliveryDate;
	}

	public long getDeliveryDate(){
		return deliveryDate;
	}

	public void setUpdatedAt(long updatedAt){
		this.updatedAt = updatedAt;
	}

	public long getUpdatedAt(){
		return updatedAt;
	}

	public void setPopUpTimeTo(Object popUpTimeTo){
		this.popUpTimeTo = popUpTimeTo;
	}

	public Object getPopUpTimeTo(){
		return popUpTimeTo;
	}

	public void setSurvey(Survey survey){
		this.survey = survey;
	}

	public Survey getSurvey(){
		return survey;
	}

	public void setSeenDate(long seenDate){
		this.seenDate = seenDate;
	}

	public long getSeenDate(){
		return seenDate;
	}

	public void setId(String id){
		this.id = id;
	}

	public String getId(){
		return id;
	}

	public void setApplicationTypes(List<Object> applicationTypes){
		this.applicationTypes = applicationTypes;
	}

	public List<Object> getApplicationTypes(){
		return applicationTypes;
	}

	public void setUser(User user){
		this.user = user;
	}

	public User getUser(){
		return user;
	}

	public void setDeliveredDate(long deliveredDate){
		this.deliveredDate = deliveredDate;
	}

	public long getDeliveredDate(){
		return deliveredDate;
	}

	public void setStatus(String status){
		this.status = status;
	}

	public String getStatus(){
		return status;
	}

	public void setSurveyResponses(List<Object> surveyResponses){
		this.surveyResponses = surveyResponses;
	}

	public List<Object> getSurveyResponses(){
		return surveyResponses;
	}

	@Override
	public String toString(){
		// Labels values with their JSON key names, not field names, and quotes every value,
		// numbers included. Nested survey and user print through their own toString.
		return
				"SurveyResponse{" +
						"pop_up_time_from = '" + popUpTimeFrom + '\'' +
						",pop_up_date = '" + popUpDate + '\'' +
						",created_at = '" + createdAt + '\'' +
						",expired_date = '" + expiredDate + '\'' +
						",survey_message_task = '" + surveyMessageTask + '\'' +
						",deleted_date = '" + deletedDate + '\'' +
						",delivery_date = '" + deliveryDate + '\'' +
						",updated_at = '" + updatedAt + '\'' +
						",pop_up_time_to = '" + popUpTimeTo + '\'' +
						",survey = '" + survey + '\'' +
						",seen_date = '" + seenDate + '\'' +
						",id = '" + id + '\'' +
						",application_types = '" + applicationTypes + '\'' +
						",user = '" + user + '\'' +
						",delivered_date = '" + deliveredDate + '\'' +
						",status = '" + status + '\'' +
						",survey_responses = '" + surveyResponses + '\'' +
						"}";
	}
}
