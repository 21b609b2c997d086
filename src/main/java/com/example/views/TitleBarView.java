/*
 * A horizontal title bar that inflates view_title_bar into itself. Its setters show, hide or
 * relabel the left icon, title, search box, search button, right text, right details area, map
 * icon and svg-big icon. Taps on the clickable children all reach one onClick, which matches the
 * tapped view and calls the registered listener. The search box reports its text after every edit.
 * Each listener is optional, and an unset one makes its tap do nothing.
 */
package com.example.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.xhdlsm.R;
import com.tencent.smtt.sdk.WebView;

/**
 * 标题栏：左侧图标、标题、搜索框、右侧文字及右侧图标
 */
public class TitleBarView extends LinearLayout implements View.OnClickListener {

    /**
     * Called when the left icon is tapped or clickLeft is invoked from code.
     */
    public interface OnImageClickListener {
        void onImageClickListener();
    }

    /**
     * Called on taps of the right text.
     */
    public interface OnRightClickListener {
        void onRightClickListener();
    }

    /**
     * Called on taps of the search button.
     */
    public interface OnSearchClick {
        void OnSearchClick();
    }

    /**
     * Receives the full search text after each change, including "" after cleanSearch.
     */
    public interface OnSearchWatcher {
        void OnSearchWatcher(String text);
    }

    /**
     * Called on taps of the map icon.
     */
    public interface ToMapClick {
        void toMapClick();
    }

    /**
     * Called on taps of the iv_title_svg_big icon.
     */
    public interface OnSVGBigClick {
        void onSVGBigClick();
    }

    private ImageView ivLeft;
    private TextView tvTitle;
    private EditText etSearch;
    private TextView tvSearch;
    private TextView tvRight;
    private LinearLayout llRightDetails;
    private ImageView ivSvgBig;
    private ImageView ivToMap;

    /**
     * All six listeners start null and are checked before each use, so registering any of them is
     * optional.
     */
    private OnImageClickListener onImageClickListener;
    private OnRightClickListener onRightClickListener;
    private OnSearchClick onSearchClick;
    private OnSearchWatcher onSearchWatcher;
    private ToMapClick toMapClick;
    private OnSVGBigClick onSVGBigClick;
    private WebView webView;

    /**
     * Inflating with attachToRoot true places the layout inside this view, so the findViewById
     * calls that follow can find its children.
     */
    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        ivLeft = (ImageView) findViewById(R.id.iv_title_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        etSearch = (EditText) findViewById(R.id.et_title_search);
        tvSearch = (TextView) findViewById(R.id.tv_title_search);
        tvRight = (TextView) findViewById(R.id.tv_title_right);
        llRightDetails = (LinearLayout) findViewById(R.id.ll_title_right_details);
        ivSvgBig = (ImageView) findViewById(R.id.iv_title_svg_big);
        ivToMap = (ImageView) findViewById(R.id.iv_title_to_map);
        ivLeft.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        ivSvgBig.setOnClickListener(this);
        ivToMap.setOnClickListener(this);
        // Only afterTextChanged acts. It also fires for changes made in code, such as setText("")
        // in cleanSearch.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onSearchWatcher != null) {
                    onSearchWatcher.OnSearchWatcher(s.toString());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Identity checks against the cached children select the action. The left icon goes
        // through clickLeft so code can trigger the same action without a tap.
        if (v == ivLeft) {
            clickLeft();
        } else if (v == tvSearch) {
            if (onSearchClick != null) {
                onSearchClick.OnSearchClick();
            }
        } else if (v == tvRight) {
            if (onRightClickListener != null) {
                onRightClickListener.onRightClickListener();
            }
        } else if (v == ivSvgBig) {
            if (onSVGBigClick != null) {
                onSVGBigClick.onSVGBigClick();
            }
        } else if (v == ivToMap) {
            if (toMapClick != null) {
                toMapClick.toMapClick();
            }
        }
    }

    public void setTitleContent(String text) {
        tvTitle.setText(text);
    }

    /** 详情页标题颜色 */
    public void setTitleColor() {
        tvTitle.setTextColor(getResources().getColor(R.color.title_detail_text));
    }

    public void setImageVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden icon takes no space.
        ivLeft.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setIvResource(int res) {
        ivLeft.setImageResource(res);
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        onImageClickListener = listener;
    }

    public OnImageClickListener getOnImageClickListener() {
        return onImageClickListener;
    }

    /** 执行左侧图标的点击事件 */
    public void clickLeft() {
        if (onImageClickListener != null) {
            onImageClickListener.onImageClickListener();
        }
    }

    public void setRightVisible(boolean visible) {
        tvRight.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightContent(String text) {
        tvRight.setText(text);
    }

    public void setOnRightClickListener(OnRightClickListener listener) {
        onRightClickListener = listener;
    }

    public void setRightDetailsVisible(boolean visible) {
        llRightDetails.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSVGBig(OnSVGBigClick listener) {
        onSVGBigClick = listener;
    }

    public void settoMapClick(ToMapClick listener) {
        toMapClick = listener;
    }

    public void hideToMap() {
        ivToMap.setVisibility(View.GONE);
    }

    /**
     * The hint is set even when hiding, so it is already in place if the box is shown later.
     */
    public void setSearch(boolean show, String hint) {
        etSearch.setVisibility(show ? View.VISIBLE : View.GONE);
        etSearch.setHint(hint);
    }

    public void setSearchWatcher(OnSearchWatcher watcher) {
        onSearchWatcher = watcher;
    }

    public void cleanSearch() {
        etSearch.setText("");
    }

    public void setSearchClickable(boolean show) {
        tvSearch.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setSearchClick(OnSearchClick listener) {
        onSearchClick = listener;
    }

    /** 页面设置自己的标题栏前隐藏所有可选控件 */
    public void hideAll() {
        etSearch.setVisibility(View.GONE);
        tvSearch.setVisibility(View.GONE);
        tvRight.setVisibility(View.GONE);
        llRightDetails.setVisibility(View.GONE);
        ivToMap.setVisibility(View.VISIBLE);
        ivLeft.setVisibility(View.GONE);
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }
}
