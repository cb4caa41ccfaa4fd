/*
 * Ten-entry country table numbered 0 to 9. Its default id is 4, and its last entry, China_dx at 9,
 * is the one id isChina accepts. Every other named-country getter returns -1, Custom included.
 */
package com.jaltatix.entity;

public class CountryQpatch implements Country{
	private final int America = 0;
	private final int Brazil = 1;
	private final int Germany = 2;
	private final int HongKong = 3;
	private final int QPatchAU = 4;
	private final int QPatchNZ = 5;
	private final int Singapore = 6;
	private final int SouthAfrica = 7;
	private final int England = 8;
	private final int China_dx = 9;
	
	private static CountryQpatch instance;
	/**
	 * Created on the first call; the same object is returned afterwards.
	 */
	public static CountryQpatch getInstance(){
		if(instance == null) {
			instance = new CountryQpatch();
		}
		return instance;
	}
	
	@Override
	public int getDefaultCountry() {
		return QPatchAU;
	}

	@Override
	public boolean isChina(int countryId) {
		// Example: isChina(9) is true, while isChina(0), the America id here, is false.
		if(countryId == China_dx)
			return true;
		else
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
