package com.talreria.core;

/**
 * The entry screen for platforms before Android 3.2; it shows an entry as
 * EntryViewFragmentActivity does.
 */
public class EntryViewActivity extends EntryViewFragmentActivity {
}
