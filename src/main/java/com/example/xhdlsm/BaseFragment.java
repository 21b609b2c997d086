/*
 * Abstract Fragment base: onCreateView inflates the subclass layout and records the host activity,
 * then calls initView before initData. That order lets initView look up views through findViewById
 * here, which searches the inflated view. BaseFragmentActivity passes back presses to onKeyDown,
 * which returns false unless a subclass overrides it.
 */
package com.example.xhdlsm;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;

public abstract class BaseFragment extends Fragment {

	/**
	 * Set from getActivity in onCreateView before initView runs, so both init methods can use it.
	 */
	protected Activity activity;
	protected WebView useWeb;
	protected long firstTime;
	protected long secondTime;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(getContentLayout(), container, false);
		activity = getActivity();
		initView();
		initData();
		return view;
	}

	public abstract int getContentLayout();

	protected abstract void initView();

	protected abstract void initData();

	/**
	 * Searches only this fragment's inflated view, so it works only after onCreateView has
	 * assigned view.
	 */
	public View findViewById(int id) {
		return view.findViewById(id);
	}

	/**
	 * 返回键先交给当前显示的分页处理，返回true表示已处理
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
