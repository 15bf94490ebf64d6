/*
 * Node of a category tree from the server; each category holds its children as a list of the same
 * type, so the tree can nest to any depth. It also carries the scan_mark_type string and a product
 * group.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CategoryRemote implements Serializable {
    public final String id;
    public final String name;
    public final List<CategoryRemote> children;
    @SerializedName("scan_mark_type")
    public final String scanDatamatrixType;
    @SerializedName("product_group")
    public final ProductGroupRemote productGroup;

    public CategoryRemote(String id, String name, List<CategoryRemote> children, String scanDatamatrixType, ProductGroupRemote productGroup) {
        this.id = id;
        this.name = name;
        this.children = children;
        this.scanDatamatrixType = scanDatamatrixType;
        this.productGroup = productGroup;
    }

    /**
     * children is printed through List.toString, which calls toString on each child, so printing a
     * root prints its whole subtree.
     */
    @Override
    public String toString() {
        return "CategoryRemote{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", children=" + children +
                ", scanDatamatrixType='" + scanDatamatrixType + '\'' +
                ", productGroup=" + productGroup +
                '}';
    }
}
