/*
 * Runs one synchronisation pass of the cash register with the server. It logs in and stores flags
 * and settings taken from the session, then builds lists of senders, receivers and post handlers
 * and runs them in that order. It then records the sync time and starts a background handler. The
 * ban and subscription flags that login writes to preferences are read back by every generate
 * method and by updateSyncTime, so login must come first. When the register is banned or has no
 * sync subscription, nothing is sent, only the accounts, survey and settings receivers can run,
 * and no post handlers or sync time update run.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync;

import com.annimon.stream.Stream;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

import ru.zalnera.cashregister.commons.kkt.model.Manufacturer;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentPersistenceSession;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.LastSyncDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PosDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SettingsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SubscriptionsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Pos;
import ru.zalnera.cashregister.commons.repo.local.db.model.Settings;
import ru.zalnera.cashregister.commons.repo.local.db.model.SettingsType;
import ru.zalnera.cashregister.commons.repo.local.db.model.SubscriptionsEntity;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.api.ApiHelper;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.HonestSignHandler;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.YandexPayClientFactory;
import ru.zalnera.cashregister.commons.repo.remote.response.AccountsChecksumResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.CashRegisterLoginResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.CashRegisterSessionResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.DomainUpdatesResponse;
import ru.zalnera.cashregister.commons.repo.remote.response.cashregistersession.CashRegisterSessionInfo;
import ru.zalnera.cashregister.commons.repo.remote.response.cashregistersession.Subscriptions;
import ru.zalnera.cashregister.commons.repo.remote.sync.post_handler.CategoriesPostHandler;
import ru.zalnera.cashregister.commons.repo.remote.sync.post_handler.ItemsPostHandler;
import ru.zalnera.cashregister.commons.repo.remote.sync.post_handler.PostHandler;
import ru.zalnera.cashregister.commons.repo.remote.sync.receiver.AccountsReceiver;
import ru.zalnera.cashregister.commons.repo.remote.sync.receiver.CategoriesReceiver;
import ru.zalnera.cashregister.commons.repo.remote.sync.receiver.DocumentsReciever;
import ru.zalnera.cashregister.commons.repo.remote.sync.receiver.ItemsReceiver;
import ru.zalnera.cashregister.commons.repo.remote.sync.receiver.PricesReceiver;
import ru.zalnera.cashregister.commons.repo.remote.sync.receiver.Receiver;
import ru.zalnera.cashregister.commons.repo.remote.sync.receiver.RetailDiscountReceiver;
import ru.zalnera.cashregister.commons.repo.remote.sync.receiver.SettingsReceiver;
import ru.zalnera.cashregister.commons.repo.remote.sync.receiver.SurveyReceiver;
import ru.zalnera.cashregister.commons.repo.remote.sync.sender.DocumentsSender;
import ru.zalnera.cashregister.commons.repo.remote.sync.sender.Sender;
import ru.zalnera.cashregister.commons.repo.remote.sync.sender.ShiftCreationSender;
import ru.zalnera.cashregister.commons.utils.crypto.CryptoUtils;

/**
 * The sync steps are protected, so a subclass such as SyncCallable can reuse or replace any of
 * them while keeping the order set by sync.
 */
public class SyncBaseHandler {

    /**
     * getClass() names the logger after the runtime class, so a pass started through SyncCallable
     * logs under that name.
     */
    protected final Logger LOG = LoggerFactory.getLogger(getClass());

    private final PreferencesHelper preferencesHelper = PreferencesHelperProvider.get();
    private final ApiHelper syncApi = ApiHelper.INSTANCE;
    private final LastSyncDao lastSyncDao = LastSyncDao.getInstance();

    /**
     * Full pass with no conflict scope, using the senders' default DAOs.
     */
    protected void sync() throws SyncException {
        sync(null, null, null);
    }

    /**
     * A non-null documentsDao is handed to the shift-creation and document senders. A non-null
     * scope makes those two senders use the scope and the operation. An exception from login, a
     * sender or a receiver ends the pass, so the steps after it, including the sync time update,
     * do not run.
     */
    void sync(SyncConflictScope syncConflictScope, DocumentPersistenceSession.Operation
            operation, DocumentsDao documentsDao) throws SyncException {

        LOG.debug("SyncBaseHandler sync");

        // The id of the last stored Pos is used for login. This must run before the generate calls
        // below, because they read the ban and subscription flags that login writes.
        login(PosDao.getInstance().getLast());
        List<Sender> senders = documentsDao == null ? generateSenders() : generateSenders(documentsDao);
        List<Receiver> receivers = generateReceivers();
        List<PostHandler> postHandlers = generatePostHandlers();

        // Without a scope the operation argument is not used at all.
        if (syncConflictScope == null) {
            sendToServer(senders);
        } else {
            sendToServer(senders, syncConflictScope, operation);
        }
        receiveFromServer(receivers);
        postHandler(postHandlers);
        // The time is recorded only after every send, receive and post-handling step has finished
        // without throwing.
        updateSyncTime();
        launchHonestSign();
    }

    protected void launchHonestSign() {
        // A new single-thread executor is created on each call, so the handler runs off the
        // calling thread and sync returns without waiting for it.
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(new HonestSignHandler(preferencesHelper.getHonestSignBaseUrl()));
    }

    /**
     * Login takes four steps: fetch a session id, sign it with the stored private key, log in with
     * the Pos id and that signature, then fetch session info and store the flags, settings and
     * subscriptions derived from it. Null responses or bodies throw a plain SyncException, while
     * unsuccessful login or info calls throw the Ignorable kind.
     */
    protected void login(final Pos pos) throws SyncException {
        try {
            final Response<CashRegisterSessionResponse> sessionResponse = syncApi.getCashRegisterSession().execute();

            if (sessionResponse == null) {
                throw new SyncException("empty cash register session response");
            }

            final CashRegisterSessionResponse sessionResponseBody = sessionResponse.body();

            if (sessionResponseBody == null) {
                throw new SyncException("empty cash register session body");
            }

            // The session id is saved before login is attempted, so it stays stored even if the
            // login call then fails.
            preferencesHelper.setCashRegisterSessionId(sessionResponseBody.sessionId);

            // The session id must parse as a UUID. UUID.fromString throws IllegalArgumentException
            // otherwise, and the catch below does not handle that exception.
            final Response<CashRegisterLoginResponse> loginResponse = syncApi
                .cashRegisterLogin(
                    pos.getId(),
                    CryptoUtils.sign(
                        preferencesHelper.getCashRegisterPrivateKey(),
                        UUID.fromString(sessionResponseBody.sessionId)
                    )
                )
                .execute();

            if (loginResponse == null) {
                throw new SyncException("empty cash register login response");
            }

            if (!loginResponse.isSuccessful()) {
                throw new SyncException.Ignorable("Authorization failed");
            }

            final Response<CashRegisterSessionInfo> sessionInfo = syncApi.getCashRegisterSessionInfo().execute();
            if (sessionInfo == null) {
                throw new SyncException("empty cash register information session body");
            }
            if (!sessionInfo.isSuccessful() ) {
                throw new SyncException.Ignorable("Session information failed");
            }

            final CashRegisterSessionInfo sessionInfoBody = sessionInfo.body();

            if (sessionInfoBody == null) {
                throw new SyncException("empty cash register info session body");
            }
            // A ban applies only to a real register. For example, isBan true with the NO_REGISTER
            // model name stores false.
            final boolean isRealCashRegister = !Manufacturer.NO_REGISTER.getName().equals(sessionInfoBody.getCashRegister().getModel());
            preferencesHelper.setBan(sessionInfoBody.isBan() && isRealCashRegister);
            final List<Subscriptions> subscriptions = sessionInfoBody.getSubscriptions();
            // The flag starts as true and is cleared only for a real register whose list is empty
            // or has no entry with sync enabled. For the NO_REGISTER model it always stays true.
            preferencesHelper.setSubscriptions(true);
            if (CollectionUtils.isEmpty(subscriptions) && isRealCashRegister) {
                preferencesHelper.setSubscriptions(false);
            }
            if (Stream.of(subscriptions).noneMatch(Subscriptions::isSyncEnabled) && isRealCashRegister) {
                preferencesHelper.setSubscriptions(false);
            }
            // expireDate is parsed as epoch milliseconds and compared with now. An entry with "0"
            // counts as expired, and a non-numeric value throws NumberFormatException. ofNullable
            // makes a null list give false.
            final boolean isMarkingUse = Stream.ofNullable(subscriptions)
                .filter(value -> System.currentTimeMillis() < Long.parseLong(value.getExpireDate()))
                .anyMatch(value -> StringUtils.containsIgnoreCase(value.getName(), "маркировка"));
            preferencesHelper.saveMarkingUse(isMarkingUse);

            // Each setting row uses its SettingsType order as id, so createOrUpdate writes to the
            // same row on every login.
            Settings settings = new Settings();
            settings.setId(SettingsType.AUTO_SYNCH_INTERVAL.getOrder());
            settings.setParamName(SettingsType.AUTO_SYNCH_INTERVAL.getType());
            settings.setParamValue(String.valueOf(sessionInfoBody.getAutoSynchInterval()));
            SettingsDao.getInstance().createOrUpdate(settings);

            Settings settingsNoSubscribed = new Settings();
            settingsNoSubscribed.setId(SettingsType.AUTO_SYNCH_INTERVAL_NO_SUBSCRIPTION.getOrder());
            settingsNoSubscribed.setParamName(SettingsType.AUTO_SYNCH_INTERVAL_NO_SUBSCRIPTION.getType());
            settingsNoSubscribed.setParamValue(String.valueOf(sessionInfoBody.getAutoSynchIntervalWithoutSubscription()));
            SettingsDao.getInstance().createOrUpdate(settingsNoSubscribed);

            // Each entity takes its position in the list as id, along with an active flag computed
            // from expireDate the same way as above.
            final List<SubscriptionsEntity> subscriptionsEntityList = Stream.of(subscriptions)
                .mapIndexed((index, subscription) ->
                    new SubscriptionsEntity(index, System.currentTimeMillis() < Long.parseLong(subscription.getExpireDate()), subscription))
                .toList();
            SubscriptionsDao.getInstance().batchRecreate(subscriptionsEntityList);

            // Payment settings are copied from the session info, and the client factory's base URL
            // is updated on every login.
            preferencesHelper.setYapayRemoteEnabled(sessionInfoBody.isYapay());
            preferencesHelper.setYapayApiKey(sessionInfoBody.getYapayApiKey());

            YandexPayClientFactory.updateBaseUrl(sessionInfoBody.getYapayDefaultUrl());

        } catch (IOException | GeneralSecurityException | SQLException e) {
            // Wrapped as Ignorable, so SyncCallable logs these failures at info level instead of
            // error.
            throw new SyncException.Ignorable(e);
        }
    }


    protected void sendToServer(List<Sender> senders) throws SyncException {
        sendToServer(senders, null, null);
    }

    /**
     * Senders run in list order; with the list built by generateSenders, shift creation goes
     * before documents. With a scope, DocumentsSender gets both the scope and the operation,
     * ShiftCreationSender gets only the operation, and any other sender uses plain send.
     */
    private void sendToServer(List<Sender> senders, SyncConflictScope syncConflictScope,
            DocumentPersistenceSession.Operation operation) throws SyncException {

        LOG.debug("send data to server: " + System.currentTimeMillis());

        if (senders == null) {
            LOG.debug("senders is null. nothing to send");
            return;
        }

        for (Sender sender : senders) {
            LOG.debug("start sender: {} at {}", sender.toString(), System.currentTimeMillis());
            if (syncConflictScope != null && sender instanceof DocumentsSender) {
                ((DocumentsSender) sender).send(syncConflictScope, operation);
            } else if (syncConflictScope != null && sender instanceof ShiftCreationSender) {
                ((ShiftCreationSender) sender).send(operation);
            } else {
                sender.send();
            }
            LOG.debug("complete sender {} at {}", sender, System.currentTimeMillis());
        }
    }

    /**
     * Receivers run one after another in list order. The first SyncException stops the rest and
     * propagates to sync.
     */
    protected void receiveFromServer(List<Receiver> receivers) throws SyncException {

        LOG.debug("receive data from server: " + System.currentTimeMillis());

        if (receivers == null) {
            LOG.debug("receivers is null. nothing to receive");
            return;
        }

        for (Receiver receiver : receivers) {
            LOG.debug("start receiver: " + receiver.toString() + System.currentTimeMillis());
            receiver.receive();
            LOG.debug("end receiver: " + receiver + System.currentTimeMillis());
        }

        LOG.debug("end receive data to server: " + System.currentTimeMillis());

    }

    /**
     * No checked exceptions are declared here. A null list is skipped silently, unlike the null
     * checks above, which log.
     */
    protected void postHandler(List<PostHandler> postHandlers) {
        if (postHandlers == null)
            return;
        for (PostHandler postHandler : postHandlers) {
            LOG.debug("start postHandler: " + postHandler.toString() + System.currentTimeMillis());
            postHandler.handle();
            LOG.debug("end postHandler: " + postHandler + System.currentTimeMillis());

        }
        LOG.debug("end postHandlers: " + System.currentTimeMillis());
    }


    protected List<Sender> generateSenders() {
        return generateSenders(null);
    }

    /**
     * The list stays empty when the register is banned or unsubscribed. Otherwise shift creation
     * is added ahead of documents, and both senders are built on documentsDao when one is given.
     */
    protected List<Sender> generateSenders(DocumentsDao documentsDao) {
        List<Sender> senders = new ArrayList<>();
        //проверить предварительно предарительно наличие подписки
        if (!preferencesHelper.isBan() && preferencesHelper.getSubscriptions()) {
            senders.add(documentsDao == null ? new ShiftCreationSender()
                                             : new ShiftCreationSender(null, documentsDao));
            senders.add(documentsDao == null ? new DocumentsSender()
                                             : new DocumentsSender(null, documentsDao));
        } else return senders;
        return senders;
    }

    /**
     * The list is built in this order: accounts (if the checksum differs), survey (always),
     * settings, categories and items (each if its update date differs), then prices, retail
     * discount and documents. An IOException from either lookup is only logged, and the receivers
     * that depend on it are left out.
     */
    protected List<Receiver> generateReceivers() {
        List<Receiver> receivers = new ArrayList<>();

        Response<AccountsChecksumResponse> accountsChecksumResponse = null;
        try {
            accountsChecksumResponse = ApiHelper.INSTANCE.getUserAccountsChecksum().execute();
        } catch (IOException e) {
            LOG.error("Failed to get user account checksum", e);
        }

        if (accountsChecksumResponse != null) {
            AccountsChecksumResponse checksum = accountsChecksumResponse.body();
            // A missing body or a null checksum adds no accounts receiver, so accounts are fetched
            // only on a confirmed change.
            if (checksum != null && checksum.value != null) {
                if (!checksum.value.equals(lastSyncDao.getAccounts().getChecksum())) {
                    receivers.add(new AccountsReceiver());
                }
            }
        }


        receivers.add(new SurveyReceiver());

        // The negation of the condition generateSenders uses to add senders.
        final boolean isSyncDisable = preferencesHelper.isBan() || !preferencesHelper.getSubscriptions();

        Response<DomainUpdatesResponse> domainUpdatesResponse = null;
        try {
            domainUpdatesResponse = ApiHelper.INSTANCE.getDomainUpdates().execute();
        } catch (IOException e) {
            LOG.error("Failed to get domain updates", e);
        }
        if (domainUpdatesResponse != null) {
            DomainUpdatesResponse domainUpdates = domainUpdatesResponse.body();
            if (domainUpdates != null){
                // Settings are compared even when sync is disabled. Categories and items are
                // compared only when it is enabled.
                if (domainUpdates.settingsLastUpdate != lastSyncDao.getSettings().getLastUpdateDate()) {
                    receivers.add(new SettingsReceiver());
                }
                if (!isSyncDisable && domainUpdates.categoriesLastUpdate != lastSyncDao.getCategories().getLastUpdateDate()) {
                    receivers.add(new CategoriesReceiver());
                }
                if (!isSyncDisable && domainUpdates.catalogLastUpdate != lastSyncDao.getItems().getLastUpdateDate()) {
                    receivers.add(new ItemsReceiver());
                }
            }
        }

        // A banned or unsubscribed register stops here with at most accounts, survey and settings
        // receivers.
        if (isSyncDisable) {
            return receivers;
        }

        receivers.add(new PricesReceiver());
        receivers.add(new RetailDiscountReceiver());

        // Documents are received only while the stored last update date is negative, for example
        // -1.
        if (lastSyncDao.getDocuments().getLastUpdateDate() < 0) {
            receivers.add(new DocumentsReciever());
        }

        return receivers;
    }

    /**
     * Items come before categories, and both are added only when sync is allowed, by the same
     * check as generateSenders.
     */
    protected List<PostHandler> generatePostHandlers() {
        List<PostHandler> posthandlers = new ArrayList<>();
        if (!preferencesHelper.isBan() && preferencesHelper.getSubscriptions()) {
            posthandlers.add(new ItemsPostHandler());
            posthandlers.add(new CategoriesPostHandler());
        } else return posthandlers;
        return posthandlers;
    }


    protected void updateSyncTime() throws SyncException {
        try {
            // Banned or unsubscribed passes return without recording a time.
            if (preferencesHelper.isBan() || !preferencesHelper.getSubscriptions()) return;
            lastSyncDao.updateFirstSync(System.currentTimeMillis());
        } catch (SQLException e) {
            // Only the message is kept, and the result is a non-ignorable SyncException.
            throw new SyncException(e.getMessage());
        }
    }
}
