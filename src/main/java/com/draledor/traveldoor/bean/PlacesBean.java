package com.draledor.traveldoor.bean;

/**
 * Holder for one place of a flight search answer (airport, city or country). Segments name their
 * stations by the place id.
 */
public class PlacesBean {

	private int _id;
	private int parent_id;
	private String code;
	private String type;
	private String name;

	public PlacesBean(int _id, int parent_id, String code, String type, String name) {
		this._id = _id;
		this.parent_id = parent_id;
		this.code = code;
		this.type = type;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int get_id() {
		return _id;
	}
}
