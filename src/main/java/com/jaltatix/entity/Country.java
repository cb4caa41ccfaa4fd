/*
 * Country-id table contract: a few named ids, a default id and a China test.
 */
package com.jaltatix.entity;

public interface Country {
	int getSalvador();
	int getCustom();
	int getDefaultCountry();
	int getThailand();
	int getVietnam();
	boolean isChina(int countryId);
	int getMyanmar();
	int getPanama();
	int getMexico();
	int getCzechRepublic();
}
