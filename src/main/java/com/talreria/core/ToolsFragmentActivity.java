package com.talreria.core;

import com.talreria.core.model.ApplicationConfiguration;

/**
 * Shows the briefcase item named by the "toolsActionParam" extra.
 */
public class ToolsFragmentActivity extends SherlockBaseAppActivity {

	@Override
	public void initUI(ApplicationConfiguration applicationConfiguration) {
	}
}
