package org.lornemex.violintuner;

/**
 * App-wide settings and state, shared as public static members.
 */
public class Globalvar {
	public static boolean DEBUG = true;
	public static String ver = "1.0";
	public static String machine_id = "";

	// The remote config that SplashActivity asks at launch; the start command may point it elsewhere.
	public static String config_url = "https://config.tunerapp.example/i/config.json";

	// In-app billing: the ad removal product and what the launch's check found.
	public static String in_app_remove_ad = "remove_ad";
	public static boolean purchased_removal_ad = false;
	public static boolean checked_payment = false;
	// No real key: the billing stand-in takes it and ignores it.
	public static String base64EncodedPublicKey = "PLACEHOLDER_PUBLIC_KEY";

	// The launch number that shows the purchase prompt.
	public static final int PROMPT_TO_PURCHASE_THRESHOLD = 5;

	public static String AppPromotionURL = "https://www.tunerapp.example/promotion";
}
