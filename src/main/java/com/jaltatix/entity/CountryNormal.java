package com.jaltatix.entity;

import com.jaltatix.common.Config;
import com.jaltatix.util.Log;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Default country list. Its ids shift when only English urls are configured, so stored ids depend
 * on that setting.
 */
public class CountryNormal implements Country{
	private static final String TAG = CountryNormal.class.getSimpleName();
	private static CountryNormal instance;
	public static CountryNormal getInstance(){
		if(instance == null) {
			instance = new CountryNormal();
		}
		return instance;
	}

	/**
	 * These fields are static and non-final on purpose, because the static block below rewrites
	 * them by reflection. Declaring them final would make setInt throw, and the shift would
	 * silently not happen.
	 */
	private static int China_dx = 0;
	private static int China_yd = 1;
	private static int China_lt = 2;
	private static int America = 3;
	private static int Argentina = 4;
	private static int Australia = 5;
	private static int Austria = 6;
	private static int Bahamas = 7;
	private static int Bangladesh = 8;
	private static int Belgium = 9;
	private static int Brazil = 10;
	private static int Cambodia = 11;
	private static int Canada = 12;
	private static int Chile = 13;
	private static int Colombia = 14;
	private static int Congo = 15;
	private static int CostaRica = 16;
	private static int CzechRepublic = 17;
	private static int DominiccanRepublic = 18;
	private static int Salvador = 19;
	private static int Finland = 20;
	private static int France = 21;
	private static int Germany = 22;
	private static int Ghana = 23;
	private static int Guatemale = 24;
	private static int Honduras = 25;
	private static int HongKong = 26;
	private static int Hungary = 27;
	private static int India = 28;
	private static int Indonesia = 29;
	private static int Ireland = 30;
	private static int Israel = 31;
	private static int Italy = 32;
	private static int IvoryCoast = 33;
	private static int Kazakhstan = 34;
	private static int Netherlands = 35;
	private static int NewZealand = 36;
	private static int Nigeria = 37;
	private static int Norway = 38;
	private static int Malaysia = 39;
	private static int Mali = 40;
	private static int Mexico = 41;
	private static int Morocco = 42;
	private static int Myanmar = 43;
	private static int Panama = 44;
	private static int Peru = 45;
	private static int Philippines = 46;
	private static int Poland = 47;
	private static int Portugal = 48;
	private static int Russia = 49;
	private static int Singapore = 50;
	private static int SouthAfrica = 51;
	private static int SouthKorea = 52;
	private static int Spain = 53;
	private static int SriLanka = 54;
	private static int Sweden = 55;
	private static int TaiWan = 56;
	private static int Thailand = 57;
	private static int England = 58;
	private static int Vietnam = 59;
	private static int Custom = 60;


	/**
	 * Runs once at class load, before any getter can return an id. Every id returned later is the
	 * shifted value.
	 */
	static
	{
		// without the three Chinese entries every int id moves down by three
		if(Config.OnlyEnUrls())
		{
			Field[] fields = CountryNormal.class.getDeclaredFields();
			for(int i=0; i<fields.length; i++)
			{
				Log.i(TAG,"field name:"+fields[i].getName());

				// The fields are private, so reflection needs access before getInt and setInt.
				fields[i].setAccessible(true);

				String strClass = fields[i].getGenericType().toString();

				Log.i(TAG,"field type:"+strClass);

				// Only primitive int fields match this type string. TAG and instance are left
				// untouched.
				if(strClass.equals("int"))
				{
					try
					{
						int value = fields[i].getInt(null);

						Log.i(TAG,"field value:"+value);

						// Example: America 3 becomes 0 and Custom 60 becomes 57. The Chinese ids
						// become -3, -2 and -1, so no list position matches isChina.
						fields[i].setInt(null, value-3);
						Log.i(TAG,"field new value:"+fields[i].getInt(null));


					}
					catch (Exception e)
					{
						// A failure is only logged. That field keeps its unshifted value, and the
						// ids stop lining up with the list.
						Log.i(TAG,"Exception:"+e.getMessage());
					}
				}
			}
		}





	}
	
	/**
	 * The tests run in order and the first match wins. The RedPTT and Toooair flags sit between
	 * VersionType tests, so their position decides precedence. Several version types map to the
	 * same country. When nothing matches, the device locale decides.
	 */
	@Override
	public int getDefaultCountry() {
		// Tested before every flag, so version 80 always gets China_yd.
		if(Config.VersionType == 80)
			return China_yd;
		if(Config.IsRedPTTVersion())
			return Salvador;
		else if(Config.VersionType == 157)
			return Mali;
		else if(Config.isToooairVersion())
			return Australia;
		else if(Config.VersionType == 180)
			return SouthAfrica;
		else if(Config.VersionType == 50)
			return Guatemale;
		else if(Config.VersionType == 210)
			return Thailand;
		else if(Config.VersionType == 74)
			return Thailand;
		else if(Config.VersionType == 212)
			return Bahamas;
		else if(Config.VersionType == 216)
			return SouthAfrica;	
		else if(Config.VersionType == 224)
			return Honduras;
		else if(Config.VersionType == 229)
			return Spain;
		else if(Config.VersionType == 230)
			return France;
		else if(Config.VersionType == 179)
			return Sweden;
		else if(Config.VersionType == 241)
			return Canada;
		else if(Config.VersionType == 249)
			return Chile;
		else if(Config.VersionType == 251)
			return Spain;
		else if(Config.VersionType == 247)
			return Brazil;
		else if(Config.VersionType == 256)
			return Finland;
		else if(Config.VersionType == 260)
			return Hungary;
		else if(Config.VersionType == 267)
			return CostaRica;
		else if(Config.VersionType == 271)
			return England;
		else if(Config.VersionType == 277)
			return Australia;
		else if(Config.VersionType == 232)
			return Spain;
		else if(Config.VersionType == 281)
			return Canada;
		else if(Config.VersionType == 26)
			return SriLanka;
		else if(Config.VersionType == 286)
			return Ghana;
		else if(Config.VersionType == 287)
			return Austria;
		else if(Config.VersionType == 107)
			return Bahamas;
		else if(Config.VersionType == 115)
			return Mexico;
		else if(Config.VersionType == 301)
			return Peru;
		else if(Config.VersionType == 306)
			return Chile;
		else if(Config.VersionType == 313)
			return Norway;
		else if(Config.VersionType == 314)
			return Portugal;
		else if(Config.VersionType == 315)
			return Italy;
		else if(Config.VersionType == 299)
			return Philippines;
		else if(Config.VersionType == 320)
			return Canada;
		else if(Config.VersionType == 327)
			return England;
		else if(Config.VersionType == 331)
			return Canada;
		else if(Config.VersionType == 332 || Config.ChildVersionType == 332)
			return NewZealand;
		else if(Config.VersionType == 336)
			return Chile;
		else if(Config.VersionType == 345)
			return Chile;
		else if(Config.VersionType == 344 || Config.ChildVersionType == 344)
			return DominiccanRepublic;	
		else if(Config.VersionType == 346)
			return Morocco;	
		else if(Config.VersionType == 347)
			return Mexico;	
		else if(Config.VersionType == 358)
			return Thailand;
		else if(Config.VersionType == 369)
			return Philippines;	
		else if(Config.VersionType == 116)
			return Argentina;
		else if(Config.VersionType == 20 || Config.ChildVersionType == 20)
			return Mexico;
		else if(Config.VersionType == 376)
			return Italy;
		else if(Config.VersionType == 377)
			return Argentina;
		else if(Config.VersionType == 382)
			return Malaysia;
		else if(Config.VersionType == 384)
			return Mexico;
		else if(Config.VersionType == 67)
			return HongKong;
		else if(Config.VersionType == 99)
			return Belgium;
		else if(Config.VersionType == 386)
			return Colombia;
		else if(Config.VersionType == 392)
			return Sweden;
		else if(Config.VersionType == 393)
			return Mali;
		else if(Config.VersionType == 395)
			return SouthAfrica;
		else if(Config.VersionType == 399)
			return IvoryCoast;
		else if(Config.VersionType == 197)
			return Chile;
		else if((Config.VersionType == 389) || (Config.VersionType == 388))
			return Poland;
		else if(Config.VersionType == 407)
			return Mexico;
		else if(Config.VersionType == 408)
			return Malaysia;
		else if(Config.VersionType == 412)
			return Russia;
		else if(Config.VersionType == 416)
			return Mexico;
		else if(Config.VersionType == 419)
			return Thailand;
		else if(Config.VersionType == 422)
			return CostaRica;
		else if(Config.VersionType == 424)
			return Philippines;
		else if(Config.VersionType == 427)
			return CzechRepublic;
		else if(Config.VersionType == 433)
			return Mexico;
		else if(Config.VersionType == 434)
			return France;
		else if(Config.VersionType == 435)
			return Honduras;
		
		// Reached only when no version rule matched. Locale.getCountry() may return an empty
		// string, which falls through to America like any unlisted code.
		String country = Locale.getDefault().getCountry();
		Log.i(TAG, "country:"+country);
		if(country.equals("CN"))
			if(Config.VersionType == 84)
				return China_yd;
			else 
				return China_dx;
		else if(country.equals("HK"))
			return HongKong;
		else if(country.equals("TW"))
			return TaiWan;
		else
			return America;
	}

	@Override
	public boolean isChina(int countryId) {
		// Three Chinese entries. After the English-only shift they are negative, matching no list
		// position.
		return countryId == China_dx || countryId == China_lt || countryId == China_yd;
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
		return CzechRepublic;
	}
}
