/*
 * Loading dialog with a spinning image and a message line. createDialog inflates the layout and
 * caches the image view, and each show starts an endless one-second rotation. Use createDialog
 * rather than the bare constructor, since show needs loadingView and setText needs the inflated
 * message view. The static imageView points at the image of the most recently created dialog.
 */
package com.example.views;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xhdlsm.R;

/**
 * 加载进度框：转圈图片和提示文字
 */
public class MyProgressBar extends Dialog {

    public static ImageView imageView;
    private ImageView loadingView;

    public MyProgressBar(Context context, int theme) {
        super(context, theme);
    }

    public static MyProgressBar createDialog(Context context) {
        MyProgressBar dialog = new MyProgressBar(context, R.style.MyDialog);
        dialog.setContentView(R.layout.my_progress_bar);
        dialog.loadingView = (ImageView) dialog.findViewById(R.id.iv_progress_loading);
        imageView = dialog.loadingView;
        return dialog;
    }

    public void setText(String text) {
        ((TextView) findViewById(R.id.tv_progress_msg)).setText(text);
    }

    @Override
    public void show() {
        super.show();
        // Pivots at half the view's own width and height, so the image spins about its center. The
        // linear interpolator keeps the speed constant across repeats.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        loadingView.startAnimation(rotate);
    }
}
