/*
 * Finds the RollProgressBar named plugin_emm_new_app_circle_gradual_progressbar inside parentView,
 * switches it to gradual mode and returns it.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar;

import android.content.Context;
import android.view.View;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

public class CircleGradualProgressBarHandler extends RoundProgressBarBaseHandler {

	@Override
	public View getProgressBar(Context resultContext, View parentView) {
		// The id is resolved by name at run time, and the view must be a RollProgressBar for the
		// cast to succeed.
		RollProgressBar bar = (RollProgressBar) parentView.findViewById(EUExUtil.getResIdID("plugin_emm_new_app_circle_gradual_progressbar"));
		bar.setGradual(true);
		return bar;
	}
}
