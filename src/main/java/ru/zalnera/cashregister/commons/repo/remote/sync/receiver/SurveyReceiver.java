/*
 * Fetches new survey messages for the active user and stores them, at most once every 30 minutes.
 * The time of the last successful sync is read from and written back to LastSyncDao. The instance
 * field now carries the request time from one call to the next and is passed as the second
 * argument of getNewSurveys, so a fresh instance first sends 0. Failures to store a single message
 * or the stamp are logged rather than thrown.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync.receiver;

import com.annimon.stream.Objects;
import com.annimon.stream.Stream;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

import ru.zalnera.cashregister.commons.repo.local.db.dao.LastSyncDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SurveyMessageDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.UsersDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.LastSync;
import ru.zalnera.cashregister.commons.repo.local.db.model.SurveyMessageEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.User;
import ru.zalnera.cashregister.commons.repo.local.db.model.surveymessages.SurveyResponse;
import ru.zalnera.cashregister.commons.repo.remote.api.ApiHelper;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncException;

public class SurveyReceiver implements Receiver {

    private final Logger LOG = LoggerFactory.getLogger(getClass());

    private final LastSyncDao lastSyncDao;
    private final UsersDao usersDao;
    private final SurveyMessageDao surveyMessageDao;
    private final ApiHelper api;

    private long now = 0;

    public SurveyReceiver() {
        lastSyncDao = LastSyncDao.getInstance();
        usersDao = UsersDao.getInstance();
        surveyMessageDao = SurveyMessageDao.getInstance();
        api = ApiHelper.INSTANCE;
    }

    @Override
    public void receive() throws SyncException {
        LastSync lastSync = lastSyncDao.getSurvey();
        // skip if the last survey sync was less than 30 minutes ago
        if (lastSync.getLastUpdateDate() > 0
                && System.currentTimeMillis() - lastSync.getLastUpdateDate() < 1800000L) {
            return;
        }

        final User user = usersDao.getActiveUser();

        Response<List<SurveyResponse>> response;
        long requestTime = System.currentTimeMillis();

        try {
            response = api.getNewSurveys(user.getId(), now).execute();
        } catch (IOException e) {
            throw new SyncException(e);
        }

        // An unsuccessful reply returns before now and the stamp change, so the next call asks
        // again from the same point.
        if (response == null || !response.isSuccessful()) {
            return;
        }

        // The time is taken before the request is sent. It becomes both the stored stamp and the
        // next `since` value.
        now = requestTime;

        if (response != null) {
            List<SurveyResponse> surveyMessageResponseList = response.body();

            // A null body or null entries are skipped. Each message is upserted under the active
            // user's id, and a failure on one message is logged without stopping the rest.
            Stream.ofNullable(surveyMessageResponseList)
                    .filter(Objects::nonNull)
                    .forEach(surveyResponse -> {
                        try {
                            surveyMessageDao.getDao().createOrUpdate(new SurveyMessageEntity(surveyResponse, user.getId()));
                        } catch (SQLException | NullPointerException e) {
                            LOG.error(e.getMessage());
                        }
                    });
        }

        try {
            // The stamp is written even if some messages failed to store, so those messages are
            // not asked for again on the basis of this stamp.
            lastSyncDao.updateSurveyLastSync(now);
        } catch (SQLException e) {
            LOG.error(e.getMessage());
        }
    }
}
