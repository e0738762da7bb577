/*
 * Enum singleton that sets the global debug flag read by Logger.
 */
package com.telbevan.telbevan.probe2;

import com.telbevan.telbevan.common.Constants;

public enum DebugSwitch {

	mInstance;

	public final void setDebug(boolean enable) {
		Constants.DEBUG_ENABLED = enable;
	}
}
