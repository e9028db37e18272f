/*
 * Connects a web-view plugin page to OCR and face-liveness identity-check SDKs. The page calls
 * plugin_initBaiduSdk to start the OCR token and logic service, then plugin_startOcr or
 * plugin_startFaceRecognize; results go back through callBackPluginJs as guarded calls to
 * uexFaceRecognize.onOcrResult or onRecognizeResult. Face recognition needs the camera: without it
 * the params are parked in recognizeParams, BaiduFaceRecognizeActivity asks for the permission,
 * and onActivityResult replays the call if it was granted. setFaceQualityConfig must run before
 * the request map is built because it loads consoleConfig, which both the map and handleResult
 * read. The static lifecycle hooks only log.
 */
package com.baidu;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.idl.face.api.manager.LogicInitCallback;
import com.baidu.idl.face.api.manager.LogicServiceCallbck;
import com.baidu.idl.face.api.manager.LogicServiceManager;
import com.baidu.idl.facelive.api.FaceLiveManager;
import com.baidu.idl.facelive.api.entity.FaceLiveConfig;
import com.baidu.idl.facelive.api.entity.FaceLivenessType;
import com.baidu.idl.facelive.api.entity.LivenessValueModel;
import com.baidu.model.AccessTokenEntity;
import com.baidu.model.ConsoleConfig;
import com.baidu.model.LivenessVsIdcardResult;
import com.baidu.ocr.api.OcrRecogManager;
import com.baidu.ocr.api.callback.OcrRecognizeCallback;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.utils.LogUtil;
import com.baidu.util.Config;
import com.baidu.util.FaceException;
import com.baidu.util.PoliceCheckResultParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.DataHelper;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

public class EUExFaceRecognize extends EUExBase {
    private static final String TAG = "uexFaceRecognize";
    private static final String UEX_CALLBACK_JS_OCRRESULT = "uexFaceRecognize.onOcrResult";
    private static final String UEX_CALLBACK_JS_RECOGNIZERESULT = "uexFaceRecognize.onRecognizeResult";
    /**
     * Null until setFaceQualityConfig first runs; handleResult reads its risk score, relying on
     * plugin_startFaceRecognize having loaded it before the request started.
     */
    private ConsoleConfig consoleConfig;
    /**
     * Holds the arguments of a recognition that is waiting for the camera permission; only
     * plugin_startFaceRecognize sets it and onActivityResult clears it.
     */
    public String[] recognizeParams;

    public EUExFaceRecognize(Context context, EBrowserView eBrowserView) {
        super(context, eBrowserView);
    }

    /**
     * These static hooks keep no state and only write a log line.
     */
    public static void onApplicationCreate(Context context) {
        Log.i(TAG, "uexFaceRecognize onApplicationCreate");
    }

    public static void onActivityCreate(Context context) {
        Log.i(TAG, "uexFaceRecognize onActivityCreate");
    }

    public static void onActivityStart(Context context) {
        Log.i(TAG, "uexFaceRecognize onActivityStart");
    }
    
    public static void onActivityReStart(Context context){
		Log.i(TAG, "uexFaceRecognize onActivityReStart");
	}
    
    public static void onActivityResume(Context context){
		Log.i(TAG, "uexFaceRecognize onActivityResume");
	}
    
    public static void onActivityPause(Context context){
		Log.i(TAG, "uexFaceRecognize onActivityPause");
    }
    
    public static void onActivityStop(Context context){
		Log.i(TAG, "uexFaceRecognize onActivityStop");
    }
	
	public static void onActivityDestroy(Context context) {
		Log.i(TAG, "uexFaceRecognize onActivityDestroy");
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent counts as denial. Neither requestCode nor resultCode is examined, so only
		// the "grant" extra decides the outcome.
		boolean grant =	data != null && data.getBooleanExtra("grant", false);
		// The held params serve this one answer only, granted or denied.
		String[] params = recognizeParams;
		recognizeParams = null;
        Toast.makeText(mContext, grant?"权限申请通过":"权限申请被拒绝", Toast.LENGTH_LONG).show();
        if(grant) {
        	// Resumes the recognition that plugin_startFaceRecognize put on hold while waiting for
        	// the permission. Arriving here through plugin_getPermission alone leaves
        	// params null, which shows the error toast.
        	if(params!=null){
				plugin_startFaceRecognize(params);
			}else{
				Toast.makeText(mContext,"实名信息错误请重试！", Toast.LENGTH_LONG).show();
			}
        }

	}
	//1.初始化

    public void plugin_initBaiduSdk(String[] params) {
        // Both initialisations run asynchronously and report only to the log; nothing here waits
        // for them, and the page is never told whether they succeeded.
        OCR.getInstance(mContext).initAccessToken(new OnResultListener<com.baidu.ocr.sdk.model.AccessToken>() {
            @Override
            public void onResult(com.baidu.ocr.sdk.model.AccessToken result) {
                if (!TextUtils.isEmpty(result.getAccessToken())) {
                    Log.d("ocr callback","ocr init success!");
                }
            }

            @Override
            public void onError(OCRError error) {
                Log.d("ocr callback","resultCode:"+error.getErrorCode()+",resultMsg:"+ error.getMessage());
            }
        }, mContext.getApplicationContext());
        // The license id and license file name both come from Config.
        LogicServiceManager.getInstance().init(mContext, Config.licenseID, Config.licenseFileName, new LogicInitCallback() {
            @Override
            public void onCallback(int resultCode, String resultMsg) {
                Log.d("init callback","resultCode:"+resultCode+",resultMsg:"+ resultMsg);
            }
        });
    }

    public void plugin_startOcr(String[] params)
	{

		OcrRecogManager.getInstance().startOcrRecognize(mContext,null,new OcrRecognizeCallback(){

			@Override
			public void onCallback(int resultCode, Map<String, Object> resultMap) {
				// A result code of 0 is success: the whole result map is serialised to JSON for
				// the page. Any other code only shows a toast, and the page gets no callback.
				if(resultCode == 0){
					JSONObject jsonObject = new JSONObject(resultMap);
					callBackPluginJs(UEX_CALLBACK_JS_OCRRESULT, jsonObject.toString());
				}else{
					Toast.makeText(mContext, resultMap.get("resultCode") +":"+ resultMap.get("resultMsg"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

   /**
    * Unlike plugin_startFaceRecognize, this parks no params, so a grant here ends in
    * onActivityResult's error toast rather than a recognition. A failure to launch the activity is
    * reported only by a toast.
    */
   public void plugin_getPermission(String[] params){
		if (ContextCompat.checkSelfPermission(
				mContext,Manifest.permission.CAMERA) !=PackageManager.PERMISSION_GRANTED) {
			Intent intent = new Intent();
			intent.setClass(mContext, BaiduFaceRecognizeActivity.class);
			try {
				startActivityForResult(intent,1638);
			} catch (Exception e) {
				Toast.makeText(mContext, "找不到此Activity!!", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(mContext, "已授予相机权限", Toast.LENGTH_LONG).show();
		}
	}

    public void plugin_startFaceRecognize(String[] params)
	{
		if (ContextCompat.checkSelfPermission(
				mContext,Manifest.permission.CAMERA) !=PackageManager.PERMISSION_GRANTED) {
        	// The params are saved before the launch so onActivityResult can pass them back in;
        	// the return below ends this call, and the rest runs on the replay.
        	recognizeParams = params;
			Intent intent = new Intent();
			intent.setClass(mContext, BaiduFaceRecognizeActivity.class);
			try {
				startActivityForResult(intent,1638);
			} catch (Exception e) {
				Toast.makeText(mContext, "找不到此Activity!!", Toast.LENGTH_LONG).show();
			}
			return;
		}
		// params[0] must be JSON for AccessTokenEntity. The token, name and ID number are checked
		// in that order, and the first empty one stops the call with a toast and no page callback.
		AccessTokenEntity tokenEntity= DataHelper.gson.fromJson(params[0],AccessTokenEntity.class);
		LogUtil.d(TAG,tokenEntity.toString());
		String accessToken = tokenEntity.getAccess_token();
		if (TextUtils.isEmpty(accessToken)) {
			Toast.makeText(mContext, "access_token 为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(tokenEntity.getName())) {
			Toast.makeText(mContext, "姓名 为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(tokenEntity.getId_card())) {
			Toast.makeText(mContext, "身份证号 为空", Toast.LENGTH_SHORT).show();
			return;
		}
        // Must come before the map is built: plan_id and the quality and liveness options are read
        // from the consoleConfig this call assigns.
        setFaceQualityConfig();
		Map<String, Object> map = new HashMap<>();
		//（必传） 授权码
		map.put("access_token", accessToken);
		//（必传） 权益策略ID
		map.put("plan_id", consoleConfig.getPlanId());
		map.put("verify_type", 0);
		//（必传）姓名
		map.put("name", tokenEntity.getName());
		//（必传）身份证号
		map.put("id_card_number", tokenEntity.getId_card());
		//质量选项
		map.put("quality_control", consoleConfig.getOnlineImageQuality());
		//活体选项
		map.put("liveness_control", consoleConfig.getOnlineLivenessQuality());
		// The SDK callback is moved onto the UI thread so that handleResult and the page callback
		// run there; the cast requires mContext to be an Activity.
		LogicServiceManager.getInstance().startFaceRecognize(mContext, map, new LogicServiceCallbck(){

			@Override
			public void onCallback(final int resultCode, final  Map<String, Object> resultMap) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handleResult(resultCode,resultMap);
					}
				});

			}
		});
	}
	/**
	 * Turns the SDK outcome into a JSON object {status, msg[, image]} for onRecognizeResult.
	 * Status 1 is sent only when the parse gives a result, its risk level is not 1 or 2, and its
	 * score reaches the configured risk score: with a risk score of 80, a score of 85 passes with
	 * the ID image and 75 fails. A null parse sends an empty "{}". A JSONException is only
	 * printed, and the page then gets nothing.
	 */
	private  void handleResult(int resultCode,Map<String, Object> resultMap){
		// This is the default message; FaceException codes 222351, 222354, 222360 and -1 leave it
		// unchanged.
		String errorMsg = "身份核验失败,请确保是本人操作且正脸采集";
		JSONObject json = new JSONObject();
		if(resultCode == 0){
			String resultJson = (String) resultMap.get("resultJson");
			LogUtil.d("实名认证返回结果","返回了："+resultJson);
			//解析json
			PoliceCheckResultParser parser = new PoliceCheckResultParser();
			try {
				LivenessVsIdcardResult result= parser.parse(resultJson);
				if(result == null){
					callBackPluginJs(UEX_CALLBACK_JS_RECOGNIZERESULT ,json.toString());
					return;
				}
				// Risk levels 1 and 2 are rejected before the score is looked at.
				if(result.getRiskLevel()==1||result.getRiskLevel()==2){
					json.put("status",0);
					json.put("msg","身份核验失败");
					callBackPluginJs(UEX_CALLBACK_JS_RECOGNIZERESULT ,json.toString());
					return;
				}
				//检测是否通过
				boolean isSuccess = result.getScore() >= consoleConfig.getRiskScore();
				if(isSuccess){
					json.put("status",1);
					json.put("msg","成功");
					json.put("image", result.getIdcardImage());
					callBackPluginJs(UEX_CALLBACK_JS_RECOGNIZERESULT ,json.toString());
				}else{
					json.put("status",0);
					json.put("msg","身份核验失败,请确保是本人操作且正脸采集");
					callBackPluginJs(UEX_CALLBACK_JS_RECOGNIZERESULT ,json.toString());
				}
			} catch (FaceException e) {
				// The FaceException code picks the message: two codes have their own text, the
				// netWorkError codes get the network message, and any code not matched falls
				// through to the parameter-format message.
				int errorCode = e.getErrorCode();
				if (errorCode == 223120) {
					errorMsg = "身份核验失败,请确保是本人操作且正脸采集";
				}else if(errorCode == 222356){
					errorMsg = "身份核验失败,请确保正脸采集且清晰完整";
				}else if(errorCode == 222351 || errorCode == 222354 || errorCode == 222360
						|| errorCode == -1){
				}else if(netWorkError(errorCode)){
					errorMsg = "网络连接失败,请检查网络";
				}else{
					errorMsg = "参数格式错误,请参考API说明文档，修改参数";
				}
				try {
					json.put("status",0);
					json.put("msg",errorMsg);
					callBackPluginJs(UEX_CALLBACK_JS_RECOGNIZERESULT ,json.toString());
				} catch (JSONException jsonException) {
					jsonException.printStackTrace();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}else{
			// A nonzero SDK code is reported with its message, so code 5 with resultMsg "x"
			// becomes "SDK本地错误码:5:x".
			try {
				json.put("status",0);
				json.put("msg","SDK本地错误码:"+ resultCode +":"+ resultMap.get("resultMsg"));
				callBackPluginJs(UEX_CALLBACK_JS_RECOGNIZERESULT ,json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
    }
	/**
	 * Backslashes are doubled before quotes are escaped; in the reverse order the backslash added
	 * for each quote would be doubled too. For example a'b becomes a\'b. The if-guard skips the
	 * call when the handler property is falsy.
	 */
	private void callBackPluginJs(String methodName, String jsonData) {
		// escape for use inside a single-quoted JS string literal
		String escaped = jsonData.replace("\\", "\\\\").replace("'", "\\'");
		String js = "javascript:" + "if(" + methodName + "){"
				+ methodName + "('" + escaped + "');" + "}";
		onCallback(js);
    }
	/**
	 * Inserts jsonData unquoted and unescaped as a JS object literal, so the text must already be
	 * valid JSON.
	 */
	private void callBackPluginJsWithJsonObject(String methodName, String jsonData) {
		String js = "javascript:" + "if(" + methodName + "){"
				+ methodName + "(" + jsonData + ");" + "}";
		onCallback(js);
	}
   /**
    * Any exception while building the config is printed and then ignored, and the recognition
    * request still goes ahead.
    */
   private void setFaceQualityConfig() {
        consoleConfig = ConsoleConfigManager.getInstance(mContext).getConfig();
        try {
			FaceLiveConfig faceConfig = new FaceLiveConfig();
			faceConfig.setShowResultView(false);

			// 质量检测相关
			// 模糊度
			faceConfig.setBlurnessValue(consoleConfig.getBlur());
			// 最小光照阈值
			faceConfig.setBrightnessValue(consoleConfig.getIllumination());
			// 最大光照阈值
			faceConfig.setBrightnessMaxValue(consoleConfig.getMaxIllumination());
			// 左眼遮挡
			faceConfig.setOcclusionLeftEyeValue(consoleConfig.getLeftEyeOcclu());
			// 右眼遮挡
			faceConfig.setOcclusionRightEyeValue(consoleConfig.getRightEyeOcclu());
			// 鼻子遮挡
			faceConfig.setOcclusionNoseValue(consoleConfig.getNoseOcclu());
			// 嘴巴遮挡
			faceConfig.setOcclusionMouthValue(consoleConfig.getMouthOcclu());
			// 左脸颊遮挡
			faceConfig.setOcclusionLeftContourValue(consoleConfig.getLeftCheekOcclu());
			// 右脸颊遮挡
			faceConfig.setOcclusionRightContourValue(consoleConfig.getRightCheekOcclu());
			// 下颚遮挡
			faceConfig.setOcclusionChinValue(consoleConfig.getChinOcclu());
			// 人脸姿态角
			faceConfig.setHeadPitchValue(consoleConfig.getPitch());
			// Yaw and roll limits join pitch as the allowed head-pose angles.
			faceConfig.setHeadYawValue(consoleConfig.getYaw());
			faceConfig.setHeadRollValue(consoleConfig.getRoll());

			// 采集照片时是否录制视频
			faceConfig.setOpenRecord(false);
			faceConfig.setIsShowTimeoutDialog(true);
			// 设置人脸照片输出类型
			faceConfig.setOutputImageType(0);
			// setFaceLivenessConfig, not this method, hands faceConfig to FaceLiveManager, so the
			// quality settings take effect only once that call finishes.
			setFaceLivenessConfig(faceConfig);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void setFaceLivenessConfig(FaceLiveConfig faceConfig){
		try{
			LivenessValueModel livenessModel = null;
			FaceLivenessType livenessType = null;
			// Type 0 selects colour liveness, 1 selects action liveness with a random number of
			// actions, and 2 selects silent liveness; any other value sends a null type and model.
			// addAll appends to whatever list the model already holds.
			if(consoleConfig.getFaceLiveType() == 0){
				livenessType = FaceLivenessType.COLORLIVENESS;
				livenessModel = faceConfig.getLivenessValueModel(livenessType);
				//活体动作
				livenessModel.actionList.addAll(consoleConfig.getActions());
				// 活体检测阈值
				livenessModel.livenessScore = consoleConfig.getLiveScore();
			}else if(consoleConfig.getFaceLiveType() == 1){
				livenessType = FaceLivenessType.ACTIONLIVENESS;
				livenessModel = faceConfig.getLivenessValueModel(livenessType);
				//活体动作
				livenessModel.actionList.addAll(consoleConfig.getActions());
				//做几个活体动作
				livenessModel.actionRandomNumber = consoleConfig.getFaceActionNum();
				// 活体检测阈值
				livenessModel.livenessScore = consoleConfig.getLiveScore();
			}else if(consoleConfig.getFaceLiveType() == 2){
				livenessType = FaceLivenessType.SILENTLIVENESS;
				livenessModel = faceConfig.getLivenessValueModel(livenessType);
				// 活体检测阈值
				livenessModel.livenessScore = consoleConfig.getLiveScore();
			}
			faceConfig.setFaceLivenessType(livenessType, livenessModel);
			FaceLiveManager.getInstance().setFaceConfig(faceConfig);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Only these four error codes are treated as network failures.
	 */
	private boolean netWorkError(int errorCode){
		return errorCode == 11000 || errorCode == 10000 || errorCode == 222361
				|| errorCode == 282105;
	}

	@Override
	protected boolean clean() {
		return true;
	}
}
