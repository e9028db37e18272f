/*
 * Finds the circular download bar in the upgrade dialog layout by resource id; the base class
 * casts it to RollProgressBar, so that view must be one.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar;

import android.content.Context;
import android.view.View;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

public class CircleProgressBarHandler extends RoundProgressBarBaseHandler {

	@Override
	public View getProgressBar(Context resultContext, View parentView) {
		return parentView.findViewById(EUExUtil.getResIdID("plugin_emm_new_app_circle_progressbar"));
	}
}
