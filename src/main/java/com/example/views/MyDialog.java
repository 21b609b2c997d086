/*
 * A Dialog put together by its Builder, which inflates the shared my_dialog layout and then shows
 * or hides its parts: title, message, two buttons, an input box, a choice list, a wait spinner or
 * an image. Every factory goes through build, which hides empty text views and absent buttons. A
 * tapped button passes the dialog and getValue's result to its listener, then dismisses the
 * dialog. The input, choices, items and multiple fields are filled by the Builder and decide which
 * value getValue returns.
 */
package com.example.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.xhdlsm.R;
import com.example.xhdlsm.model.CheckData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义弹窗，由 Builder 创建
 */
public class MyDialog extends Dialog {

    /**
     * Set only by showInput. When it is non-null, its text becomes the button value and any
     * choices are ignored.
     */
    private EditText input;
    /**
     * Runs parallel to items: choices.get(i) is the button created for items.get(i), so both lists
     * must keep the same order and size.
     */
    private List<CompoundButton> choices;
    private List<CheckData> items;
    private boolean multiple;

    public MyDialog(Context context, int theme) {
        super(context, theme);
    }

    /** 按钮回调收到的值：输入框内容（JS 字符串）或选中项的 value */
    private String getValue() {
        if (input != null) {
            // quote wraps and escapes the text as a JSON string literal, e.g. ab"c becomes
            // "ab\"c", so it can be passed on as a JavaScript argument.
            return JSONObject.quote(input.getText().toString());
        }
        if (choices != null) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < choices.size(); i++) {
                if (choices.get(i).isChecked()) {
                    // In single mode, the first checked item's value is returned unquoted, so a
                    // value 3 gives "3". If nothing is checked, the loop ends and "" is returned.
                    if (!multiple) {
                        return String.valueOf(items.get(i).getValue());
                    }
                    // Multiple mode collects every checked value into a JSON array. For example,
                    // numeric values 1 and 3 give [1,3], and nothing checked gives [].
                    array.put(items.get(i).getValue());
                }
            }
            return multiple ? array.toString() : "";
        }
        return "";
    }

    /** 底部全宽显示 */
    public void showPermissionCheck() {
        showWide(Gravity.BOTTOM);
    }

    /** 节日图片，全宽显示 */
    public void showFestival() {
        showWide(Gravity.CENTER);
    }

    /**
     * Use this in place of show(). It sets the gravity and full width on the window attributes and
     * zeroes the decor view's padding before showing.
     */
    private void showWide(int gravity) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = gravity;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
        show();
    }

    /**
     * Keeps its settings between calls, and several create methods overwrite title or message.
     * Reusing one Builder therefore carries those values into later dialogs.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogListener positiveListener;
        private DialogListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public MyDialog create() {
            // A button appears only for each text that was set; with neither set, build hides the
            // whole button row.
            return build(positiveText, negativeText);
        }

        public MyDialog create2() {
            return create2(true);
        }

        /** 确认框，带确定和取消两个按钮 */
        public MyDialog create2(boolean cancelable) {
            // Falls back to default confirm and cancel labels, so both buttons always show.
            MyDialog dialog = build(positiveText == null ? "确定" : positiveText,
                    negativeText == null ? "取消" : negativeText);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /** 等待框 */
        public MyDialog createWait() {
            // Passing no button texts makes build hide the button row, leaving only the spinner
            // plus any title or message.
            MyDialog dialog = build(null, null);
            dialog.findViewById(R.id.pb_dialog_wait).setVisibility(View.VISIBLE);
            return dialog;
        }

        public MyDialog createFestival(Bitmap bitmap) {
            // Only a close button is shown. Title and message are hidden explicitly after build,
            // so a title set earlier on the Builder does not appear.
            MyDialog dialog = build(null, negativeText == null ? "关闭" : negativeText);
            dialog.findViewById(R.id.tv_dialog_title).setVisibility(View.GONE);
            dialog.findViewById(R.id.tv_dialog_message).setVisibility(View.GONE);
            ImageView image = (ImageView) dialog.findViewById(R.id.iv_dialog_image);
            image.setImageBitmap(bitmap);
            image.setVisibility(View.VISIBLE);
            return dialog;
        }

        /** 单选或多选列表，默认选中 value 等于 defaultValue 的项或已标记选中的项 */
        public MyDialog createCheckBox(String title, boolean multiple, String defaultValue,
                                       List<CheckData> list) {
            this.title = title;
            this.message = null;
            MyDialog dialog = build(positiveText, negativeText);
            LinearLayout content = (LinearLayout) dialog.findViewById(R.id.ll_dialog_content);
            // Single choice uses a RadioGroup, so checking one RadioButton unchecks the others.
            // Multiple choice uses a plain vertical LinearLayout of CheckBoxes.
            LinearLayout group = multiple ? new LinearLayout(context) : new RadioGroup(context);
            group.setOrientation(LinearLayout.VERTICAL);
            content.addView(group);
            // This first pass only records whether any item's value, as a string, equals
            // defaultValue. The second pass needs that answer before it creates any button.
            boolean hasDefault = false;
            for (CheckData item : list) {
                if (String.valueOf(item.getValue()).equals(defaultValue)) {
                    hasDefault = true;
                }
            }
            dialog.choices = new ArrayList<CompoundButton>();
            dialog.items = list;
            dialog.multiple = multiple;
            for (CheckData item : list) {
                CompoundButton button = multiple ? new CheckBox(context) : new RadioButton(context);
                // RadioGroup tracks its checked child by id, so each button needs a unique id for
                // mutual exclusion to work.
                button.setId(View.generateViewId());
                button.setText(item.getName());
                button.setTextSize(16);
                button.setPadding(0, 20, 0, 20);
                boolean isDefault = String.valueOf(item.getValue()).equals(defaultValue);
                // A button starts checked if its value equals defaultValue. Otherwise, a
                // pre-marked item is checked in multiple mode, and in single mode only when no
                // item matches defaultValue. For example, in single mode with items 1 (marked) and
                // 2: default "2" checks only item 2, and default "9" checks item 1.
                if (isDefault || ((multiple || !hasDefault) && item.isChecked())) {
                    button.setChecked(true);
                }
                group.addView(button);
                dialog.choices.add(button);
            }
            return dialog;
        }

        /** 操作密码验证 */
        public MyDialog createPermissionCheck() {
            if (title == null) {
                title = "请输入操作密码";
            }
            MyDialog dialog = build(positiveText, negativeText == null ? "取消" : negativeText);
            showInput(dialog, "操作密码",
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            return dialog;
        }

        public MyDialog createPermission(String text) {
            if (title == null) {
                title = "提示";
            }
            message = text;
            return build(positiveText, negativeText);
        }

        /** 短信验证码 */
        public MyDialog createYZM(String phone) {
            if (title == null) {
                title = "短信验证";
            }
            message = "验证码已发送至手机：" + phone;
            MyDialog dialog = build(positiveText, negativeText == null ? "取消" : negativeText);
            showInput(dialog, "请输入验证码", InputType.TYPE_CLASS_NUMBER);
            return dialog;
        }

        /** 签到提示 */
        public MyDialog createSignDialog(String num) {
            if (title == null) {
                title = "签到提示";
            }
            message = "签到成功：" + num;
            return build(positiveText == null ? "确定" : positiveText, null);
        }

        /**
         * Registering the EditText on the dialog is what makes getValue return its quoted text
         * instead of a choice.
         */
        private void showInput(MyDialog dialog, String hint, int inputType) {
            EditText editText = (EditText) dialog.findViewById(R.id.et_dialog_input);
            editText.setHint(hint);
            editText.setInputType(inputType);
            editText.setVisibility(View.VISIBLE);
            dialog.input = editText;
        }

        /**
         * Every factory ends up here. It reads the Builder's current title, message and listeners,
         * so these must be set before the create call.
         */
        private MyDialog build(String positive, String negative) {
            MyDialog dialog = new MyDialog(context, R.style.MyDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.my_dialog, null);
            dialog.setContentView(layout);
            setText((TextView) layout.findViewById(R.id.tv_dialog_title), title);
            setText((TextView) layout.findViewById(R.id.tv_dialog_message), message);
            setButton(dialog, (TextView) layout.findViewById(R.id.btn_dialog_positive),
                    positive, positiveListener);
            setButton(dialog, (TextView) layout.findViewById(R.id.btn_dialog_negative),
                    negative, negativeListener);
            // The row is hidden only when both buttons are absent; a single missing button is
            // hidden on its own by setButton.
            if (positive == null && negative == null) {
                layout.findViewById(R.id.ll_dialog_buttons).setVisibility(View.GONE);
            }
            return dialog;
        }

        private void setText(TextView view, String text) {
            // Null or empty text hides the view instead of leaving a blank line.
            if (TextUtils.isEmpty(text)) {
                view.setVisibility(View.GONE);
            } else {
                view.setText(text);
            }
        }

        private void setButton(final MyDialog dialog, TextView button, String text,
                               final DialogListener listener) {
            // A null text means no button, while an empty string still shows a button without a
            // label.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, and a button without a listener simply
                    // closes the dialog.
                    if (listener != null) {
                        listener.onClick(dialog, dialog.getValue());
                    }
                    dialog.dismiss();
                }
            });
        }
    }
}
