/*
 * Holds one district's name and zipcode as two mutable strings. They are set either through the
 * no-argument constructor plus setters or through the two-argument constructor, and toString
 * prints both.
 */
package com.tormelin.city;

/**
 * 地区实体类
 */
public class DistrictModel {
	private String name;
	private String zipcode;

	public DistrictModel() {
		super();
	}

	public String getName() {
		return name;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	@Override
	public String toString() {
		return "DistrictModel [name=" + name + ", zipcode=" + zipcode + "]";
	}

	public DistrictModel(String name, String zipcode) {
		super();
		this.name = name;
		this.zipcode = zipcode;
	}

}
