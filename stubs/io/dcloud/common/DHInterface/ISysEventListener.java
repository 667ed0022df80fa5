/*
 * Stand-in for the HTML5 runtime's ISysEventListener (io.dcloud, not served here). For
 * onActivityResult, args is {requestCode, resultCode, data}.
 */
package io.dcloud.common.DHInterface;

public interface ISysEventListener {
	/**
	 * Lacks the runtime's other events, such as onResume.
	 */
	enum SysEventType {
		onActivityResult
	}

	boolean onExecute(SysEventType type, Object args);
}
