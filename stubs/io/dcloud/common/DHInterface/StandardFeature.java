/*
 * Stand-in for the HTML5 runtime's StandardFeature (io.dcloud, not served here): the base of every
 * plugin. The runtime creates a plugin by class name, calls its methods as JavaScript would and hands
 * it each activity result.
 */
package io.dcloud.common.DHInterface;

import android.content.Intent;

public class StandardFeature {

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
