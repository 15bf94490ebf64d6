/*
 * Gson target for a reply document's data: an int document number, a name, the register's result
 * text and a list of fiscal property items. The list is stored and returned as the same reference,
 * so changes made through getFiscprops() show up in this object.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.model.reportx;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.zalnera.cashregister.commons.kkt.mercury.model.fDoc.FiscpropsItem;

/**
 * Data of a reply document: its number and name, the result text and the fiscal properties tree.
 */
public class Data {

	/**
	 * An absent key leaves 0, which cannot be told apart from a document numbered 0.
	 */
	@SerializedName("docNumber")
	private int docNumber;

	@SerializedName("name")
	private String name;

	@SerializedName("resultDescription")
	private String resultDescription;

	/**
	 * Null, not an empty list, when the reply has no fiscprops key.
	 */
	@SerializedName("fiscprops")
	private List<FiscpropsItem> fiscprops;

	public void setDocNumber(int docNumber) {
		this.docNumber = docNumber;
	}

	public int getDocNumber() {
		return docNumber;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setResultDescription(String resultDescription) {
		this.resultDescription = resultDescription;
	}

	public String getResultDescription() {
		return resultDescription;
	}

	public void setFiscprops(List<FiscpropsItem> fiscprops) {
		this.fiscprops = fiscprops;
	}

	public List<FiscpropsItem> getFiscprops() {
		return fiscprops;
	}

	@Override
	public String toString() {
		// Prints the whole list through its toString, so a large property tree makes a long line.
		return "Data{" +
			"docNumber = '" + docNumber + '\'' +
			",name = '" + name + '\'' +
			",resultDescription = '" + resultDescription + '\'' +
			",fiscprops = '" + fiscprops + '\'' +
			"}";
	}
}
