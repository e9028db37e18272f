package org.sytavik.wbpalmstar.plugin.uexemm.upgrade.widgetpatch;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.AppUpgradeDialog;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMThread;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.upgrade.EMMUpgradeUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.GrayRelease;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/** Downloads a widget patch zip (resuming by Range) and unpacks it over the widget's files. */
public class WidgetPatchDownloadTask extends AsyncTask<Object, Integer, Boolean> {
	private Context mContext;
	private EMMStartReportResVO mStatus;
	private EMMThread mEMMThread;
	private AppUpgradeDialog mDialog;
	private EMMWWidgetData mWData;

	public WidgetPatchDownloadTask(Context context, EMMStartReportResVO status, EMMThread thread,
			AppUpgradeDialog dialog, EMMWWidgetData wData) {
		mContext = context;
		mStatus = status;
		mEMMThread = thread;
		mDialog = dialog;
		mWData = wData;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		String url = (String) params[0];
		int downloaded = params.length > 2 ? (Integer) params[1] : 0;
		int total = 0;
		File zip = new File(EMMUpgradeUtils.getUpgradeTempFileName(mContext) + "_patch.zip");
		HttpURLConnection conn = null;
		try {
			conn = EMMHttpURLConnection.getHttpURLConnection(mContext, url, 40000, false);
			if (downloaded > 0) {
				conn.setRequestProperty("Range", "bytes=" + downloaded + "-");
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return false;
			}
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				downloaded = 0;
			}
			int len = conn.getContentLength();
			total = len < 0 ? 0 : downloaded + len;
			try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(zip, "rw")) {
				out.setLength(downloaded);
				out.seek(downloaded);
				byte[] buf = new byte[8192];
				int n;
				while (!isCancelled() && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					downloaded += n;
					if (total > 0) {
						publishProgress((int) (downloaded * 100L / total));
					}
				}
			}
			if (isCancelled() || downloaded < total) {
				return false;
			}
			unzip(zip, new File(mContext.getFilesDir(), "widget/" + mWData.m_appId));
			zip.delete();
			return true;
		} catch (Exception e) {
			LogUtils.oe("WidgetPatchDownloadTask", e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			EMMUpgradeUtils.updateUpdateVO(mContext, zip.getAbsolutePath(), mStatus.pkgType, url, total, downloaded);
		}
	}

	private static void unzip(File zip, File dir) throws Exception {
		String root = dir.getCanonicalPath() + File.separator;
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File f = new File(dir, entry.getName());
				if (!f.getCanonicalPath().startsWith(root)) {
					continue;
				}
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(f)) {
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				}
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (ok) {
			mDialog.dismiss();
			synchronized (mEMMThread) {
				mEMMThread.notify();
			}
			return;
		}
		AppUpgradeDialog.UpdateDialogUIConfig config = new AppUpgradeDialog.UpdateDialogUIConfig();
		config.msg = EUExUtil.getString("plugin_uexemm_download_fail");
		config.forceUpdate = "true".equals(mStatus.forceUpdate);
		config.pkgType = "patch";
		mDialog.updateDialogUI(mContext, 2, config);
		GrayRelease.freeGrayReleaseVersion(mContext, mWData, mStatus);
	}
}
