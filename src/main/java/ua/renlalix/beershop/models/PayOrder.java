/*
 * Mutable payment-status record that can render itself as a small XML document.
 */
package ua.renlalix.beershop.models;

public class PayOrder {
	private String id_order;
	private String amt;
	private String status;

	public String getId_order() {
		return id_order;
	}

	public void setId_order(String id_order) {
		this.id_order = id_order;
	}

	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Only id_order and status are written, and amt is left out. Values are inserted without
	 * escaping, and null prints as "null". For example, id "17" and status "1" give
	 * "<root><id_order>17</id_order><ispay>1</ispay></root>".
	 */
	public String getXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<root>");
		sb.append("<id_order>").append(id_order).append("</id_order>");
		sb.append("<ispay>").append(status).append("</ispay>");
		sb.append("</root>");
		return sb.toString();
	}
}
