/*
 * Tab-host Activity base. onCreate sets the subclass layout, opens a DBxhdlHelper into helper,
 * then runs initView and initData in that order. changeFragment adds each fragment to
 * R.id.fl_content only the first time and remembers it in fragmentList. On every switch it hides
 * the other remembered fragments. The fragment shown last becomes currentFragment, which onKeyDown
 * asks first about back presses.
 */
package com.example.xhdlsm;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;

import com.example.db.DBxhdlHelper;
import com.example.views.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部分页的主界面基类：每个分页的Fragment只添加一次，切换时显示当前页、隐藏其余页
 */
public abstract class BaseFragmentActivity extends Activity {

	protected DBxhdlHelper helper;
	protected TitleBarView mTitleBarView;
	private Fragment currentFragment;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentLayout());
		helper = new DBxhdlHelper(this);
		initView();
		initData();
	}

	public abstract int getContentLayout();

	protected abstract void initView();

	protected abstract void initData();

	/**
	 * 显示fragment，隐藏其余已添加的页；两个标志位保留调用方的写法，没有各自的行为
	 */
	public void changeFragment(Fragment fragment, boolean a, boolean b) {
		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		for (Fragment f : fragmentList) {
			if (f != fragment) {
				transaction.hide(f);
			}
		}
		// A fragment seen before is only shown again, so its views and state survive tab switches
		// instead of being recreated.
		if (!fragmentList.contains(fragment)) {
			fragmentList.add(fragment);
			transaction.add(R.id.fl_content, fragment);
		}
		transaction.show(fragment);
		transaction.commit();
		// Runs the commit at once rather than later, so the fragment is attached and visible
		// before currentFragment is updated and the method returns.
		manager.executePendingTransactions();
		currentFragment = fragment;
	}

	/**
	 * 各分页在onResume时传入自己的标题栏
	 */
	public void setmTitleBarView(TitleBarView bar) {
		mTitleBarView = bar;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The page is asked only for the back key and only when it is a BaseFragment; when it
		// returns false, Activity's own key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && currentFragment instanceof BaseFragment
				&& ((BaseFragment) currentFragment).onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
