/*
 * Handles clicks on the two buttons of the upgrade dialog, told apart by btnId. Id 0 starts a
 * download: a full package when pkgType equals "upgrade" ignoring case, otherwise a patch. Id 1
 * dismisses the dialog, wakes the thread waiting on the EMMThread monitor, then kills the process
 * for a forced update or otherwise calls GrayRelease.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.dialog;

import android.content.Context;
import android.view.View;

import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMThread;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.GrayRelease;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

public class NewAppButtonClick implements View.OnClickListener {
	private int btnId;
	private Context mContext;
	private EMMWWidgetData mCurWData;
	private EMMStartReportResVO emmStatus;
	private EMMThread mEMMThread;
	private AppUpgradeDialog alertDialog;

	public NewAppButtonClick(int btnId, Context mContext,
							 EMMWWidgetData mCurWData, EMMStartReportResVO emmStatus,
							 EMMThread eMMThread, AppUpgradeDialog alertDialog) {
		this.btnId = btnId;
		this.mContext = mContext;
		this.mCurWData = mCurWData;
		this.emmStatus = emmStatus;
		this.mEMMThread = eMMThread;
		this.alertDialog = alertDialog;
	}

	@Override
	public void onClick(View v) {
		if (0 == btnId) {
			if ("upgrade".equalsIgnoreCase(emmStatus.pkgType)) {
				alertDialog.initDownloadUpgradePkg(mContext, emmStatus, mCurWData,
						mEMMThread);
			} else {
				alertDialog.downloadPatchPkg(mContext, emmStatus, mCurWData,
						mEMMThread, alertDialog);
			}
		} else if (1 == btnId) {
			alertDialog.dismiss();
			// notify must hold the monitor, and the waiting thread is woken before a forced update
			// kills the process.
			synchronized (mEMMThread) {
				mEMMThread.notify();
			}
			if("true".equals(emmStatus.forceUpdate)){
				mEMMThread.killMyPid();
			} else {
				GrayRelease.freeGrayReleaseVersion(mContext, mCurWData, emmStatus);
			}
		}
	}

}
