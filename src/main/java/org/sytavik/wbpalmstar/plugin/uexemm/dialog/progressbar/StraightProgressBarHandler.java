/*
 * Drives a standard Android ProgressBar found by resource id in the upgrade dialog, passing
 * maximum and progress straight through to it.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

public class StraightProgressBarHandler extends ProgressBarHandler {

	@Override
	public View getProgressBar(Context resultContext, View parentView) {
		// findViewById returns null if the layout lacks this id, and the casts below need the view
		// to be a ProgressBar.
		return parentView.findViewById(EUExUtil.getResIdID("plugin_emm_new_app_straight_progressbar"));
	}

	@Override
	public int getMaxProgress(View progressBar) {
		return ((ProgressBar) progressBar).getMax();
	}

	@Override
	public void setProgress(View progressBar, int progress) {
		((ProgressBar) progressBar).setProgress(progress);
	}
}
