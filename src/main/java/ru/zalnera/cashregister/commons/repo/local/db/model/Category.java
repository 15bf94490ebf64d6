/*
 * ORMLite maps a category tree in which each row points to its parent through PARENT_CATEGORY_ID.
 * ORMLite fills childCategories and items as foreign collections from rows that refer back to this
 * category. getParentCategory does not return the stored foreign object, which ORMLite loads with
 * only its id. It runs a fresh query through CategoriesDao, so each call hits the database.
 * getAbbreviation builds a short upper-case label of up to two letters from the name. The product
 * group and data-matrix mode are stored as plain strings.
 */
package ru.zalnera.cashregister.commons.repo.local.db.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.db.dao.CategoriesDao;
import ru.zalnera.cashregister.commons.utils.Strings;

@DatabaseTable(tableName = "Category")
public class Category implements DbModel {
    public static final String CATEGORY_ID = "CATEGORY_ID";
    public static final String NAME = "NAME";
    public static final String PARENT_CATEGORY_ID = "PARENT_CATEGORY_ID";
    public static final String IS_VISIBLE = "IS_VISIBLE";
    public static final String PRODUCT_GROUP = "PRODUCT_GROUP";
    public static final String SCAN_DATA_MATRIX_TYPE = "SCAN_DATA_MATRIX_TYPE";

    @DatabaseField(id = true, columnName = CATEGORY_ID)
    private String id;

    @DatabaseField(columnName = NAME)
    private String name;

    /**
     * The foreign field stores only the parent's id in this column. The index speeds lookups of a
     * parent's children.
     */
    @DatabaseField(foreign = true, columnName = PARENT_CATEGORY_ID, index = true)
    private Category parentCategory;

    /**
     * Categories are visible by default, both for new objects and for rows whose column was never
     * set.
     */
    @DatabaseField(columnName = IS_VISIBLE)
    private boolean visible = true;

    @DatabaseField(columnName = PRODUCT_GROUP)
    private String productGroup;

    /**
     * Holds free text, and nothing checks it against the ScanDatamatrixType enum below.
     */
    @DatabaseField(columnName = SCAN_DATA_MATRIX_TYPE)
    private String scanDataMatrixType;

    /**
     * ORMLite fills these collections from rows whose foreign field points at this category, so
     * setting them by hand does not change the database.
     */
    @ForeignCollectionField
    private ForeignCollection<Category> childCategories;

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

    /**
     * Returns null for a root category. Otherwise it re-reads the parent by id, so the result has
     * all its columns loaded and not just the id.
     */
    public Category getParentCategory() {
        if (parentCategory == null)
            return null;

        return CategoriesDao.getInstance().queryForId(parentCategory.getId());
    }

    public void setParentCategory(Category parentCategory) {
        this.parentCategory = parentCategory;
    }

    public ForeignCollection<Category> getChildCategories() {
        return childCategories;
    }

    public void setChildCategories(ForeignCollection<Category> childCategories) {
        this.childCategories = childCategories;
    }

    public ForeignCollection<Item> getItems() {
        return items;
    }

    public void setItems(ForeignCollection<Item> items) {
        this.items = items;
    }

    /**
     * Builds the label from the name split on single spaces. A single word gives its first and
     * third letters, so "Milk" becomes "ML" and "Tea" becomes "TA". A two-letter word is
     * upper-cased whole, and a one-letter word is doubled, so "a" becomes "AA". With several
     * words, the first letters of the first two words are used.
     */
    public String getAbbreviation() throws IllegalArgumentException {
        if (Strings.isEmpty(name))
            return "";

        StringBuilder result = new StringBuilder();
        String[] words = name.split(" ");

        if (words.length == 1) {
            String word = words[0];

            switch (word.length()) {
                case 0:
                    return "";
                case 1:
                    return (word + word).toUpperCase();
                case 2:
                    return word.toUpperCase();
                default:
                    return result.append(word.charAt(0))
                            .append(word.charAt(2))
                            .toString()
                            .toUpperCase();
            }
        }

        // Only the first two words count, so "Dark chocolate bar" becomes "DC".
        for (int i = 0; i < 2; i++) {
            String word = words[i];

            // Repeated spaces produce empty words, which are skipped here. The result can then
            // have one letter, as "a  b" gives "A".
            if (word.length() > 0)
                result.append(word.charAt(0));
        }

        return result.toString().toUpperCase();
    }

    @Override
    @NotNull
    public String getIdFieldName() {
        return CATEGORY_ID;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getProductGroup() {
        return productGroup;
    }

    public void setProductGroup(String productGroup) {
        this.productGroup = productGroup;
    }

    public String getScanDataMatrixType() {
        return scanDataMatrixType;
    }

    public void setScanDataMatrixType(String scanDataMatrixType) {
        this.scanDataMatrixType = scanDataMatrixType;
    }

    /**
     * Names the modes meant for scanDataMatrixType, which is stored as a String, so its values
     * should match these names.
     */
    public enum ScanDatamatrixType {
        ALWAYS,
        CASHIER_DECISION,
        NEVER, PERMISSIVE_MODE
    }
}
