/*
 * Persists one upgrade download's progress as JSON in the "emmUpgrade" preferences so that an
 * interrupted download can resume. updateUpdateVO records the progress, and getUpdateVO returns it
 * only while it is still resumable.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.upgrade;

import android.content.Context;

import java.io.File;

import org.sytavik.wbpalmstar.engine.DataHelper;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;

public class EMMUpgradeUtils {
	private static final String PREF_FILE = "emmUpgrade";

	public static class UpdateVO {
		public String pkgType;
		public String url;
		public String filePath = "";
		public int totalSize;
		public int downloaded;
		public boolean isContinue;
	}

	/** The unfinished download of that url and package type, else a new one. */
	public static UpdateVO getUpdateVO(Context ctx, String pkgType, String url) {
		UpdateVO vo = DataHelper.gson.fromJson(SharedPrefUtils.getString(ctx, PREF_FILE, "updateVO", "{}"), UpdateVO.class);
		// Resumable only for the same url and pkgType, with 0 < downloaded < totalSize and a file
		// at least that long, e.g. 500 of 1000 bytes with a 600-byte file.
		vo.isContinue = url != null && url.equals(vo.url) && pkgType != null && pkgType.equals(vo.pkgType)
				&& vo.downloaded > 0 && vo.downloaded < vo.totalSize && new File(vo.filePath).length() >= vo.downloaded;
		if (!vo.isContinue) {
			// A fresh record has an empty filePath and isContinue false.
			vo = new UpdateVO();
		}
		return vo;
	}

	public static void updateUpdateVO(Context ctx, String filePath, String pkgType, String url, int totalSize, int downloaded) {
		UpdateVO vo = new UpdateVO();
		vo.filePath = filePath;
		vo.pkgType = pkgType;
		vo.url = url;
		vo.totalSize = totalSize;
		vo.downloaded = downloaded;
		// Replaces the single stored record.
		SharedPrefUtils.putString(ctx, PREF_FILE, "updateVO", DataHelper.gson.toJson(vo));
	}

	public static String getUpgradeTempFileName(Context ctx) {
		return new File(ctx.getExternalFilesDir(null), "emm_upgrade").getAbsolutePath();
	}
}
