/*
 * Builds the upload shape of a shift-opening document. Dates are formatted in UTC, and the
 * document number is sent as a string. The author id comes from the caller rather than the
 * document, and the start cash is the document's total amount.
 */
package ru.zalnera.cashregister.commons.repo.remote.request.model;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import ru.zalnera.cashregister.commons.repo.local.db.model.Document;

public class StartShiftDocument {

    private String id;
    private String date;

    @SerializedName("ext_date")
    private String extDate;

    private String number;

    @SerializedName("ext_number")
    private String extNum;

    @SerializedName("author_id")
    private String authorId;

    @SerializedName("z_natural_start_cash")
    private long startCash;

    public StartShiftDocument(Document document, String authorId) {
        this.id = document.getId();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.date = sdf.format(document.getDocDate());
        // Without a hard date, extDate is formatted from the same doc date, so it equals date.
        if (document.getHardDocDate() != null) {
            this.extDate = sdf.format(document.getHardDocDate());
        } else {
            this.extDate = sdf.format(document.getDocDate());
        }
        this.number = String.valueOf(document.getDocumentNum());
        // A null hard number stays null. Any other value goes through String.valueOf.
        this.extNum = document.getHardDocumentNum() != null ? String.valueOf(document.getHardDocumentNum()) : null;
        this.authorId = authorId;
        // Start cash is read from the document's total amount.
        this.startCash = document.getTotalAmount();
    }
}
