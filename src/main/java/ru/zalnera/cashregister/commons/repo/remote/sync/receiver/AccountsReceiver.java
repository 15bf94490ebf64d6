/*
 * Downloads user accounts, binds each to the most recent local point-of-sale record and replaces
 * the stored users with them. It then records the response hash as the accounts sync checksum. The
 * HTTP call runs on the calling thread, while the database work runs on DbHelper.DB_SCHEDULER and
 * is awaited with blockingGet, so receive() returns only after the write ends. Network and
 * database errors both surface as SyncException.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync.receiver;

import io.reactivex.Single;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

import ru.zalnera.cashregister.commons.repo.local.db.DbHelper;
import ru.zalnera.cashregister.commons.repo.local.db.dao.LastSyncDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PosDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.UsersDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Pos;
import ru.zalnera.cashregister.commons.repo.local.db.model.User;
import ru.zalnera.cashregister.commons.repo.remote.api.ApiHelper;
import ru.zalnera.cashregister.commons.repo.remote.response.UserAccountsResponse;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncException;

public class AccountsReceiver implements Receiver {
    private final Logger LOG = LoggerFactory.getLogger(getClass());

    @Override
    public void receive() throws SyncException {
        // Two durations are logged: the network round trip, then the time spent saving after it.
        long now = System.currentTimeMillis();
        Response<UserAccountsResponse> response;
        try {
            response = api().getUserAccounts().execute();
        } catch (IOException e) {
            throw new SyncException(e);
        }
        long receivedTime = System.currentTimeMillis() - now;
        now = System.currentTimeMillis();
        if (response != null) {
            UserAccountsResponse userAccountsResponse =  response.body();
            // Retrofit gives a null body for unsuccessful responses; then nothing is stored and
            // only the timings are logged.
            if (userAccountsResponse != null) {
                Pos pos = posDao().getLast();
                // With no local point of sale the users have nothing to attach to, so the method
                // returns before saving and before logging.
                if (pos == null) return;
                List<User> userList = new ArrayList<>(userAccountsResponse.userAccounts.size());
                for(User user : userAccountsResponse.userAccounts) {
                    user.setPos(pos);
                    userList.add(user);
                }
                Single.just(true).observeOn(DbHelper.DB_SCHEDULER).map(aBoolean -> {
                    try {
                        usersDao().batchRecreate(userList);
                        // The checksum is stored after the users are written, so a failed write
                        // leaves the previous checksum in place.
                        updateLastSync(userAccountsResponse.hash);
                    } catch (SQLException e) {
                        throw new SyncException(e);
                    }
                    return true;
                }).blockingGet();
            }
            LOG.debug(getClass().getSimpleName() + " receivedTime: " + String.valueOf(receivedTime));
            LOG.debug(getClass().getSimpleName() + " serializeTime: " + String.valueOf(System.currentTimeMillis() - now));
        }
    }

    private LastSyncDao lastSyncDao() {
        return LastSyncDao.getInstance();
    }

    private UsersDao usersDao() {
        return UsersDao.getInstance();
    }

    private PosDao posDao() {
        return PosDao.getInstance();
    }

    private ApiHelper api() {
        return ApiHelper.INSTANCE;
    }

    private void updateLastSync(String checksum) throws SQLException {
        lastSyncDao().updateAccountsLastSync(checksum);
    }
}
