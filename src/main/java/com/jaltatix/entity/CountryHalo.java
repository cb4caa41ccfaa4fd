/*
 * Country table of 36 ids, from 0 for the default entry up to 35 for Custom. The getters return
 * ids from this list where an entry exists, for example 33 from getThailand and 23 from getMexico.
 * Panama, Vietnam, Myanmar and the Czech Republic are absent and yield -1, and isChina is always
 * false.
 */
package com.jaltatix.entity;

public class CountryHalo implements Country{
	/**
	 * Numbering follows declaration order, so the same country has a different id here than in the
	 * other tables; Salvador is 9 here.
	 */
	private final int HaloPTT = 0;
	private final int America = 1;
	private final int Australia = 2;
	private final int Bangladesh = 3;
	private final int Brazil = 4;
	private final int Canada = 5;
	private final int Chile = 6;
	private final int Congo = 7;
	private final int CostaRica = 8;
	private final int Salvador = 9;
	private final int France = 10;
	private final int Germany = 11;
	private final int Holland = 12;
	private final int HongKong = 13;
	private final int India = 14;
	private final int Indonesia = 15;
	private final int Ireland = 16;
	private final int Israel = 17;
	private final int IvoryCoast = 18;
	private final int Kazakhstan = 19;
	private final int NewZealand = 20;
	private final int Nigeria = 21;
	private final int Malaysia = 22;
	private final int Mexico = 23;
	private final int Philippines = 24;
	private final int Poland = 25;
	private final int Russia = 26;
	private final int Singapore = 27;
	private final int SouthAfrica = 28;
	private final int SouthKorea = 29;
	private final int Spain = 30;
	private final int SriLanka = 31;
	private final int TaiWan = 32;
	private final int Thailand = 33;
	private final int England = 34;
	private final int Custom = 35;
	
	private static CountryHalo instance;
	/**
	 * Lazy single instance, built on the first call and reused afterwards.
	 */
	public static CountryHalo getInstance(){
		if(instance == null) {
			instance = new CountryHalo();
		}
		return instance;
	}
	
	
	@Override
	public int getDefaultCountry() {
		return HaloPTT;
	}

	@Override
	public boolean isChina(int countryId) {
		return false;
	}

	@Override
	public int getSalvador() {
		return Salvador;
	}

	@Override
	public int getCustom() {
		return Custom;
	}

	@Override
	public int getPanama() {
		// Panama is not in this table.
		return -1;
	}

	@Override
	public int getThailand() {
		return Thailand;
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
		return Mexico;
	}

	@Override
	public int getCzechRepublic() {
		return -1;
	}
	
}
