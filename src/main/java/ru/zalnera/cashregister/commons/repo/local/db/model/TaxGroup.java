/*
 * Maps one row of the TaxGroup table through ORMLite: a string primary key, a name, and two links
 * to Tax rows, one for VAT and one for sales tax. Items that point at this group come back as a
 * lazy foreign collection. Equality and hashing use only the id, so two instances with the same
 * key count as the same group.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

@DatabaseTable(tableName = "TaxGroup")
public class TaxGroup implements DbModel {

	/**
	 * Fixed primary-key values for two predefined groups. Because equals compares ids only,
	 * comparing a loaded group's id with these strings identifies them.
	 */
	public static final String VAT_18_ID = "b7952688-69e2-4e02-8ce2-9f600b0b58b8";
	public static final String VAT_NO_NDS_ID = "9cda6b93-40c1-4ca3-95d8-0b11d33b7e78";


	/**
	 * Column names are constants so the field annotations and getIdFieldName share the same
	 * string.
	 */
	private static final String TAX_GROUP_ID = "TAX_GROUP_ID";
	public static final String TAX_GROUP_NAME = "TAX_GROUP_NAME";
	private static final String VAT_TAX_ID = "VAT_TAX_ID";
	private static final String SALES_TAX_ID = "SALES_TAX_ID";
	@DatabaseField(id = true, columnName = TAX_GROUP_ID)
	private String id;

	@DatabaseField(columnName = TAX_GROUP_NAME)
	private String name;

	/**
	 * foreignAutoRefresh loads the whole Tax when a group is read, not just its id.
	 * foreignAutoCreate inserts a Tax that has no id yet when the group is created.
	 */
	@DatabaseField(foreign = true, columnName = VAT_TAX_ID, foreignAutoRefresh = true, foreignAutoCreate = true)
	private Tax vatTax;

	@DatabaseField(foreign = true, columnName = SALES_TAX_ID, foreignAutoRefresh = true, foreignAutoCreate = true)
	private Tax salesTax;

	/**
	 * ORMLite fills this with the Item rows whose foreign key is this group's id. There is no
	 * setter.
	 */
	@ForeignCollectionField
	private ForeignCollection<Item> items;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Tax getVatTax() {
		return vatTax;
	}

	public void setVatTax(Tax vatTax) {
		this.vatTax = vatTax;
	}

	public Tax getSalesTax() {
		return salesTax;
	}

	public void setSalesTax(Tax salesTax) {
		this.salesTax = salesTax;
	}

	@NotNull
	@Override
	public String getIdFieldName() {
		return TAX_GROUP_ID;
	}

	@Override
	public boolean equals(Object o) {
		// Two groups with null ids compare equal, since Objects.equals(null, null) is true.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		TaxGroup taxGroup = (TaxGroup) o;
		return Objects.equals(id, taxGroup.id);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id);
	}
}
