/*
 * Gson envelope for a fiscal document reply with three parts: a protocol number, the reportx
 * Document carrying result, message and data, and a version string. A missing protocol key reads
 * as 0, and a missing document or version reads as null. getDocument() may therefore return null,
 * so check it before reading its result.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.model.fDoc;

import com.google.gson.annotations.SerializedName;

import ru.zalnera.cashregister.commons.kkt.mercury.model.reportx.Document;

/**
 * Reply to a fiscal document request (shift open/close, cheque, reprint); same envelope as
 * ResponseReportX.
 */
public class FiscaDocument {

	@SerializedName("protocol")
	private int protocol;

	/**
	 * Typed as the reportx Document, so its result, message and data are read the same way as in
	 * an X report reply.
	 */
	@SerializedName("document")
	private Document document;

	@SerializedName("version")
	private String version;

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public int getProtocol() {
		return protocol;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	@Override
	public String toString() {
		return "FiscaDocument{" +
			"protocol = '" + protocol + '\'' +
			",document = '" + document + '\'' +
			",version = '" + version + '\'' +
			"}";
	}
}
