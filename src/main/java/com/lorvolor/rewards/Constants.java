package com.lorvolor.rewards;

/**
 * Values shared between the screens: the server address, the logged-in member, the header
 * copies, the forms' saved fields and the retry flags of the no-network and server-busy screens.
 */
public class Constants {

	// Every server call appends its endpoint name to this address.
	public static String url = "https://rewards-api.example/coupon-management/control/";

	// Logged-in member and the header values HomePage loaded last
	public static String loy_id = "", pass = "", customer_pin = "";
	/**
	 * These statics live only as long as the process. A screen recreated in a new process sees
	 * these empty defaults again.
	 */
	public static String member = "", balance = "", name = "";

	// Change PIN (Reward_ChangePin)
	public static String RewardMeber = "", LastName = "", ZipCode = "";

	// Join: Register_One, Register_Two, Register_Three
	public static String first_Name = "", last_Name = "", email = "", confirm_email = "";
	public static String address_one = "", address_two = "", city = "", zipcodee = "";
	/**
	 * Join step state, written and read as a plain int that starts at 0.
	 */
	public static int statee = 0;
	public static boolean checkonee = false, checktwoo = false, checkthree = false;

	// Missing credit claims
	public static String miss_1_str = "", miss_2_str = "", miss_3_str = "", miss_4_str = "", miss_5_str = "";
	/**
	 * Missing_Credit_Two writes both miss_2_str and cons_miss_2_str, and refills its field from
	 * the cons_ copy.
	 */
	public static String cons_miss_2_str = "", cons_miss_4_str = "", ScanAmount = "";
	/**
	 * Missing_Onl_1 saves these on every submit and clears all three only after an S800 reply.
	 */
	public static String miss_onl_1_str = "", miss_onl_2_str = "", miss_onl_3_str = "";

	// Screen state and retry flags
	public static boolean home_flag = false, register = false, register_three = false, reward = false;
	public static boolean login_retry = false, claim_retry = false, pin_retry = false, flag_store = false, store_flag = false;
	public static boolean net_flag = false, forgot_net_flag = false, new_flag = false, forgot_new_flag = false;
	public static boolean reg_flag = false, regnet_flag = false;
}
