/*
 * Mutable carrier of a payment outcome: an amount, paid and free-delivery flags, an order XML
 * string, delivery text, an order id, and the isKiev and isUseCard flags. It has no logic of its
 * own, and each boolean starts false.
 */
package ua.renlalix.beershop.models;

public class PayResult {

	/**
	 * Boxed Double, so it is null until setAmt runs; unboxing it before then throws
	 * NullPointerException.
	 */
	private Double amt;

	private boolean isPaid;

	private boolean isFreeDelivery;

	private String xmlOrder;

	/**
	 * Starts as an empty string, so it reads as "" rather than null unless null is set explicitly.
	 */
	private String deliveryDetails = "";

	private String orderId;

	private boolean isKiev;

	private boolean isUseCard;

	public Double getAmt() {
		return amt;
	}

	public void setAmt(Double amt) {
		this.amt = amt;
	}

	public boolean isPaid() {
		return isPaid;
	}

	public void setPaid(boolean paid) {
		isPaid = paid;
	}

	public boolean isFreeDelivery() {
		return isFreeDelivery;
	}

	public void setFreeDelivery(boolean freeDelivery) {
		isFreeDelivery = freeDelivery;
	}

	public String getXmlOrder() {
		return xmlOrder;
	}

	public void setXmlOrder(String xmlOrder) {
		this.xmlOrder = xmlOrder;
	}

	public String getDeliveryDetails() {
		return deliveryDetails;
	}

	public void setDeliveryDetails(String deliveryDetails) {
		this.deliveryDetails = deliveryDetails;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setIsKiev(boolean isKiev) {
		this.isKiev = isKiev;
	}

	public boolean isKiev() {
		return isKiev;
	}

	public void setIsUseCard(boolean useCard) {
		isUseCard = useCard;
	}

	public boolean isUseCard() {
		return isUseCard;
	}
}
