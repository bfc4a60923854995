package com.zalralin.justmapme.billing.util;

/**
 * Holds the billing public key pieces and the SKU ids of the in-app products.
 */
public class InappItems {
	
	private static final String PART1 ="YOUR_BASE64_PUBLIC_KEY_PART1";
	private static final String PART2 ="YOUR_BASE64_PUBLIC_KEY_PART2";
	private static final String PART3 ="YOUR_BASE64_PUBLIC_KEY_PART3";
	private static final String PART4 ="YOUR_BASE64_PUBLIC_KEY_PART4";
	private static final String PART5 ="YOUR_BASE64_PUBLIC_KEY_PART5";
	
	/**
	 * Joins PART1 to PART5 in this fixed order. Reordering or editing any part changes the
	 * resulting key, and the key must stay one unbroken Base64 string.
	 */
	static public String comnputeBase64EncodedPublicKey(){
		final StringBuilder sb = new StringBuilder(PART1);
		sb.append(PART2);
		sb.append(PART3);
		sb.append(PART4);
		sb.append(PART5);
		return sb.toString();
	}
	
	

	 
	// SKU for our product: the Remove_Ads
	public static final String SKU_REMOVE_ADS_UNLIMITED_HANGOUTS_0_99 = "remove_ads_unlimited_hangouts_0.99";
	// SKU for our product: the Remove_Ads
	public static final String SKU_REMOVE_ADS_UNLIMITED_HANGOUTS_1_99 = "remove_ads_unlimited_hangouts_1.99";
	// SKU for our product: the Remove_Ads
	public static final String SKU_REMOVE_ADS_UNLIMITED_HANGOUTS_2_99 = "remove_ads_unlimited_hangouts_2.99";
	// SKU for our product: the Remove_Ads
	public static final String SKU_REMOVE_ADS_UNLIMITED_HANGOUTS_4_99 = "remove_ads_unlimited_hangouts_4.99";
	// SKU for our product: the Remove_Ads
	public static final String SKU_REMOVE_ADS_UNLIMITED_HANGOUTS_7_99 = "remove_ads_unlimited_hangouts_7.99";
	// SKU for our product: the Remove_Ads
	public static final String SKU_REMOVE_ADS_UNLIMITED_HANGOUTS_9_99 = "remove_ads_unlimited_hangouts_9.99";

}
