/*
 * Stand-in for the HTML5 runtime's IApp (io.dcloud, not served here): the running web app, which
 * hands system events to the listeners registered for them.
 */
package io.dcloud.common.DHInterface;

public interface IApp {
	void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);

	void unregisterSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);
}
