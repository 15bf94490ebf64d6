/*
 * Downloads the category tree and attribute definitions in one request and stores them locally,
 * then records the server's lastUpdate value as the categories sync time. The request runs on the
 * calling thread, and the writes run on DbHelper.DB_SCHEDULER, awaited with blockingGet. The
 * writes go in the order categories, attributes, sync time, so the sync time is saved only when
 * both earlier steps succeed. Nested categories are flattened with parent links before they reach
 * the DAO.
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
import ru.zalnera.cashregister.commons.repo.local.db.dao.AttributePossibleValuesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.AttributesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.CategoriesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.LastSyncDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Attribute;
import ru.zalnera.cashregister.commons.repo.local.db.model.AttributePossibleValue;
import ru.zalnera.cashregister.commons.repo.local.db.model.Category;
import ru.zalnera.cashregister.commons.repo.remote.api.ApiHelper;
import ru.zalnera.cashregister.commons.repo.remote.response.DomainCategoriesResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.model.AttributePossibleValueRemote;
import ru.zalnera.cashregister.commons.repo.remote.response.model.AttributeRemote;
import ru.zalnera.cashregister.commons.repo.remote.response.model.CategoryRemote;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncException;

public class CategoriesReceiver implements Receiver {
    private final Logger LOG = LoggerFactory.getLogger(getClass());

    @Override
    public void receive() throws SyncException {
        long now = System.currentTimeMillis();
        Response<DomainCategoriesResponse> response;
        try {
            response = api().getDomainCategories().execute();
        } catch (IOException e) {
            throw new SyncException(e);
        }
        long receivedTime = System.currentTimeMillis() - now;
        now = System.currentTimeMillis();
        if (response != null) {
            DomainCategoriesResponse domainCategoriesResponse = response.body();
            if (domainCategoriesResponse != null) {
                // A SQLException is rethrown as a SyncException carrying only its message, without
                // the original exception or its stack trace.
                Single.just(true).observeOn(DbHelper.DB_SCHEDULER).map(aBoolean -> {
                    try {
                        updateCategories(domainCategoriesResponse.categories);
                        updateAttributes(domainCategoriesResponse.attributes);
                        updateLastSync(domainCategoriesResponse.lastUpdate);
                    } catch (SQLException e) {
                        throw new SyncException(e.getMessage());
                    }
                    return true;
                }).blockingGet();
            }
        }
        // These timings are logged whatever the response held, including a null response or body.
        LOG.debug(getClass().getSimpleName() + " receivedTime: " + String.valueOf(receivedTime));
        LOG.debug(getClass().getSimpleName() + " serializeTime: " + String.valueOf(System.currentTimeMillis() - now));
    }

    /**
     * Builds attribute models and a separate flat list of their possible values, then writes all
     * attributes before any value, since each value references its attribute. A null list changes
     * nothing. createOrUpdate only inserts or updates, so attributes missing from the response
     * stay in the database.
     */
    private void updateAttributes(List<AttributeRemote> remoteAttributes) throws SQLException {
        if (remoteAttributes != null) {
            List<Attribute> attributes = new ArrayList<>();
            List<AttributePossibleValue> possibleValues = new ArrayList<>();
            for (AttributeRemote remoteAttribute : remoteAttributes) {
                Attribute localAttribute = new Attribute();
                localAttribute.setId(remoteAttribute.id);
                localAttribute.setName(remoteAttribute.name);
                localAttribute.setDataType(remoteAttribute.dataType);
                if (remoteAttribute.values != null) {
                    // seqNum records each value's position in the server's list and restarts at 0
                    // for every attribute, so values [S, M, L] get 0, 1, 2.
                    int i = 0;
                    for (AttributePossibleValueRemote remotePossibleValue : remoteAttribute.values) {
                        AttributePossibleValue localPossibleValue = new AttributePossibleValue();
                        localPossibleValue.setId(remotePossibleValue.id);
                        localPossibleValue.setValue(remotePossibleValue.value);
                        localPossibleValue.setAttribute(localAttribute);
                        localPossibleValue.setSeqNum(i);
                        possibleValues.add(localPossibleValue);
                        i++;
                    }
                }
                attributes.add(localAttribute);
            }
            // callBatchTasks groups the upserts into one batch per table instead of handling each
            // row on its own.
            attributesDao().callBatchTasks(() -> {
                for (Attribute value : attributes) {
                    attributesDao().createOrUpdate(value);
                }
                return null;
            });
            attributePossibleValuesDao().callBatchTasks(() -> {
                for (AttributePossibleValue value : possibleValues) {
                    attributePossibleValuesDao().createOrUpdate(value);
                }
                return null;
            });
        }
    }

    /**
     * The whole flattened tree, starting from roots with no parent, goes to batchRecreate in one
     * call.
     */
    private void updateCategories(List<CategoryRemote> remoteCategories) throws SQLException {
        categoriesDao().batchRecreate(parseCategories(remoteCategories, null));
    }

    /**
     * Depth-first flattening that puts each category directly before its descendants, so a parent
     * always precedes its children. Roots A (children B, C), where B has child D, yield [A, B, D,
     * C], with B and C pointing at A and D at B. The product group is reduced to its code, and a
     * null children list ends that branch.
     */
    private List<Category> parseCategories(List<CategoryRemote> remoteCategories, Category parentCategory) {
        List<Category> categories = new ArrayList<>();
        for (CategoryRemote remote : remoteCategories) {
            Category local = new Category();
            local.setId(remote.id);
            local.setName(remote.name);
            local.setScanDataMatrixType(remote.scanDatamatrixType);
            if (remote.productGroup != null) {
                local.setProductGroup(remote.productGroup.code);
            }
            local.setParentCategory(parentCategory);
            categories.add(local);
            if (remote.children != null) {
                categories.addAll(parseCategories(remote.children, local));
            }
        }
        return categories;
    }

    private ApiHelper api() {
        return ApiHelper.INSTANCE;
    }

    private LastSyncDao lastSyncDao() {
        return LastSyncDao.getInstance();
    }

    private AttributesDao attributesDao() {
        return AttributesDao.getInstance();
    }

    private CategoriesDao categoriesDao() {
        return CategoriesDao.getInstance();
    }

    private AttributePossibleValuesDao attributePossibleValuesDao() {
        return AttributePossibleValuesDao.getInstance();
    }

    /**
     * lastUpdate comes from the server response, not the local clock.
     */
    private void updateLastSync(long lastUpdate) throws SQLException {
        lastSyncDao().updateCategoriesLastSync(lastUpdate);
    }
}
