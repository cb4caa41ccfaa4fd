/*
 * Country table with 47 ids in declaration order, from 0 for the default entry through 46 for
 * Custom. The Country getters return the matching id from this list, so getMexico yields 31 and
 * getCustom yields 46. The Czech Republic has no entry and yields -1. No id here counts as China,
 * so isChina is always false.
 */
package com.jaltatix.entity;

public class CountryEcar implements Country{
	/**
	 * Ids are fixed positions, so inserting an entry shifts every id after it and changes the
	 * values the getters return.
	 */
	private final int Ecar = 0;
	private final int America = 1;
	private final int Argentina = 2;
	private final int Australia = 3;
	private final int Bahamas = 4;
	private final int Bangladesh = 5;
	private final int Belgium = 6;
	private final int Brazil = 7;
	private final int Cambodia = 8;
	private final int Canada = 9;
	private final int Chile = 10;
	private final int Colombia = 11;
	private final int Congo = 12;
	private final int CostaRica = 13;
	private final int Salvador = 14;
	private final int France = 15;
	private final int Germany = 16;
	private final int Guatemale = 17;
	private final int Honduras = 18;
	private final int HongKong = 19;
	private final int India = 20;
	private final int Indonesia = 21;
	private final int Ireland = 22;
	private final int Israel = 23;
	private final int Italy = 24;
	private final int IvoryCoast = 25;
	private final int Kazakhstan = 26;
	private final int Netherlands = 27;
	private final int NewZealand = 28;
	private final int Nigeria = 29;
	private final int Malaysia = 30;
	private final int Mexico = 31;
	private final int Myanmar = 32;
	private final int Philippines = 33;
	private final int Poland = 34;
	private final int Russia = 35;
	private final int Singapore = 36;
	private final int Panama = 37;
	private final int SouthAfrica = 38;
	private final int SouthKorea = 39;
	private final int Spain = 40;
	private final int SriLanka = 41;
	private final int TaiWan = 42;
	private final int Thailand = 43;
	private final int England = 44;
	private final int Vietnam = 45;
	private final int Custom = 46;
	
	private static CountryEcar instance;
	/**
	 * Creates the single instance lazily on the first call and returns it on every later call.
	 */
	public static CountryEcar getInstance(){
		if(instance == null) {
			instance = new CountryEcar();
		}
		return instance;
	}
	
	@Override
	public int getDefaultCountry() {
		return Ecar;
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
		return Panama;
	}

	@Override
	public int getThailand() {
		return Thailand;
	}

	@Override
	public int getVietnam() {
		return Vietnam;
	}

	@Override
	public int getMyanmar() {
		return Myanmar;
	}

	@Override
	public int getMexico() {
		return Mexico;
	}

	@Override
	public int getCzechRepublic() {
		// No Czech Republic entry exists in this table, so -1 is returned.
		return -1;
	}


	
}
