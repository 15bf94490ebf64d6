/*
 * Lists the application types a survey can target, and each constant carries a string equal to its
 * own name.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model.surveymessages;

public enum ApplicationTypeSurvey {
    CR_ANDROID("CR_ANDROID"),
    CR_WINDOWS("CR_WINDOWS"),
    WEB_APP("WEB_APP"),;

    public final String survey;
    ApplicationTypeSurvey(String survey) {
        this.survey = survey;
    }
}
