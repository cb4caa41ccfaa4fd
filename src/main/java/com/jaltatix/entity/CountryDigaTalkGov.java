/*
 * Two-entry country table whose default id is 1 rather than 0; isChina is always false and every
 * named-country getter returns -1.
 */
package com.jaltatix.entity;

public class CountryDigaTalkGov implements Country {
	private final int DigaTalk = 0;
	private final int DigaTalkGov = 1;
	private static CountryDigaTalkGov instance;
	/**
	 * Lazily builds the one shared instance on the first call, then keeps returning it.
	 */
	public static CountryDigaTalkGov getInstance(){
		if(instance == null) {
			instance = new CountryDigaTalkGov();
		}
		return instance;
	}
	
	
	
	@Override
	public int getDefaultCountry() {
		// Returns 1, the second entry, not 0.
		return DigaTalkGov;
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
		return -1;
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
