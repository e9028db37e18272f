/*
 * Full-screen, untitled, black activity whose only job is to get the camera permission and report
 * the outcome to whoever started it. initView checks the permission and, if it is missing, asks
 * the system with request code 10000; onRequestPermissionsResult turns the answer into one
 * boolean. Both paths end in answer, which returns that boolean in a "grant" extra and closes the
 * activity, so a caller reads the extra rather than the result code.
 */
package com.baidu;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class BaiduFaceRecognizeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature and fullscreen flags are set before any content view is installed,
        // because the window refuses feature requests once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        initView();

    }

    private void  initView(){
        // The empty black layout is only a backdrop behind the system permission dialog; it holds
        // no controls.
        LinearLayout view = new LinearLayout(this);
        view.setBackgroundColor(Color.BLACK);
        setContentView(view);
        if (ContextCompat.checkSelfPermission(
                BaiduFaceRecognizeActivity.this,Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BaiduFaceRecognizeActivity.this, new String[]
                            {Manifest.permission.CAMERA},
                    10000);
        } else {
            // Already granted: nothing to ask, so answer at once.
            answer(true);
        }
    }
    // 当用户授权时返回授权结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10000:
                // An empty result array (an interrupted request) reports a denial.
                if (grantResults.length > 0) {
                    boolean grant = true;
                    // A single entry that is not granted reports false and stops the loop, so true
                    // is sent only when every requested permission came back granted.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            answer(false);
                            grant = false;
                            break;
                        }
                    }
                    if (grant) {
                        answer(true);
                    }
                } else {
                    answer(false);
                }
                break;
        }
    }

    /**
     * The result code is RESULT_OK even on denial; the outcome travels only in the "grant" extra,
     * and finish hands control back to the caller's onActivityResult.
     */
    private void answer(boolean grant) {
        Intent intent = new Intent();
        intent.putExtra("grant", grant);
        setResult(RESULT_OK,intent);
        finish();
    }
}
