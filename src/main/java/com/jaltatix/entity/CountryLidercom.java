/*
 * Four-entry country table: the default at 0, two country ids, and Custom at 3. Only the default
 * and Custom are reachable through the interface; every other named-country getter returns -1 and
 * isChina is always false.
 */
package com.jaltatix.entity;

public class CountryLidercom implements Country {
	private final int Lidercom = 0;
	private final int America = 1;
	private final int Germany = 2;
	private final int Custom = 3;
	
	private static CountryLidercom instance;
	/**
	 * Builds the shared instance on the first call and returns it thereafter.
	 */
	public static CountryLidercom getInstance(){
		if(instance == null) {
			instance = new CountryLidercom();
		}
		return instance;
	}
	
	@Override
	public int getDefaultCountry() {
		return Lidercom;
	}
	
	@Override
	public boolean isChina(int countryId) {
		return false;
	}
	
	@Override
	public int getSalvador() {
		return -1;
	}
	@Override
	public int getCustom() {
		return Custom;
	}
	@Override
	public int getPanama() {
		return -1;
	}

	@Override
	public int getThailand() {
		return -1;
	}

	@Override
	public int getVietnam() {
		return -1;
	}

	@Override
	public int getMyanmar() {
		return -1;
	}

	@Override
	public int getMexico() {
		return -1;
	}

	@Override
	public int getCzechRepublic() {
		return -1;
	}

}
