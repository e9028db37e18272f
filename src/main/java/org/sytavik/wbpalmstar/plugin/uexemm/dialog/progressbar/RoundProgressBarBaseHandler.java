/*
 * Maps the handler's maximum and progress calls onto RollProgressBar, whose maximum is fixed at
 * 100, so subclasses only need to locate the view.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar;

import android.view.View;

public abstract class RoundProgressBarBaseHandler extends ProgressBarHandler {

	@Override
	public int getMaxProgress(View progressBar) {
		return ((RollProgressBar) progressBar).getMax();
	}

	@Override
	public void setProgress(View progressBar, int progress) {
		((RollProgressBar) progressBar).setProgress(progress);
	}
}
