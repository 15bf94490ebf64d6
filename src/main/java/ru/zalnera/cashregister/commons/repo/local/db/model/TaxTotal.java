/*
 * Maps one TaxTotal row: the tax amount one Tax contributes to one Document. The database assigns
 * the integer key when the row is inserted. The document and tax links carry no auto-refresh, so a
 * read fills only their ids until they are refreshed.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

@DatabaseTable(tableName = "TaxTotal")
public class TaxTotal implements DbModel {
	private static final String ID = "ID";
	private static final String DOCUMENT_ID = "DOCUMENT_ID";
	private static final String TAX_AMOUNT = "TAX_AMOUNT";
	private static final String TAX_ID = "TAX_ID";


	/**
	 * Stays 0 until the row is inserted; then the database supplies the key.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Only the Document id is loaded on read. Its other fields stay at defaults unless refreshed.
	 */
	@DatabaseField(foreign = true, columnName = DOCUMENT_ID)
	private Document document;

	@DatabaseField(columnName = TAX_AMOUNT)
	private long taxAmount;

	@DatabaseField(foreign = true, columnName = TAX_ID)
	private Tax tax;


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	public long getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(long taxAmount) {
		this.taxAmount = taxAmount;
	}

	public Tax getTax() {
		return tax;
	}

	public void setTax(Tax tax) {
		this.tax = tax;
	}

	@NotNull
	@Override
	public String getIdFieldName() {
		return ID;
	}

	@Override
	public String toString() {
		// Embeds the toString of the linked document and tax, whatever those print.
		return "TaxTotal{" +
				"id=" + id +
				", document=" + document +
				", taxAmount=" + taxAmount +
				", tax=" + tax +
				'}';
	}
}
