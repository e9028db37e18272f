/*
 * Finds a rolling progress bar in the parent layout, configures it, and starts and stops its
 * animation around the base handler's download begin and finish steps. getProgressBar must be
 * called first, because it sets the field the later methods use.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar;

import android.content.Context;
import android.view.View;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.AppUpgradeDialogViewVO;

public class RollProgressBarHandler extends RoundProgressBarBaseHandler {
	
	private RollProgressBar mRollProgressBar = null;

	public RollProgressBarHandler() {
		
	}

	
	@Override
	public View getProgressBar(Context resultContext, View parentView) {
		// The id is resolved by resource name at runtime, and the cast requires that layout
		// element to be a RollProgressBar.
		mRollProgressBar = (RollProgressBar) parentView.findViewById(EUExUtil.getResIdID("plugin_emm_new_app_roll_progressbar"));
		
		mRollProgressBar.setRollStep(5);
		mRollProgressBar.setRollSweepAngle(60);
		mRollProgressBar.setRollInterval(10);

		return mRollProgressBar;
	}
	
	@Override
	public 	void downloadNewAppBegin(AppUpgradeDialogViewVO vo) {
		// Rolling starts before the base begin logic runs.
		mRollProgressBar.startUpdateProgress();
		super.downloadNewAppBegin(vo);
	}

	@Override
	public void setProgress(View parentView, int progress) {
		super.setProgress(parentView, progress);
	}
	
	@Override
	public void downloadNewAppFinish(Context resultContext, final AppUpgradeDialogViewVO vo, String msg, View.OnClickListener leftBtnListener, 
			String leftBtnTxt, View.OnClickListener rightBtnListener, String rightBtnTxt) {

		// Stops rolling before the base handler shows the finish buttons and message.
		mRollProgressBar.stopUpdateProgress();
		super.downloadNewAppFinish(resultContext, vo, msg, leftBtnListener, leftBtnTxt, rightBtnListener, rightBtnTxt);
	}
}
