/*
 * Holds eight private country ids numbered 0 to 7. Through the Country interface it exposes only
 * the default id 0, answers false to isChina, and returns -1 for every other named country.
 */
package com.jaltatix.entity;

public class CountryDiga implements Country{
	private final int DigaTalk = 0;
	private final int America = 1;
	private final int Australia = 2;
	private final int Brazil = 3;
	private final int Germany = 4;
	private final int SouthKorea = 5;
	private final int Singapore = 6;
	private final int England = 7;
	
	private static CountryDiga instance;
	/**
	 * Creates the single instance on the first call and returns that same object on later calls.
	 */
	public static CountryDiga getInstance(){
		if(instance == null) {
			instance = new CountryDiga();
		}
		return instance;
	}
	
	@Override
	public int getDefaultCountry() {
		return DigaTalk;
	}

	@Override
	public boolean isChina(int countryId) {
		return false;
	}

	@Override
	public int getSalvador() {
		// -1 is the value this table gives for every country it does not list.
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
