package com.draledor.traveldoor.bean;

/**
 * Holder for one car-hire website of a search answer, keyed by its website id.
 */
public class CarAgentBean {

	private String id;
	private String name;
	private String image_url;

	public CarAgentBean(String id, String name, String image_url) {
		this.id = id;
		this.name = name;
		this.image_url = image_url;
	}

	public String getImageUrl() {
		return image_url;
	}
}
