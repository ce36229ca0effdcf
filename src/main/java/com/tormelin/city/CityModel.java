/*
 * Holds a city's name and its list of DistrictModel entries as a plain mutable bean. The
 * constructor and setter store the list reference they are given, and toString prints both fields,
 * labelling the list districtList.
 */
package com.tormelin.city;

import java.util.List;

/**
 * 城市实体类
 */
public class CityModel {
	private String name;
	private List<DistrictModel> districts;

	public CityModel() {
		super();
	}

	public List<DistrictModel> getDistricts() {
		return districts;
	}

	public String getName() {
		return name;
	}

	public void setDistricts(List<DistrictModel> districts) {
		this.districts = districts;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "CityModel [name=" + name 
				+ ", districtList=" + districts + "]";
	}

	public CityModel(String name, List<DistrictModel> districts) {
		super();
		this.name = name;
		this.districts = districts;
	}

}
