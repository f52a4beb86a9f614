package com.draledor.traveldoor.objectlistoverviewdata;

/**
 * One collapsible overview row: header text, body text and whether the body is shown.
 */
public class OverviewDataObject {

	private String	header, bodyData;
	private boolean	showLogic;

	public OverviewDataObject() {
	}

	public OverviewDataObject(String header, String body) {
		this.header = header;
		this.bodyData = body;
		// Rows built with text start expanded. The no-arg constructor leaves showLogic false, so
		// those rows start collapsed.
		showLogic = true;
	}

	/**
	 * @return the bodyData
	 */
	public String getBodyData() {
		return bodyData;
	}

	/**
	 * @return the header
	 */
	public String getHeader() {
		return header;
	}

	/**
	 * @return the showLogic
	 */
	public boolean isShowLogic() {
		return showLogic;
	}

	/**
	 * @param bodyData
	 *            the bodyData to set
	 */
	public void setBodyData(String bodyData) {
		this.bodyData = bodyData;
	}

	/**
	 * @param header
	 *            the header to set
	 */
	public void setHeader(String header) {
		this.header = header;
	}

	/**
	 * @param showLogic
	 *            the showLogic to set
	 */
	public void setShowLogic(boolean showLogic) {
		this.showLogic = showLogic;
	}
}
