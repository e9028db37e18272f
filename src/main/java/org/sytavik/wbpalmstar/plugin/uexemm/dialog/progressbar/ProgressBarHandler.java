/*
 * Switches the upgrade dialog between a downloading state and a finished state. Subclasses supply
 * the bar view, its maximum and progress updates for their widget type. Call downloadNewAppBegin
 * before any progress updates, and call downloadNewAppFinish once the download ends.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.AppUpgradeDialogViewVO;

public abstract class ProgressBarHandler {

	public abstract View getProgressBar(Context resultContext, View parentView);

	public abstract int getMaxProgress(View progressBar);

	public abstract void setProgress(View progressBar, int progress);

	/**
	 * Resets the bar to 0 before showing it, so a value from an earlier download is not displayed,
	 * and hides all three buttons for the whole download.
	 */
	public void downloadNewAppBegin(AppUpgradeDialogViewVO vo) {
		setProgress(vo.getProgressBar(), 0);
		vo.getProgressBar().setVisibility(View.VISIBLE);
		vo.getLeftBtn().setVisibility(View.GONE);
		vo.getCenterBtn().setVisibility(View.GONE);
		vo.getRightBtn().setVisibility(View.GONE);
	}

	/**
	 * Only the left and right buttons come back here; the center button stays hidden from
	 * downloadNewAppBegin.
	 */
	public void downloadNewAppFinish(Context resultContext, AppUpgradeDialogViewVO vo, String msg, View.OnClickListener leftBtnListener,
			String leftBtnTxt, View.OnClickListener rightBtnListener, String rightBtnTxt) {
		vo.getProgressBar().setVisibility(View.GONE);
		vo.getTvMsg().setText(msg);
		vo.getTvMsg().setVisibility(View.VISIBLE);
		showButton(vo.getLeftBtn(), leftBtnTxt, leftBtnListener);
		showButton(vo.getRightBtn(), rightBtnTxt, rightBtnListener);
	}

	private void showButton(Button btn, String text, View.OnClickListener listener) {
		btn.setText(text);
		btn.setOnClickListener(listener);
		btn.setVisibility(View.VISIBLE);
	}
}
