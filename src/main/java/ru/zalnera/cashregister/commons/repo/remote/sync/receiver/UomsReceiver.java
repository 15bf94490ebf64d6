/*
 * Downloads the list of units of measure and inserts it into the local UomsDao table. The network
 * call and the insert both block the caller: the insert runs on DbHelper.DB_SCHEDULER and
 * blockingGet() waits for it. A null body, as Retrofit gives for an error status, writes nothing.
 * An IOException or SQLException becomes a SyncException, and the network and database times are
 * logged separately.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync.receiver;

import io.reactivex.Single;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

import ru.zalnera.cashregister.commons.repo.local.db.DbHelper;
import ru.zalnera.cashregister.commons.repo.local.db.dao.UomsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Uom;
import ru.zalnera.cashregister.commons.repo.remote.api.ApiHelper;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncException;

public class UomsReceiver implements Receiver {

    private final Logger LOG = LoggerFactory.getLogger(getClass());

    @Override
    public void receive() throws SyncException {
        long now;
        long receivedTime = 0;
        long serializeTime = 0;

        now = System.currentTimeMillis();
        Response<List<Uom>> response;
        try {
            response = ApiHelper.INSTANCE.getUoms().execute();
        } catch (IOException e) {
            throw new SyncException(e);
        }
        receivedTime += System.currentTimeMillis() - now;

        now = System.currentTimeMillis();
        if (response != null) {
            List<Uom> domainResponse = response.body();
            Single.just(true)
                .observeOn(DbHelper.DB_SCHEDULER)
                .map(aBoolean -> {
                    try {
                        if (domainResponse != null) {
                            // The parsed Uom objects are passed straight to batchCreate; nothing
                            // already stored is deleted or compared first.
                            UomsDao.getInstance().batchCreate(domainResponse);
                        }
                    } catch (SQLException e) {
                        // A SyncException thrown here comes back out of blockingGet(), wrapped in
                        // a RuntimeException if it is a checked type.
                        throw new SyncException(e);
                    }
                    return true;
                }).blockingGet();
        }
        serializeTime += System.currentTimeMillis() - now;
        LOG.debug(getClass().getSimpleName() + " receivedTime: " + receivedTime);
        LOG.debug(getClass().getSimpleName() + " serializeTime: " + serializeTime);
    }
}
