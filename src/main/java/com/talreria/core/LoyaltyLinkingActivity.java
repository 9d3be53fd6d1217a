package com.talreria.core;

/**
 * Shows the loyalty linking page at an entry's external reference.
 */
public class LoyaltyLinkingActivity extends MobileWageringActivity {

	public static String EXTERNAL_REFERENCE = MobileWageringActivity.EXTERNAL_REFERENCE;
}
