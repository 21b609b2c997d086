/*
 * Full-screen dialog that steps through a fixed set of drawable guide images for one screen type;
 * each tap on the image shows the next, and the tap after the last closes it. createDialog is
 * called on an existing instance and builds and returns a new GuideImage with DialogTheme and the
 * guide_dialog layout. The image list, the position and the ImageView stay in fields of the
 * calling instance, where the click listener reads them. The caller then shows the returned
 * dialog, for example through showGuide, which stretches its window to the full screen.
 */
package com.example.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.example.xhdlsm.R;

public class GuideImage extends Dialog {


    /**
     * Type codes for createDialog; each one picks the image set in initLoadingImages.
     */
    public static final int HOME = 0;
    public static final int OFF_SWITCH = 1;
    public static final int MONTH_FAULT = 2;
    public static final int TERMINAL_SEARCH = 3;
    public static final int TERMINAL = 4;
    public static final int DEVICE = 5;

    public ImageView imageView;
    /**
     * Holds the dialog built by the latest createDialog call; each call replaces it.
     */
    public GuideImage guideDialog = null;
    /**
     * Index into imageIds of the image now shown.
     */
    private int showNum = 0;
    private int[] imageIds = new int[0];

    public GuideImage(Context context) {
        super(context);
    }

    public GuideImage(Context context, int theme) {
        super(context, theme);
    }


    public GuideImage createDialog(Activity activity, int type) {
        if (guideDialog != null) {
            guideDialog = null;
        }
        // The new dialog is separate from this one; only it receives the layout and is returned.
        guideDialog = new GuideImage(activity, R.style.DialogTheme);
        guideDialog.setContentView(R.layout.guide_dialog);
        // The view comes from the new dialog but is stored on this instance, which the click
        // listener uses.
        imageView = (ImageView) guideDialog.findViewById(R.id.iv_guide);
        initLoadingImages(imageView, type);
        return guideDialog;
    }

    private void initLoadingImages(ImageView imageView, int type) {
        imageIds = null;
        showNum = 0;
        switch (type) {
            case HOME:
                imageIds = new int[3];
                imageIds[0] = R.drawable.home_1;
                imageIds[1] = R.drawable.home_2;
                imageIds[2] = R.drawable.home_3;
                break;
            case OFF_SWITCH:
                imageIds = new int[1];
                imageIds[0] = R.drawable.off_switch;
                break;
            case MONTH_FAULT:
                imageIds = new int[2];
                imageIds[0] = R.drawable.month_fault_1;
                imageIds[1] = R.drawable.month_fault_2;
                break;
            case TERMINAL_SEARCH:
                imageIds = new int[3];
                imageIds[0] = R.drawable.terminal_search_1;
                imageIds[1] = R.drawable.terminal_search_2;
                imageIds[2] = R.drawable.terminal_search_3;
                break;
            case TERMINAL:
                imageIds = new int[3];
                imageIds[0] = R.drawable.terminal_1;
                imageIds[1] = R.drawable.terminal_2;
                imageIds[2] = R.drawable.terminal_3;
                break;
            case DEVICE:
                imageIds = new int[2];
                imageIds[0] = R.drawable.device_1;
                imageIds[1] = R.drawable.device_2;
                break;

        }
        // With an empty list nothing is shown and no click listener is set.
        if (imageIds.length < 1) return;
        // showNum starts again at the first image each time a dialog is built.
        imageView.setImageResource(imageIds[showNum]);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For HOME with three images, taps move the index 0, 1, 2, and the third tap makes
                // it 3, which closes the dialog.
                showNum++;
                if (showNum < imageIds.length) {
                    imageView.setImageResource(imageIds[showNum]);
                } else {
                    guideDialog.dismiss();
                    guideDialog.cancel();
                }
            }
        });
    }

    /**
     * Meant for the dialog that createDialog returned: it sets bottom gravity, makes the window
     * match the parent in both directions and removes decor padding so the image fills the screen,
     * then shows it.
     */
    public void showGuide() {
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(wl);
        show();
    }

    @Override
    public void show() {
        super.show();
    }

}
