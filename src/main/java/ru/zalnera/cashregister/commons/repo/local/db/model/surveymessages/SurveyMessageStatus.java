/*
 * Names the statuses a survey message can have; their ordinals follow declaration order.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model.surveymessages;

public enum SurveyMessageStatus {
    ASSIGNED,
    APPROVED,
    DELIVERED,
    SEEN,
    RESPONSE_GIVEN,
    DELETED,
}
