package com.talreria.core;

import android.app.Activity;

/**
 * Target of the briefcase's test entry (addTestBriefcaseMenuItem), which nothing adds.
 */
public class TestActivity extends Activity {
}
