/*
 * Pulls cash-register shifts from the last month and the retail-sale documents of each, storing
 * rows that are not yet present, then stamps the documents sync time with the local clock. Shifts
 * come first: every shift with at least one document is collected into receivedShifts, which the
 * document phase then walks, so the two phases must run in that order. Both phases page through
 * the server LIMIT entries at a time. IO or SQL errors from any step abort the rest and become a
 * SyncException.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync.receiver;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentTypesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.LastSyncDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ShiftsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.UsersDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.Shift;
import ru.zalnera.cashregister.commons.repo.local.db.model.User;
import ru.zalnera.cashregister.commons.repo.remote.api.ApiHelper;
import ru.zalnera.cashregister.commons.repo.remote.response.model.CashRegisterShiftResponseDto;
import ru.zalnera.cashregister.commons.repo.remote.response.model.DocumentResponseDto;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncException;

public class DocumentsReciever implements Receiver {

    private final Logger LOG = LoggerFactory.getLogger(getClass());
    /**
     * Page size for both shift and document requests.
     */
    private static final int LIMIT = 30;
    private static final String DOCUMENT_TYPE_RETAIL_SALE = "RETAIL_SALE";
    private final ShiftsDao shiftsDao;
    private final DocumentsDao documentsDao;
    private final LastSyncDao lastSyncDao;
    private final UsersDao usersDao;
    private final ApiHelper api;
    private final DocumentTypesDao typesDao;
    /**
     * Filled by saveShifts and never cleared, so repeated receive() calls on one instance also
     * revisit shifts collected earlier.
     */
    private final Set<Shift> receivedShifts = new HashSet<>();

    public DocumentsReciever() {
        shiftsDao = ShiftsDao.getInstance();
        documentsDao = DocumentsDao.getInstance();
        lastSyncDao = LastSyncDao.getInstance();
        usersDao = UsersDao.getInstance();
        typesDao = DocumentTypesDao.getInstance();
        api = ApiHelper.INSTANCE;
    }

    @Override
    public void receive() throws SyncException {
        try {
            receiveShifts();
            receiveDocuments();
            // Reached even after an unsuccessful page request, since such a response ends paging
            // without an exception.
            updateDocumentsLastSync();
        } catch (IOException | SQLException e) {
            throw new SyncException(e);
        }
    }

    private void receiveDocuments() throws IOException, SQLException {
        for (Shift shift : receivedShifts) {
            receiveShiftDocuments(shift);
        }
    }

    private void receiveShiftDocuments(Shift shift) throws IOException, SQLException {
        List<DocumentResponseDto> documentDtos = null;
        int offset = 0;
        // Pages of LIMIT entries are fetched until the server returns an empty page. An
        // unsuccessful response or null body leaves the list null and ends the loop.
        do {
            documentDtos = null;
            Response<List<DocumentResponseDto>> response = api.getShiftDocuments(shift.getId(), DOCUMENT_TYPE_RETAIL_SALE, LIMIT, offset).execute();
            if (response.isSuccessful()) {
                documentDtos = response.body();
                if (documentDtos != null) {
                    saveShiftDocuments(documentDtos, shift);
                    offset += LIMIT;
                }
            }
        } while (documentDtos != null && !documentDtos.isEmpty());
    }

    /**
     * All documents of the page are built before any is written, so a failed cashier or type
     * lookup aborts the page before any of its rows is stored.
     */
    private void saveShiftDocuments(List<DocumentResponseDto> documentdDtos, Shift shift) throws SQLException {
        List<Document> documents = new ArrayList<>();
        for (DocumentResponseDto dto : documentdDtos) {
            User user = usersDao.queryForId(dto.cashierId);
            DocumentType documentType = typesDao.getByName(dto.type);
            documents.add(new Document(dto, shift, user, documentType));
        }
        for (Document document : documents) {
            documentsDao.createIfNotExists(document);
        }
    }

    private void receiveShifts() throws IOException, SQLException {
        LOG.debug("receiveShifts");
        // The window runs from one month before now up to now, both as epoch milliseconds.
        DateTime currentDateTime = DateTime.now(DateTimeZone.UTC);
        long currentDateMillis = currentDateTime.toDate().getTime();
        long threeMonthBeforeMillis = currentDateTime.minusMonths(1).toDate().getTime();
        List<CashRegisterShiftResponseDto> shiftDtos = null;
        int offset = 0;
        do {
            shiftDtos = null;
            // Here the offset comes before the limit in the argument list, the reverse of the
            // documents request. With LIMIT 30, requests go to offsets 0, 30, 60 and so on until a
            // page comes back empty, so a short page of 12 still triggers one more request.
            Response<List<CashRegisterShiftResponseDto>> response = api.getShifts(offset, LIMIT, threeMonthBeforeMillis, currentDateMillis).execute();
            if (response.isSuccessful()) {
                shiftDtos = response.body();
                if (shiftDtos != null) {
                    saveShifts(shiftDtos);
                    offset += LIMIT;
                }
            }
        } while (shiftDtos != null && !shiftDtos.isEmpty());
    }

    private void saveShifts(List<CashRegisterShiftResponseDto> shiftDtos) throws SQLException {
        List<Shift> shifts = new ArrayList<>();
        // Shifts reporting zero documents are neither stored nor queued for the document phase.
        for (CashRegisterShiftResponseDto dto : filterEmptyShifts(shiftDtos)) {
            shifts.add(new Shift(dto));
        }
        for (Shift shift : shifts) {
            shiftsDao.createIfNotExists(shift);
        }
        // Every non-empty shift of the page is queued, whether or not createIfNotExists found it
        // already stored.
        receivedShifts.addAll(shifts);
    }

    private List<CashRegisterShiftResponseDto> filterEmptyShifts(List<CashRegisterShiftResponseDto> shiftDtos) {
        List<CashRegisterShiftResponseDto> filtered = new ArrayList<>();
        for (CashRegisterShiftResponseDto dto : shiftDtos) {
            if (dto.docsCount > 0) {
                filtered.add(dto);
            }
        }
        return filtered;
    }

    private void updateDocumentsLastSync() throws SQLException {
        lastSyncDao.updateDocumentsLastSync(System.currentTimeMillis());
    }
}
