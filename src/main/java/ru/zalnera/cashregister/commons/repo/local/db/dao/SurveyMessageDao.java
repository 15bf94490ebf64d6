/*
 * Updates and reads survey messages by ID and per user. The two date setters write one column for
 * the rows with the given ID and then re-read those rows, so callers get the stored values back;
 * the task-response setter writes without re-reading. countNewMessages treats a SEEN_DATE of 0 as
 * unread, so setting a non-zero seen date takes a message out of that count.
 */
package ru.zalnera.cashregister.commons.repo.local.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.model.SurveyMessageEntity;

public class SurveyMessageDao extends BaseDao<SurveyMessageEntity, String> {
    private static SurveyMessageDao INSTANCE;

    private SurveyMessageDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, new SurveyMessageEntity());
    }

    public static void init(@NotNull ConnectionSource connectionSource) throws SQLException {
        INSTANCE = new SurveyMessageDao(connectionSource);
    }

    public static SurveyMessageDao getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseDaoImpl<SurveyMessageEntity, String> getDao() throws SQLException {
        return DaoManager.createDao(connectionSource, SurveyMessageEntity.class);
    }

    public List<SurveyMessageEntity> surveyMessageSetSeenDate(String surveyId, long seenDate) throws SQLException {
        try {
            UpdateBuilder<SurveyMessageEntity, String> updateBuilder = getDao().updateBuilder();
            updateBuilder.updateColumnValue("SEEN_DATE", seenDate);
            updateBuilder.where().eq("ID", surveyId);
            updateBuilder.update();
            // Re-reads after the update so the returned list holds the rows as stored. An ID with
            // no row gives an empty list.
            return getDao().queryForEq("ID", surveyId);
        } catch (SQLException e) {
            getLog().error("Filed to update SurveyMessageEntity ID {}", surveyId, e);
        }
        // Reached only when the update or re-read failed. The result is null, not an empty list,
        // so callers must check for null.
        return null;
    }

    public List<SurveyMessageEntity> surveyMessageSetResponseDate(String surveyId, long sendResponse) throws SQLException {
        try {
            UpdateBuilder<SurveyMessageEntity, String> updateBuilder = getDao().updateBuilder();
            updateBuilder.updateColumnValue("SEND_RESPONSE", sendResponse);
            updateBuilder.where().eq("ID", surveyId);
            updateBuilder.update();
            return getDao().queryForEq("ID", surveyId);
        } catch (SQLException e) {
            getLog().error("Filed to update SurveyMessageEntity SEND_RESPONSE {}", surveyId, e);
        }
        // Same as the seen-date setter: a failure is logged and gives null.
        return null;
    }

    public void surveyMessageSetTaskResponse(String surveyId, String taskResponse) throws SQLException {
        UpdateBuilder<SurveyMessageEntity, String> updateBuilder = getDao().updateBuilder();
        updateBuilder.updateColumnValue("RESPONSE_TASK", taskResponse);
        updateBuilder.where().eq("ID", surveyId);
        // Unlike the date setters, failures propagate to the caller and nothing is returned.
        updateBuilder.update();
    }

    public Integer countNewMessages(String userId) {
        try {
            // Counts by loading every unseen row for the user and taking the list size. For
            // example, five rows for the user with two non-zero SEEN_DATE values give 3.
            return getDao().queryBuilder()
                    .where()
                    .eq("SEEN_DATE", 0)
                    .and()
                    .eq("USER_ID", userId)
                    .query()
                    .size();
        } catch (SQLException e) {
            getLog().error("No found new Survey messages", e);
        }
        // Also the result when the query fails.
        return 0;
    }

    public List<SurveyMessageEntity> getMessages(String userId) {
        try {
            // Newest first, because CREATED_AT is sorted descending.
            return getDao().queryBuilder()
                    .orderBy("CREATED_AT", false)
                    .where()
                    .eq("USER_ID", userId)
                    .query();
        } catch (SQLException e) {
            getLog().error("No found  Survey messages", e);
            return new ArrayList<>();
        }
    }
}
