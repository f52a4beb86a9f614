/*
 * Mutable holder for one booking item: an integer agent id plus four string values.
 */
package com.draledor.traveldoor.bean;

public class BookingItemsBean {

	private String deeplink;
	private String segmentIds;
	private String status;
	/**
	 * Text, so nothing here parses it or checks its format.
	 */
	private String price;
	private int agentId;

	/**
	 * The agent id comes first, then status, price, deeplink and segment ids, which differs from
	 * the field order.
	 */
	public BookingItemsBean(int agentId, String status, String price,
			String deeplink, String segmentIds) {
		super();
		this.agentId = agentId;
		this.status = status;
		this.price = price;
		this.deeplink = deeplink;
		this.segmentIds = segmentIds;
	}

	public int getAgentId() {
		return agentId;
	}

	public String getDeeplink() {
		return deeplink;
	}

	public String getPrice() {
		return price;
	}

	public String getSegmentIds() {
		return segmentIds;
	}

	public String getStatus() {
		return status;
	}

	public void setAgentId(int agentId) {
		this.agentId = agentId;
	}

	public void setDeeplink(String deeplink) {
		this.deeplink = deeplink;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * The parameter is named segmentId but replaces the whole segmentIds string.
	 */
	public void setSegmentIds(String segmentId) {
		this.segmentIds = segmentId;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
