/*
 * One invoice header and its id; it is Serializable with a fixed version id, so it can travel in
 * intent extras.
 */
package com.draberex.freefi.bean;

import java.io.Serializable;

/**
 * Serializable invoice header. ischecked is a local selection flag, not sent by the server.
 */
public class InvoiceBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String invoiceid;
	private String invoiceheader;
	/**
	 * Defaults to false and changes only through setIschecked.
	 */
	private boolean ischecked;

	public String getInvoiceid() {
		return invoiceid;
	}

	public void setInvoiceid(String invoiceid) {
		this.invoiceid = invoiceid;
	}

	public String getInvoiceheader() {
		return invoiceheader;
	}

	public void setInvoiceheader(String invoiceheader) {
		this.invoiceheader = invoiceheader;
	}

	public boolean isIschecked() {
		return ischecked;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
}
