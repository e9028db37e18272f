/*
 * Holds the views of the app-upgrade dialog so that ProgressBarHandler can switch them between the
 * download and finished states.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.privatevo;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AppUpgradeDialogViewVO {
    private View dialogView;
    private RelativeLayout rly;
    private ImageView ivIcon;
    private TextView tvTitle;
    /**
     * Typed as View so either a standard ProgressBar or a RollProgressBar fits; the handler in use
     * casts it.
     */
    private View progressBar;
    private TextView tvMsg;
    private Button rightBtn;
    private Button leftBtn;
    /**
     * Hidden when a download begins and not shown again when it finishes.
     */
    private Button centerBtn;

    /**
     * The right button comes before the left one in the parameter list.
     */
    public AppUpgradeDialogViewVO(View dialogView, RelativeLayout rly, ImageView ivIcon, TextView tvTitle,
            View progressBar, TextView tvMsg, Button rightBtn, Button leftBtn, Button centerBtn) {
        this.dialogView = dialogView;
        this.rly = rly;
        this.ivIcon = ivIcon;
        this.tvTitle = tvTitle;
        this.progressBar = progressBar;
        this.tvMsg = tvMsg;
        this.rightBtn = rightBtn;
        this.leftBtn = leftBtn;
        this.centerBtn = centerBtn;
    }

    public View getDialogView() { return dialogView; }
    public RelativeLayout getRly() { return rly; }
    public ImageView getIvIcon() { return ivIcon; }
    public TextView getTvTitle() { return tvTitle; }
    public View getProgressBar() { return progressBar; }
    public TextView getTvMsg() { return tvMsg; }
    public Button getRightBtn() { return rightBtn; }
    public Button getLeftBtn() { return leftBtn; }
    public Button getCenterBtn() { return centerBtn; }
}
