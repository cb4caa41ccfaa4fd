/*
 * Main country table: 61 ids, from three China entries at 0 to 2 through Custom at 60, plus a
 * default-country choice and a China test over those three entries. When Config.OnlyEnUrls() is
 * true at class load, a static block subtracts three from every int id, so all getters and isChina
 * use the shifted numbers from then on. getDefaultCountry checks Config's version values in a
 * fixed order and returns a hard-coded country for the first match, and uses the default locale's
 * country code only when none matches. The ids are static, so instances hold no state of their
 * own.
 */
package com.jaltatix.entity;

import com.jaltatix.common.Config;
import com.jaltatix.util.Log;

import java.lang.reflect.Field;
import java.util.Locale;

public class CountryNormal implements Country{
	/**
	 * Being a String, this tag is skipped by the shifting loop below.
	 */
	private static final String TAG = CountryNormal.class.getSimpleName();
	private static CountryNormal instance;
	/**
	 * Loading the class for this call runs the static block first, so any shift is already applied
	 * before a getter is used.
	 */
	public static CountryNormal getInstance(){
		if(instance == null) {
			instance = new CountryNormal();
		}
		return instance;
	}

	/**
	 * The ids are static and not final so the static block can overwrite them through reflection,
	 * since setInt on a final field would throw. Values follow declaration order, 0 to 60, and
	 * every method returns whatever value is current.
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
	 * Runs once at class initialization, after the field initializers above, because Java runs
	 * static initializers in textual order; placed above the fields, their initializers would undo
	 * the shift.
	 */
	static
	{
		// without the three Chinese entries every int id moves down by three
		if(Config.OnlyEnUrls())
		{
			// getDeclaredFields returns every field declared here, including TAG and instance, so
			// the type check below is what limits the change to the ids.
			Field[] fields = CountryNormal.class.getDeclaredFields();
			for(int i=0; i<fields.length; i++)
			{
				Log.i(TAG,"field name:"+fields[i].getName());

				// The ids are private, so the access check must be lifted before getInt and
				// setInt.
				fields[i].setAccessible(true);

				// A primitive field's generic type prints as "int"; TAG and instance print as
				// class names and so never match.
				String strClass = fields[i].getGenericType().toString();

				Log.i(TAG,"field type:"+strClass);

				if(strClass.equals("int"))
				{
					try
					{
						int value = fields[i].getInt(null);

						Log.i(TAG,"field value:"+value);

						// Worked example: Thailand 57 becomes 54, America 3 becomes 0, Custom 60
						// becomes 57, and China_dx 0 becomes -3.
						fields[i].setInt(null, value-3);
						Log.i(TAG,"field new value:"+fields[i].getInt(null));


					}
					catch (Exception e)
					{
						// A failure on one field is logged and the loop moves on, leaving that
						// field at its original value.
						Log.i(TAG,"Exception:"+e.getMessage());
					}
				}
			}
		}





	}
	
	/**
	 * Branches are tested top to bottom and the first match wins, so where two conditions could
	 * both hold, the earlier line decides; several branches also accept a Config.ChildVersionType
	 * value as an alternative.
	 */
	@Override
	public int getDefaultCountry() {
		// This test stands apart from the chain below and runs first, so it overrides every other
		// version test.
		if(Config.VersionType == Config.VERSION_lg)
			return China_yd;
		// Some branches compare against plain numbers rather than named constants, matched exactly
		// as written. Example: a VersionType equal to Config.VERSION_ytt and to no earlier
		// constant returns Thailand, 57, or 54 after the shift.
		if(Config.IsRedPTTVersion())
			return Salvador;
		else if(Config.VersionType == Config.VERSION_ecotalk)
			return Mali;
		else if(Config.isToooairVersion())
			return Australia;
		else if(Config.VersionType == Config.VERSION_track)
			return SouthAfrica;
		else if(Config.VersionType == Config.VERSION_Crelosa)
			return Guatemale;
		else if(Config.VersionType == Config.VERSION_TRIOMASS)
			return Thailand;
		else if(Config.VersionType == Config.VERSION_ytt)
			return Thailand;
		else if(Config.VersionType == Config.VERSION_SunCom)
			return Bahamas;
		else if(Config.VersionType == Config.VERSION_siyabusa_mobile)
			return SouthAfrica;	
		else if(Config.VersionType == Config.VERSION_MobileNet54)
			return Honduras;
		else if(Config.VersionType == Config.VERSION_Corrservic)
			return Spain;
		else if(Config.VersionType == Config.VERSION_TRANSTONE)
			return France;
		else if(Config.VersionType == Config.VERSION_izafe)
			return Sweden;
		else if(Config.VersionType == Config.VERSION_VoIPRadio)
			return Canada;
		else if(Config.VersionType == Config.VERSION_4PTT)
			return Chile;
		else if(Config.VersionType == Config.VERSION_FUXICOM)
			return Spain;
		else if(Config.VersionType == Config.VERSION_alcon)
			return Brazil;
		else if(Config.VersionType == Config.VERSION_Roxtone)
			return Finland;
		else if(Config.VersionType == Config.VERSION_Pannon)
			return Hungary;
		else if(Config.VersionType == 267)
			return CostaRica;
		else if(Config.VersionType == Config.VERSION_VeritechConnect)
			return England;
		else if(Config.VersionType == 277)
			return Australia;
		else if(Config.VersionType == Config.VERSION_ORION)
			return Spain;
		else if(Config.VersionType == Config.VERSION_Vocalis)
			return Canada;
		else if(Config.VersionType == 26)
			return SriLanka;
		else if(Config.VersionType == Config.VERSION_Africa)
			return Ghana;
		else if(Config.VersionType == Config.VERSION_SIWA)
			return Austria;
		else if(Config.VersionType == Config.VERSION_skypoint)
			return Bahamas;
		else if(Config.VersionType == Config.VERSION_lau)
			return Mexico;
		else if(Config.VersionType == Config.VERSION_ROLTE)
			return Peru;
		else if(Config.VersionType == Config.VERSION_GZ)
			return Chile;
		else if(Config.VersionType == Config.VERSION_TeamTalk)
			return Norway;
		else if(Config.VersionType == Config.VERSION_Lidercom)
			return Portugal;
		else if(Config.VersionType == Config.VERSION_WLPcom)
			return Italy;
		else if(Config.VersionType == Config.VERSION_SKY)
			return Philippines;
		else if(Config.VersionType == Config.VERSION_MMRPTT)
			return Canada;
		else if(Config.VersionType == Config.VERSION_365PTT)
			return England;
		else if(Config.VersionType == Config.VERSION_FreewayPTT)
			return Canada;
		else if(Config.VersionType == Config.VERSION_GoPTT || Config.ChildVersionType == 332)
			return NewZealand;
		else if(Config.VersionType == Config.VERSION_VOXER)
			return Chile;
		else if(Config.VersionType == Config.VERSION_GaBr132)
			return Chile;
		else if(Config.VersionType == Config.VERSION_Serial || Config.ChildVersionType == 344)
			return DominiccanRepublic;	
		else if(Config.VersionType == Config.VERSION_Team_Talk)
			return Morocco;	
		else if(Config.VersionType == Config.VERSION_GlobalMX)
			return Mexico;	
		else if(Config.VersionType == Config.VERSION_VTLTE)
			return Thailand;
		else if(Config.VersionType == Config.VERSION_NHDISPATCH)
			return Philippines;	
		else if(Config.VersionType == Config.VERSION_nion)
			return Argentina;
		else if(Config.VersionType == Config.VERSION_RadioTrunk || Config.ChildVersionType == 20)
			return Mexico;
		else if(Config.VersionType == 376)
			return Italy;
		else if(Config.VersionType == 377)
			return Argentina;
		else if(Config.VersionType == Config.VERSION_PKSNPP)
			return Malaysia;
		else if(Config.VersionType == Config.VERSION_AnzusTechPTT)
			return Mexico;
		else if(Config.VersionType == Config.VERSION_409)
			return HongKong;
		else if(Config.VersionType == Config.VERSION_Syco)
			return Belgium;
		else if(Config.VersionType == Config.VERSION_SmarTalk)
			return Colombia;
		else if(Config.VersionType == Config.VERSION_AddSecure)
			return Sweden;
		else if(Config.VersionType == Config.VERSION_EagleEye)
			return Mali;
		else if(Config.VersionType == Config.VERSION_GTalk)
			return SouthAfrica;
		else if(Config.VersionType == Config.VERSION_SORAYA)
			return IvoryCoast;
		else if(Config.VersionType == Config.VERSION_bagscom)
			return Chile;
		else if((Config.VersionType == Config.VERSION_VIPER) || (Config.VersionType == Config.VERSION_Abell_VIPER))
			return Poland;
		else if(Config.VersionType == Config.VERSION_DTRRADIO)
			return Mexico;
		else if(Config.VersionType == Config.VERSION_LSmart)
			return Malaysia;
		else if(Config.VersionType == Config.VERSION_ARN)
			return Russia;
		else if(Config.VersionType == Config.VERSION_CryptoPTT)
			return Mexico;
		else if(Config.VersionType == Config.VERSION_AIS)
			return Thailand;
		else if(Config.VersionType == Config.VERSION_BuluPTT)
			return CostaRica;
		else if(Config.VersionType == Config.VERSION_VersaNet)
			return Philippines;
		else if(Config.VersionType == Config.VERSION_DComPTT)
			return CzechRepublic;
		else if(Config.VersionType == Config.VERSION_GotrackPTT)
			return Mexico;
		else if(Config.VersionType == Config.VERSION_Telesur)
			return France;
		else if(Config.VersionType == Config.VERSION_Teling)
			return Honduras;
		
		// Reached only when no version test matched; the country code of the JVM's default locale
		// chooses among the China, Hong Kong and Taiwan entries.
		String country = Locale.getDefault().getCountry();
		Log.i(TAG, "country:"+country);
		// For "CN" the version decides again: one version constant picks China_yd and any other
		// picks China_dx. Every code other than CN, HK or TW falls back to America, which is 3, or
		// 0 after the shift.
		if(country.equals("CN"))
			if(Config.VersionType == Config.VERSION_nanfeng)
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

	/**
	 * Compares against the current values of the three China ids, so after the shift the ids
	 * tested are -3, -2 and -1.
	 */
	@Override
	public boolean isChina(int countryId) {
		return countryId == China_dx || countryId == China_lt || countryId == China_yd;
	}

	/**
	 * Each getter below returns the live static id, shifted or not; Salvador is 19, or 16 when the
	 * shift ran.
	 */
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
		// This is the only table in this package with a Czech Republic entry: 17 here, or 14 after
		// the shift.
		return CzechRepublic;
	}
}
