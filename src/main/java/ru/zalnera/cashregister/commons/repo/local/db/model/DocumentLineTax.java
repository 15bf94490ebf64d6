/*
 * Persists one tax amount charged on one document line as an ORMLite row of the DocumentLineTax
 * table, linking a DocumentLine to a Tax. The row id is generated by the database on insert.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

@DatabaseTable(tableName = "DocumentLineTax")
public class DocumentLineTax implements DbModel {

    private static final String ID = "ID";
    private static final String DOCUMENT_LINE_ID = "DOCUMENT_LINE_ID";
    private static final String TAX_AMOUNT = "TAX_AMOUNT";
    private static final String TAX_ID = "TAX_ID";

    @DatabaseField(generatedId = true)
    private long id;

    /**
     * uniqueCombo on both foreign fields makes the pair unique together, so a line may carry
     * several taxes but each tax at most once; only the referenced rows' ids are stored in these
     * columns.
     */
    @DatabaseField(uniqueCombo = true, foreign = true, columnName = DOCUMENT_LINE_ID)
    private DocumentLine documentLine;

    @DatabaseField(uniqueCombo = true, foreign = true, columnName = TAX_ID)
    private Tax tax;

    @DatabaseField(columnName = TAX_AMOUNT)
    private long taxAmount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public DocumentLine getDocumentLine() {
        return documentLine;
    }

    public void setDocumentLine(DocumentLine documentLine) {
        this.documentLine = documentLine;
    }

    public Tax getTax() {
        return tax;
    }

    public void setTax(Tax tax) {
        this.tax = tax;
    }

    public long getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(long taxAmount) {
        this.taxAmount = taxAmount;
    }

    @NotNull
    @Override
    public String getIdFieldName() {
        return ID;
    }

}
