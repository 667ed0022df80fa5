/*
 * Stand-in for the HTML5 runtime's IFrameView (io.dcloud, not served here): the frame that holds a
 * page.
 */
package io.dcloud.common.DHInterface;

public interface IFrameView {
	IApp obtainApp();
}
