/*
 * Gson-mapped model of one survey answer: a response string paired with the step it belongs to,
 * read and written under the keys response and step. A nested builder fills a single instance
 * through the setters and returns it from build.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model.surveymessages.surveyrequest;

import com.google.gson.annotations.SerializedName;

public class SurveyResponsesItem {

    @SerializedName("response")
    private String response;

    @SerializedName("step")
    private String step;

    public void setResponse(String response){
        this.response=response;
    }

    public String getResponse(){
        return response;
    }

    public void setStep(String step){
        this.step=step;
    }

    public String getStep(){
        return step;
    }

    @Override
    public String toString(){
        return
                "SurveyResponsesItem{" +
                        "response = '" + response + '\'' +
                        ",step = '" + step + '\'' +
                        "}";
    }

    /**
     * build returns the same instance the builder has been filling, so with calls made after build
     * still change that object; call but first to branch off a separate one.
     */
    public static final class SurveyResponsesItemBuilder {
        private SurveyResponsesItem surveyResponsesItem;

        private SurveyResponsesItemBuilder() {
            surveyResponsesItem = new SurveyResponsesItem();
        }

        public static SurveyResponsesItemBuilder aSurveyResponsesItem() {
            return new SurveyResponsesItemBuilder();
        }

        public SurveyResponsesItemBuilder withResponse(String response) {
            surveyResponsesItem.setResponse(response);
            return this;
        }

        public SurveyResponsesItemBuilder withStep(String step) {
            surveyResponsesItem.setStep(step);
            return this;
        }

        /**
         * Starts a new builder holding the current response and step, which gives an independent
         * item with the same values.
         */
        public SurveyResponsesItemBuilder but() {
            return aSurveyResponsesItem().withResponse(surveyResponsesItem.getResponse()).withStep(surveyResponsesItem.getStep());
        }

        public SurveyResponsesItem build() {
            return surveyResponsesItem;
        }
    }
}
