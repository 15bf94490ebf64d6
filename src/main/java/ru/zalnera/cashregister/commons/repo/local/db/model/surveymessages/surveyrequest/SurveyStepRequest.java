/*
 * Gson-mapped request for one survey step: an id, a status and a list of SurveyResponsesItem
 * answers stored under survey_responses. The nested builder fills a single instance through the
 * setters, so build returns that same object each time and later with calls keep modifying it.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model.surveymessages.surveyrequest;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SurveyStepRequest {

    @SerializedName("id")
    private String id;

    @SerializedName("status")
    private String status;

    @SerializedName("survey_responses")
    private List<SurveyResponsesItem> surveyResponses;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Stores the given list reference as it is; passing null leaves the field null.
     */
    public void setSurveyResponses(List<SurveyResponsesItem> surveyResponses) {
        this.surveyResponses = surveyResponses;
    }

    public List<SurveyResponsesItem> getSurveyResponses() {
        return surveyResponses;
    }

    @Override
    public String toString() {
        // The list is rendered through its own toString and wrapped in quotes, like the scalar
        // fields.
        return
                "SurveyStepRequest{" +
                        "id = '" + id + '\'' +
                        ",status = '" + status + '\'' +
                        ",survey_responses = '" + surveyResponses + '\'' +
                        "}";
    }

    public static final class SurveyStepRequestBuilder {
        private SurveyStepRequest surveyStepRequest;

        private SurveyStepRequestBuilder() {
            surveyStepRequest = new SurveyStepRequest();
        }

        public static SurveyStepRequestBuilder aSurveyStepRequest() {
            return new SurveyStepRequestBuilder();
        }

        public SurveyStepRequestBuilder withId(String id) {
            surveyStepRequest.setId(id);
            return this;
        }

        public SurveyStepRequestBuilder withStatus(String status) {
            surveyStepRequest.setStatus(status);
            return this;
        }

        public SurveyStepRequestBuilder withSurveyResponses(List<SurveyResponsesItem> surveyResponses) {
            surveyStepRequest.setSurveyResponses(surveyResponses);
            return this;
        }

        /**
         * The copy gets the same id and status strings and the very list object returned by
         * getSurveyResponses, so adding items to one request's list also shows up in the other.
         */
        public SurveyStepRequestBuilder but() {
            return aSurveyStepRequest().withId(surveyStepRequest.getId()).withStatus(surveyStepRequest.getStatus()).withSurveyResponses(surveyStepRequest.getSurveyResponses());
        }

        public SurveyStepRequest build() {
            return surveyStepRequest;
        }
    }
}
