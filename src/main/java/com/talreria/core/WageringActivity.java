package com.talreria.core;

/**
 * Shows the wagering page at an entry's external reference (SSIDRequired,
 * MobileWageringFreePlay).
 */
public class WageringActivity extends MobileWageringActivity {

	public static String EXTERNAL_REFERENCE = MobileWageringActivity.EXTERNAL_REFERENCE;
}
