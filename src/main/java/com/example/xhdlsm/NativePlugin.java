/*
 * Bridges JavaScript running in a WebView to native Android features. Page scripts call the
 * annotated methods, which mostly post their work to the UI thread with runOnUiThread. They answer
 * by loading a "javascript:name(arg)" URL whose function name the page passed in. HTTP calls from
 * the page go through nativePost, nativeGet or nativePut, which add the device macAddress and show
 * a shared wait dialog; three device-control URL patterns go to a long-timeout client with a
 * longer dialog timer. A 401 reply in the request handlers funnels into toFreshToken, where
 * concurrent failures share one token refresh task and each then replays its own request, while a
 * 403 goes to Utils.cleanLogin instead. Other methods configure the title bar from JSON, open
 * dialogs or activities, and read or store values in SharedHelper, and the wait dialog, its timer
 * thread, the long-request flag and the refresh task are instance state shared by all of these
 * calls.
 */
package com.example.xhdlsm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONArray;
import com.example.util.HttpUtils.APPResponseHandler;
import com.example.util.HttpUtils.APPRestClient;
import com.example.util.HttpUtils.APPRestClientLong;
import com.example.util.MyMD5;
import com.example.util.OverallSituationData;
import com.example.util.PublicFunction;
import com.example.util.SharedHelper;
import com.example.util.Utils;
import com.example.views.DialogListener;
import com.example.views.GuideImage;
import com.example.views.MyDialog;
import com.example.views.MyProgressBar;
import com.example.views.TitleBarView;
import com.example.views.TitleBarView.OnImageClickListener;
import com.example.views.TitleBarView.OnRightClickListener;
import com.example.views.TitleBarView.OnSearchClick;
import com.example.views.TitleBarView.OnSearchWatcher;
import com.example.views.TitleBarView.ToMapClick;
import com.example.xhdlsm.map.MapUtil;
import com.example.xhdlsm.model.CheckData;
import com.tencent.smtt.sdk.WebView;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Holds one activity, its WebView and optionally a title bar, and acts on them when the page calls
 * in. Callback names passed by the page are spliced unquoted into the javascript: URL, so they
 * must be plain JavaScript function names.
 */
public class NativePlugin {

	/**
	 * Target of every JavaScript callback and of navigation such as goBack; set once by the
	 * constructor.
	 */
	private WebView webView;
	public static final String NAME = "SysClientJs";
	public static final String TAG = "NativePlugin";
	/**
	 * Host activity. Several methods check its concrete class (NewMainEntranceActivity,
	 * WebViewActivity, WebCookieActivity) and do nothing, or something reduced, for other hosts.
	 */
	private Activity activity;
	private static char ER_SPLIT_CHAR = 29;
	/**
	 * The single wait dialog shared by all requests. It is null when none is showing, is created
	 * on demand in showWaitDialog, and is reset to null by hideWaitDialog, dismissDialog and the
	 * timer thread, so the next show builds a fresh one.
	 */
	private MyProgressBar loadProgress;
	/**
	 * True while a long-timeout request is in flight. getLongH5 and postLongH5 set it,
	 * hideWaitDialog clears it, and the timer thread reads it when the activity is finishing.
	 */
	private boolean isLongh5=false;
	/**
	 * Timer thread for the wait dialog. While it is non-null no second timer starts; it clears
	 * itself after sleeping, and the long-request handlers interrupt it when they finish.
	 */
	private Thread loadThread;
	/**
	 * Shared token refresh task. It is non-null while at least one 401 handler is waiting on it,
	 * and the last waiter in toFreshToken resets it to null.
	 */
	private FutureTask tokenTask;

	/**
	 * Stays null with the two-argument constructor. hideTitle checks for that, but setNativeTitle,
	 * setNativeSearch, cleanSearch and hideToMap use it directly, so pages calling those expect it
	 * to be set.
	 */
	TitleBarView mTitleBarView;

	/**
	 * For hosts without a native title bar; mTitleBarView stays null.
	 */
	public NativePlugin(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	/**
	 * For hosts whose title bar the page drives through setNativeTitle and related methods.
	 */
	public NativePlugin(Activity activity, WebView webView,
			TitleBarView mTitleBarView) {
		this.activity = activity;
		this.webView = webView;
		this.mTitleBarView = mTitleBarView;
	}

	// JavascriptInterface 方法必须加上
	@JavascriptInterface
	public void post(String requestUrl, String data, String succesCallBack,
					 String fCallBack) {
		// Checks that data parses as a JSON object before anything is sent. On a parse failure the
		// failure callback gets a fixed message string and no request is made; otherwise the work
		// goes to nativePost, which queues itself on the UI thread again.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject parms = null;
				try {
					parms = new JSONObject(data);
				}catch (Exception e) {
					webView.loadUrl("javascript:" + fCallBack + "('请检查请求参数')");
					return;
				}
				nativePost(requestUrl, data, succesCallBack, fCallBack);
			}
		});

	}

	@JavascriptInterface
	public void toast(String msg) {
		PublicFunction.getToast(activity, msg);

	}
	@JavascriptInterface
	public void finish() {
		activity.finish();
	}

	@JavascriptInterface
	public void getUser(String scallback) {
		// Built outside the runnable and filled inside it. The callback receives it as a
		// JavaScript object literal with phoneNumber, userAccount and userSystem fields.
		final JSONObject user = new JSONObject();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					new MyMD5().GetMD5Code(OverallSituationData.UserPW);
					user.put("phoneNumber",OverallSituationData.phoneNumber);
					user.put("userAccount",OverallSituationData.UserName);
					user.put("userSystem",OverallSituationData.ProjectDesc);
					// Any exception in this block is swallowed, so in that case the page gets no
					// callback at all.
					webView.loadUrl("javascript:"+scallback+"("+user.toString()+")");
				}catch (Exception e) {
				}

			}
		});
	}

	@JavascriptInterface
	public void hideTabbar(final boolean isHide) {
		// Only the main entrance activity has the rg view this toggles; for any other host the
		// call does nothing.
		if (activity instanceof NewMainEntranceActivity) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isHide) {
						// Hiding skips the call when rg is already GONE; showing always sets
						// VISIBLE.
						if(((NewMainEntranceActivity)activity).rg.getVisibility()!=View.GONE){
							((NewMainEntranceActivity) activity).rg
									.setVisibility(View.GONE);
						}

					} else {
						((NewMainEntranceActivity) activity).rg
								.setVisibility(View.VISIBLE);
					}

				}
			});

		}

	}
	@JavascriptInterface
	public void debug(List<String>list){
		Log.e("TAG","!!!!!!!!!");
	}

	@JavascriptInterface
	public void hideTitle(final boolean ishide) {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Only hiding is handled, and false leaves the title bar as it is. Hiding also
				// removes the back-image listener.
				if (mTitleBarView != null) {
					if (ishide) {
						mTitleBarView.setVisibility(View.GONE);
						mTitleBarView.setOnImageClickListener(null);
					}

				}

			}
		});

	}

	@JavascriptInterface
	public void setNativeTitle(final String json) {
		Log.e("!!!!!!!!!!", json);
		// Hosts are handled differently. Main entrance and WebViewActivity hosts get the full
		// layout below, WebCookieActivity gets a reduced one, and any other host ignores the call.
		// Recognised keys are title, search, searchText, searchBack, leftShow, leftClick,
		// rightShow, rightText and rightClick, e.g.
		// {"title":"T","leftShow":true,"leftClick":"backClick","rightShow":false}.
		if (activity instanceof NewMainEntranceActivity
				|| activity instanceof WebViewActivity) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// The bar is made visible and reset with hideAll first, so parts
						// configured by an earlier page do not survive into this one; only what
						// this JSON enables is shown again.
						mTitleBarView.setVisibility(View.VISIBLE);
						mTitleBarView.hideAll();
						final JSONObject js = new JSONObject(json);
						mTitleBarView.setTitleContent(js.optString("title"));

						// 处理搜索
						if ("searchInput".equals(js.optString("search"))) {
							// 是输入框搜索
							mTitleBarView.setSearch(true,
									js.optString("searchText"));
							mTitleBarView
									.setSearchWatcher(new OnSearchWatcher() {
										@Override
										public void OnSearchWatcher(String text) {
											webView.copyBackForwardList();
											// In input mode each text change calls the function
											// named by searchBack with the trimmed text as a
											// quoted JavaScript string. For example, typing " pump
											// " calls searchBack("pump").
											webView.loadUrl("javascript:"
													+ js.optString("searchBack")
													+ "("
													+ JSONObject.quote(text.trim())
													+ ")");

										}
									});


						} else if ("searchClick"
								.equals(js.optString("search"))) {
							// 不是输入框搜索
							mTitleBarView.setSearchClickable(true);
							mTitleBarView
									.setSearchClick(new OnSearchClick() {
										@Override
										public void OnSearchClick() {
											// In click mode the function called is the value of
											// "search" itself, so the page must define a function
											// named searchClick.
											webView.loadUrl("javascript:"
													+ js.optString("search")
													+ "()");

										}
									});
						}

						// 处理返回按钮
						if (js.optBoolean("leftShow")) {
							mTitleBarView.setImageVisible(true);
						} else {
							mTitleBarView.setImageVisible(false);

						}
						// With leftShow false the listener is cleared as well as the image hidden.
						mTitleBarView
								.setOnImageClickListener(!js.optBoolean("leftShow") ? null : new OnImageClickListener() {
									@Override
									public void onImageClickListener() {
										// "backClick" is reserved: it steps back in the WebView
										// history when there is any and otherwise does nothing.
										// Any other leftClick value is called as a function with
										// no arguments.
										if (js.optString("leftClick")
												.equals("backClick")) {
											if(webView.canGoBack()){
												webView.goBack();
											}
										} else {
											webView.loadUrl("javascript:"
													+ js.optString("leftClick")
													+ "()");
										}

									}
								});
						if (js.optBoolean("rightShow")) {
							mTitleBarView.setRightContent(js.optString("rightText"));
							mTitleBarView.setRightVisible(true);
							mTitleBarView.setOnRightClickListener(new OnRightClickListener() {
								@Override
								public void onRightClickListener() {
									// The right button's text decides whether rightClick is
									// called. "导航" calls it, "查询" suppresses it, and any other
									// text calls it too.
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// 右侧按钮为“查询”时不回调
											if (js.optString("rightText").equals("导航")) {
												webView.loadUrl("javascript:"
														+ js.optString("rightClick") + "()");
											} else if (!js.optString("rightText").equals("查询")) {
												webView.loadUrl("javascript:"
														+ js.optString("rightClick") + "()");
											}

										}
									});

								}
							});
						} else {
							mTitleBarView.setRightVisible(false);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else if (activity instanceof WebCookieActivity) {
			// The WebCookieActivity variant does not force the bar visible. Its right side is the
			// map/details control wired through ToMapClick to rightClick, and rightText is not
			// used.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					try {
						mTitleBarView.hideAll();
						final JSONObject js = new JSONObject(json);
						mTitleBarView.setTitleContent(js.optString("title"));
						if (js.optBoolean("leftShow")) {
							mTitleBarView.setImageVisible(true);
							mTitleBarView
									.setOnImageClickListener(new OnImageClickListener() {
										@Override
										public void onImageClickListener() {
											if (js.optString("leftClick")
													.equals("backClick")) {
												// Here "backClick" closes the whole activity rather
												// than walking the WebView history.
												activity.finish();
											} else {
												webView.loadUrl("javascript:"
														+ js.optString("leftClick")
														+ "()");
											}

										}
									});
						} else {
							mTitleBarView.setImageVisible(false);

						}
						if (js.optBoolean("rightShow")) {
							mTitleBarView.setRightDetailsVisible(true);
							mTitleBarView.settoMapClick(new ToMapClick() {
								@Override
								public void toMapClick() {
									webView.loadUrl("javascript:"
											+ js.optString("rightClick") +"()");

								}
							});
						} else {
							mTitleBarView.setRightVisible(false);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});


		}

	}

	@JavascriptInterface
	public void setNativeSearch(final String json) {
		// Follows the same layout rules as setNativeTitle, but only for the main entrance
		// activity, and with the fixed search and right-button behaviour below.
		if (activity instanceof NewMainEntranceActivity) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						mTitleBarView.setVisibility(View.VISIBLE);
						mTitleBarView.hideAll();
						final JSONObject js = new JSONObject(json);
						// An empty title leaves the title text as hideAll left it instead of
						// setting it.
						if(!Utils.isEmpty(js.optString("title"))){
							mTitleBarView.setTitleContent(js.optString("title"));
						}
						// 搜索
						if ("searchInput".equals(js.optString("search"))) {
							// 是输入框搜索
							mTitleBarView
									.setSearchWatcher(new OnSearchWatcher() {
										@Override
										public void OnSearchWatcher(String text) {
											webView.copyBackForwardList();
											// Unlike setNativeTitle, the function name is fixed to
											// searchInput, searchBack is ignored and the text is
											// passed untrimmed.
											webView.loadUrl("javascript:searchInput("+JSONObject.quote(text)+")");
										}
									});
							mTitleBarView.setSearch(true,
									js.optString("searchText"));

						} else if ("searchClick".equals(js
								.optString("search"))) {
							// 不是输入框搜索
							mTitleBarView.setSearchClickable(true);
							mTitleBarView
									.setSearchClick(new OnSearchClick() {
										@Override
										public void OnSearchClick() {
											webView.loadUrl("javascript:"
													+ js.optString("search")
													+ "()");

										}
									});
						}

						// 处理返回按钮
						if (js.optBoolean("leftShow")) {
							mTitleBarView.setImageVisible(true);
							mTitleBarView
									.setOnImageClickListener(new OnImageClickListener() {
										@Override
										public void onImageClickListener() {
											if (js.optString("leftClick")
													.equals("backClick")) {
												if(webView.canGoBack()){
													webView.goBack();
												}
											} else {
												webView.loadUrl("javascript:"
														+ js.optString("leftClick")
														+ "()");
											}

										}
									});
						} else {
							mTitleBarView.setImageVisible(false);
							// Clearing the listener keeps a hidden back image from running the
							// previous page's leftClick.
							mTitleBarView.setOnImageClickListener(null);

						}
						if (js.optBoolean("rightShow")) {
							mTitleBarView.setRightContent(js.optString("rightText"));
							mTitleBarView.setRightVisible(true);
							mTitleBarView.setOnRightClickListener(new OnRightClickListener() {
								@Override
								public void onRightClickListener() {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The right button always calls rightClick, whatever
											// rightText says.
											webView.loadUrl("javascript:" + js.optString("rightClick")	+ "()");

										}
									});

								}
							});
						} else {
							mTitleBarView.setRightVisible(false);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	@JavascriptInterface
	public void cleanSearch() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTitleBarView.cleanSearch();
			}
		});

	}

	@JavascriptInterface
	public void testReturn(final String contactCallback) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Passes a fixed numeric literal, so the page receives a number rather than a
				// string.
				webView.loadUrl("javascript:" + contactCallback +"(1111111111111111)");

			}
		});

	}

	@JavascriptInterface
	public void getUserPermission(final String scallback) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean hasPermission = false;
				// Only a thresholdStatus of exactly 1 grants permission. The callback receives a
				// bare true or false.
				if(OverallSituationData.thresholdStatus ==1){
					hasPermission = true;
				}
				webView.loadUrl("javascript:"+scallback+"("+hasPermission+")");

			}
		});

	}

	@JavascriptInterface
	public void getUserSwitchPermission(final String scallback) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean hasTeleCtrl = OverallSituationData.getIsHasTeleCtrl();
				webView.loadUrl("javascript:"+scallback+"("+hasTeleCtrl+")");

			}
		});

	}

	@JavascriptInterface
	public void toNativeDetail(final String json,final String htmlUrl) {
		Log.e("TAG", json);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Appends a query string built from the JSON fields to htmlUrl, with each
					// value percent-encoded by Uri.encode. For example, "d.html" with
					// {"id":"7","n":"a b"} gives "d.html?id=7&n=a%20b&", in the JSONObject's key
					// order. The trailing "&" is kept and an empty object gives "d.html?".
					// getHtmlUrl then makes the final URL that a new WebCookieActivity opens, and
					// any exception here is swallowed so nothing opens.
					StringBuilder sb = new StringBuilder();
					sb.append(htmlUrl);
					JSONObject js = new JSONObject(json);
					Iterator<String> it  = js.keys();
					sb.append("?");
					while(it.hasNext()){
						String key = it.next();
						sb.append(key + "=" +Uri.encode(js.getString(key)) + "&");
					}
					String url = OverallSituationData.getHtmlUrl(sb.toString());

					Intent intent = new Intent();
					intent.setClass(activity, WebCookieActivity.class);
					intent.putExtra("htmlUrl", url);
					intent.putExtra("isDouble", true);
					activity.startActivity(intent);

				} catch (Exception e) {
				}
			}
		});

	}

	@JavascriptInterface
	public void setSvgPath(final String json) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Parsed with fastjson. svgUrl is resolved through getUrl and replaySvgPath is
					// passed on as given; only a WebCookieActivity host receives them.
					com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSONObject.parseObject(json);
					if (activity instanceof WebCookieActivity) {
						((WebCookieActivity) activity).setSvgPath(OverallSituationData.getUrl(jo.getString("svgUrl")));
						((WebCookieActivity) activity).setReplaySvgPath(jo.getString("replaySvgPath"));
					}
				} catch (Exception e) {
				}
			}
		});

	}

	@JavascriptInterface
	public void toMap(String lat, String lng) {
		// Runs on the calling thread. An unparsable coordinate, or any exception from the map
		// dialog, ends in the error toast rather than a callback.
		try {
			double dlat = Double.parseDouble(lat);
			double dlng = Double.parseDouble(lng);
			MapUtil mapUtils = new MapUtil(activity);
			mapUtils.showMapDialog(dlat, dlng);
		} catch (Exception e) {
			PublicFunction.getToast(activity, "终端经纬度信息异常！");
		}

	}

	@JavascriptInterface
	public void nativePost(final String url,final String data,
						   final String succesCallBack, final String fCallBack) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Threshold and remote-control URLs, matched by substring anywhere in the URL, go
				// to the long-timeout client with a 125 s dialog. Every other URL uses the regular
				// client and a 30 s dialog.
				if (url.contains("device/set/thresholds") || url.contains("device/call/thresholds") || url.contains("device/remote-control")) {
					postLongH5(url, data, succesCallBack, fCallBack);
				} else {
					postH5(url, data, succesCallBack, fCallBack);
				}
			}
		});


	}

	@JavascriptInterface
	public void nativeGet(final String url,final String data,
						  final String succesCallBack, final String fCallBack) {

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Uses the same routing as nativePost, so a GET to one of these paths also uses
				// the long-timeout client.
				if (url.contains("device/set/thresholds") || url.contains("device/call/thresholds") || url.contains("device/remote-control")) {
					getLongH5(url, data, succesCallBack, fCallBack);
				} else {
					getH5(url, data, succesCallBack, fCallBack);
				}
			}
		});

	}
	@JavascriptInterface
	public void nativePut(final String url,final String data,
						  final String succesCallBack, final String fCallBack) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// PUT has no long-timeout route; every URL goes to putH5.
				putH5(url, data, succesCallBack, fCallBack);
			}
		});
	}

	private void putH5(final String url,final String data,final String succesCallBack, final String fCallBack) {
		// The wait dialog is shown before the network check and is hidden again if the device is
		// offline.
		showWaitDialog();
		String httpUrl = OverallSituationData.getUrl(url);
		JSONObject parms = null;
		try {
			// A missing body, or the literal text "null", becomes an empty object, so the request
			// still carries macAddress.
			if (data == null || data.equals("null")) {
				parms = new JSONObject();
			} else {
				parms = new JSONObject(data);
			}
			parms.put("macAddress", OverallSituationData.macAddressStr);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (!PublicFunction.isNetworkConnected(activity)) {
			hideWaitDialog();
			webView.loadUrl("javascript:" + fCallBack + "('网络异常，请稍后重试！')");

		}else{

			// If data is not valid JSON, parms stays null and the raw data string is sent
			// unchanged, without macAddress.
			APPRestClient.put(httpUrl,parms == null ? data : parms.toString(),
					new APPResponseHandler<JSONObject>(JSONObject.class) {
						@Override
						public void onSuccess(final JSONObject result) {
							try {
								Log.e("H5GET", result.toString());
								webView.loadUrl("javascript:" + succesCallBack
										+ "(" + result.toString() + ")");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(final String code,final String msg) {
							Log.e("SH5GET", msg);
							// A 401 triggers a token refresh and, if it succeeds, a replay of the
							// original arguments as a PUT (type 3); the replay rebuilds the body,
							// so macAddress is added again. A 403 hands the message to
							// Utils.cleanLogin and the page gets no callback. Any other code
							// passes the quoted message to fCallBack.
							if ("401".equals(code)) {
								toFreshToken(url,data,succesCallBack,fCallBack,3);
							}else if ("403".equals(code)) {
						        Utils.cleanLogin(activity, msg);
				                return;
				            }else{
								webView.loadUrl("javascript:"+fCallBack+"("+JSONObject.quote(msg)+")");
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Hiding the dialog is left to onFinish; onSuccess and onFailure do
							// not hide it themselves.
							hideWaitDialog();
						}
					});
		}
	}

	private void getH5(final String url,final String data,final String succesCallBack, final String fCallBack) {
		showWaitDialog();
		// GET parameters go to the client as a JSONObject rather than a string; macAddress is
		// added the same way as for PUT.
		final String httpUrl = OverallSituationData.getUrl(url);
		JSONObject params = null;
		try {
			if (data == null || data.equals("null")) {
				params = new JSONObject();
			} else {
				params = new JSONObject(data);
			}
			params.put("macAddress", OverallSituationData.macAddressStr);

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (!PublicFunction.isNetworkConnected(activity)) {
			hideWaitDialog();
			webView.loadUrl("javascript:" + fCallBack + "('网络异常，请稍后重试！')");

		}else{
			APPRestClient.get(httpUrl, params,
					new APPResponseHandler<JSONObject>(JSONObject.class) {
						@Override
						public void onSuccess(final JSONObject result) {
							try {
								Log.e("H5GET", result.toString());
								// The success callback is posted back to the UI thread here, while
								// the other request handlers in this class call loadUrl directly.
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										webView.loadUrl("javascript:"	+ succesCallBack+ "(" + String.valueOf(result)	+ ")");

									}
								});

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(final String code,final String msg) {
							Log.e("SH5GET", msg);
							if ("401".equals(code)) {
								// Type 2 replays through nativeGet, so the URL is routed again and
								// a long-timeout path stays long.
								toFreshToken(url,data,succesCallBack,fCallBack,2);
							}else if ("403".equals(code)) {
						        Utils.cleanLogin(activity, msg);
				                return;
				            }else{
								webView.loadUrl("javascript:"+fCallBack+"("+JSONObject.quote(msg)+")");
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							hideWaitDialog();
						}
					});
		}
	}

	private void getLongH5(final String url,final String data,final String succesCallBack, final String fCallBack) {
		// 125000 ms gives the dialog a 125 s timer instead of the default 30 s. isLongh5 marks the
		// request as long for the timer thread.
		showWaitDialog(125000);
		isLongh5=true;
		String httpUrl = OverallSituationData.getUrl(url);
		JSONObject parms = null;
		try {
			if (data == null || data.equals("null")) {
				parms = new JSONObject();
			} else {
				parms = new JSONObject(data);
			}

			parms.put("macAddress", OverallSituationData.macAddressStr);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (!PublicFunction.isNetworkConnected(activity)) {
			hideWaitDialog();
			webView.loadUrl("javascript:" + fCallBack + "('网络异常，请稍后重试！')");

		}else{
			APPRestClientLong.get(httpUrl, parms,
					new APPResponseHandler<JSONObject>(JSONObject.class) {
						@Override
						public void onSuccess(final JSONObject result) {
							try {
								Log.e("H5GET", result.toString());
								webView.loadUrl("javascript:" + succesCallBack
										+ "(" + result.toString() + ")");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(final String code,final String msg) {
							Log.e("SH5GET", msg);
							if ("401".equals(code)) {
								toFreshToken(url,data,succesCallBack,fCallBack,2);
							}else if ("403".equals(code)) {
						        Utils.cleanLogin(activity, msg);
				                return;
				            }else{
							webView.loadUrl("javascript:"+fCallBack+"("+JSONObject.quote(msg)+")");
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							hideWaitDialog();
							// Interrupting the sleeping timer makes Thread.sleep throw
							// InterruptedException, which the timer's catch turns into
							// dismissDialog. Clearing the field lets the next showWaitDialog start
							// a new timer.
							if (loadThread!=null) {
								loadThread.interrupt();
								loadThread=null;
							}

						}
					});
		}
	}


	private void postH5(final String url,final String data,
			final String succesCallBack, final String fCallBack) {

		// Here the network check comes first, so an offline call never shows the dialog.
		// hideWaitDialog still runs, and with no dialog it only resets isLongh5.
		if (!PublicFunction.isNetworkConnected(activity)) {
			hideWaitDialog();
			webView.loadUrl("javascript:" + fCallBack + "('网络异常，请稍后重试！')");

		}else{
			showWaitDialog();
			String httpUrl = OverallSituationData.getUrl(url);
			// params defaults to the raw data. Only when data parses is macAddress added and the
			// body re-serialised, so a non-JSON body is sent as given.
			String params=data;
			JSONObject parms = null;
			try {
				parms = new JSONObject(data);

				parms.put("macAddress", OverallSituationData.macAddressStr);
				 params=parms.toString();
			} catch (Exception e) {
			}
			APPRestClient.post(httpUrl, params,
					new APPResponseHandler<JSONObject>(JSONObject.class) {
						@Override
						public void onSuccess(final JSONObject result) {
							try {
								Log.e("H5POST", result.toString());
								webView.loadUrl("javascript:" + succesCallBack
										+ "(" + result.toString() + ")");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(final String code,final String msg) {
							if ("401".equals(code)) {
								// Type 1 replays through nativePost with the original data, so
								// routing and macAddress insertion run again.
								toFreshToken(url,data,succesCallBack,fCallBack,1);
							} else if ("403".equals(code)) {
						        Utils.cleanLogin(activity, msg);
				                return;
				            }else{
								webView.loadUrl("javascript:"+fCallBack+"("+JSONObject.quote(msg)+")");
							}

						}

						@Override
						public void onFinish() {
							super.onFinish();
							hideWaitDialog();
						}
					});
		}
	}

	private void postLongH5(final String url,final String data,
			final String succesCallBack, final String fCallBack) {
		if (!PublicFunction.isNetworkConnected(activity)) {
			hideWaitDialog();
			webView.loadUrl("javascript:" + fCallBack + "('网络异常，请稍后重试！')");

		}else{
			// Same flow as postH5, but on the long-timeout client with the 125 s dialog timer and
			// isLongh5 set.
			showWaitDialog(125000);
			isLongh5=true;
			String httpUrl = OverallSituationData.getUrl(url);
			String params = data;
			JSONObject parms = null;
			try {
				parms = new JSONObject(data);
				parms.put("macAddress", OverallSituationData.macAddressStr);
				params = parms.toString();

			} catch (Exception e) {
			}
			APPRestClientLong.post(httpUrl, params,
					new APPResponseHandler<JSONObject>(JSONObject.class) {
						@Override
						public void onSuccess(final JSONObject result) {
							try {
								Log.e("H5POST", result.toString());
								webView.loadUrl("javascript:" + succesCallBack
										+ "(" + result.toString() + ")");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(final String code,final String msg) {
							if ("401".equals(code)) {
								toFreshToken(url,data,succesCallBack,fCallBack,1);
							}else if ("403".equals(code)) {
						        Utils.cleanLogin(activity, msg);
				                return;
				            }else{
							webView.loadUrl("javascript:"+fCallBack+"("+JSONObject.quote(msg)+")");
							}

						}

						@Override
						public void onFinish() {
							super.onFinish();
							hideWaitDialog();
							// Stops the dialog timer the same way as getLongH5.
							if (loadThread!=null) {
								loadThread.interrupt();
								loadThread=null;
							}
						}
					});
		}

	}


	/**
	 * Counts callers of toFreshToken that are waiting on the current tokenTask; the last one to
	 * finish clears tokenTask.
	 */
	private AtomicInteger count = new AtomicInteger(0);
	/**
	 * Guards creation of tokenTask, so concurrent 401 handlers start only one refresh.
	 */
	private Object lock = new Object();
	ConcurrentHashMap<String, FutureTask<Connection>> pool = new ConcurrentHashMap<String, FutureTask<Connection>>();

	private int lastTime = 0;

	/**
	 * Coordinates a token refresh for every request that got a 401, then replays that request. The
	 * first caller creates tokenTask and runs it on a new thread; later callers reach get() on the
	 * same task, so one token request serves all of them. get() blocks the calling thread until
	 * refreshToken returns.
	 */
	private void toFreshToken(final String url, final String data,
			final String succesCallBack, final String fCallBack,final int type) {
		count.addAndGet(1);
		// Double-checked creation: the outer test skips the lock once a task exists, and the inner
		// test stops two callers that both saw null from creating two tasks.
		if (tokenTask == null) {
			synchronized (lock) {
				if(tokenTask==null){
				      tokenTask = new FutureTask<String>(new Callable<String>() {
						@Override
						public String call() throws Exception {
							return refreshToken(url,data,succesCallBack,fCallBack);
						}
					});
					new Thread(tokenTask).start();
				}
			}
		}
		String renewed;
		 try {
			 renewed = (String) tokenTask.get();
		 } catch (Exception e) {
			return;
		 }
		// For example, three 401s arrive while a refresh runs, so count goes 1, 2, 3. Each get()
		// returns the same result, count drops to 2, 1, 0, and only the last caller clears
		// tokenTask. The next 401 then starts a new refresh instead of reusing this result.
		count.decrementAndGet();
		if (count.get() < 1) {
			tokenTask = null;
		}
		// Any result other than "1" sends the fixed expired-login message to fCallBack, and the
		// request is not retried.
		if (!"1".equals(renewed)) { // 令牌未能更新，不再重发
			webView.loadUrl("javascript:"+fCallBack+"("+JSONObject.quote("登录已失效，请重新登录")+")");
		}else if(1 == type){ //post，控制类请求仍走长连接
			// Type 1 is POST and 2 is GET; anything else, which is 3 from putH5, is PUT. PUT calls
			// putH5 directly on the current thread instead of going through nativePut.
			nativePost(url, data, succesCallBack, fCallBack);
		}else if (2==type) {//get
			nativeGet(url, data, succesCallBack, fCallBack);
		}else{//put
			putH5(url, data, succesCallBack, fCallBack);
		}
	}

	/**
	 * Fetches a new token synchronously with OkHttp on the task's thread, authorised with the
	 * current Authorization value. On a 2xx reply whose JSON "data" field is non-empty, it stores
	 * the token, calls setHttpHeader on both REST clients and returns "1". A non-2xx reply, a
	 * missing or empty field, or any exception returns "0".
	 */
	private String refreshToken(String url, String data, String succesCallBack, String fCallBack) {
		try {
			OkHttpClient okHttpClient = new OkHttpClient();
			Request.Builder builder = new Request.Builder();
			Request request = builder.url(OverallSituationData.getUrl("/xhdl-e/api/v1/token"))
					.addHeader("Authorization", OverallSituationData.Authorization)
					.get()
					.build();
			Call call = okHttpClient.newCall(request);
			Response response = call.execute();
			if (response.isSuccessful()) {
				String json = response.body().string();
				JSONObject jsonObject = new JSONObject(json);
				String newToken = jsonObject.getString("data");
				if(!Utils.isEmpty(newToken)){
					OverallSituationData.Authorization = newToken;
					APPRestClient.setHttpHeader();
					APPRestClientLong.setHttpHeader();
					return "1";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}

	@JavascriptInterface
	public void saveMsg(String key, String msg) {
		// Stores msg under key in SharedHelper; getMsg reads it back.
		SharedHelper.getInstance().savePS(key, msg);

	}
	@JavascriptInterface
	public void errorWhenRoutePush() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// When offline, loads the no-network page; any other failure loads the general
				// error page. Both load into this WebView.
				if(!PublicFunction.isNetworkConnected(activity)){
					webView.loadUrl(OverallSituationData.getNetNotWorkHtmlUrl());
					return;
				}
				webView.loadUrl(OverallSituationData.getNetErrorHtmlUrl());

			}
		});


	}

	@JavascriptInterface
	public void replaceLoad() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Goes one step back when there is history; otherwise nothing happens.
				if(webView.canGoBack()){
					webView.goBack();
				}
			}
		});


	}

	@JavascriptInterface
	public void getMsg(final String key, final String callBack) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String value = SharedHelper.getInstance()
						.readPS(key);
				// The stored value is inserted unquoted, so it must be a valid JavaScript
				// expression. Saving {"a":1} under k makes getMsg("k","cb") run cb({"a":1}), while
				// plain text abc becomes cb(abc), a variable reference.
				webView.loadUrl("javascript:" + callBack
						+ "(" +value+ ")");
			}
		});

	}

	@JavascriptInterface
	public void loginOut(String removeData) {
		// Runs on the calling thread. On confirm, the logout POST is sent with an empty body and
		// its outcome is ignored.
		final MyDialog.Builder builder = new MyDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage("您将要退出登录？是否继续");
		builder.setPositiveButton("确定", new DialogListener() {
			@Override
			public void onClick(DialogInterface dialog, String value) {
				JSONObject jsonObject = new JSONObject();
				APPRestClient.post(OverallSituationData.getUrl("/xhdl-e/api/v1/user/logout"), jsonObject,
						new APPResponseHandler<JSONObject>(JSONObject.class) {
					@Override
					public void onFailure(String code, String msg) {
					}

					@Override
					public void onSuccess(JSONObject jsonObjectModle) {
					}
				});
				// Local user data is cleared at once, without waiting for the logout reply.
				Utils.cleanUser(activity);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogListener() {
			@Override
			public void onClick(DialogInterface dialog, String value) {
				dialog.dismiss();
			}
		});
		MyDialog myDialog = builder.create2();
		myDialog.setCanceledOnTouchOutside(true);
		myDialog.setCancelable(true);
		// The dialog is shown only while the activity is not finishing.
		if(!activity.isFinishing()){
			myDialog.show();
		}
	}

	@JavascriptInterface
	public void showWaitDialog() {
		// Uses the default message and, through the String overload, the default 30 s timer.
		showWaitDialog("正在加载，请稍候...");
	}
	@JavascriptInterface
	public void hideWaitDialog() {
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	try {
				    // Resetting isLongh5 here is what ends a long request's special treatment by
				    // the timer.
				    isLongh5=false;
				    Log.e("NativePlusin", "hideWaitDialog");
					if (loadProgress!= null){
					 loadProgress.dismiss();
			         if (loadProgress != null) {
						  loadProgress.cancel();
						  // The dialog is dismissed, cancelled and set to null, so the next
						  // showWaitDialog builds a new dialog instead of reusing this one.
						  loadProgress = null;
				     }
			          // The spinner animation lives on the static imageView of MyProgressBar, so
			          // it is stopped separately.
			          MyProgressBar.imageView.clearAnimation();
					}
				}catch (Exception e){
				}
            }
        });

	}
	@JavascriptInterface
	public void showWaitDialog(String msg) {
		// 1000*30 = 30000 ms, the default timer for dialogs the page opens.
		showWaitDialog(msg, 1000*30);
	}

	/**
	 * Not exposed to JavaScript; the long-timeout requests call it with 125000 ms.
	 */
	public void showWaitDialog(int timeTotle) {
		showWaitDialog("正在加载，请稍候...", timeTotle);
	}

	@JavascriptInterface
	public void showWaitDialog(final String msg, final int timeTotle) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// For a finishing activity nothing is shown and no timer starts.
				if (!activity.isFinishing()) {
					// An existing dialog is reused, so msg only takes effect when the dialog is
					// created. A second call with different text keeps the first text.
					if(loadProgress==null){
						loadProgress = MyProgressBar.createDialog(activity);
						loadProgress.setText(msg);
						loadProgress.setCancelable(true);
					}
					if (!loadProgress.isShowing()) {
						loadProgress.show();
					}
					lastTime = timeTotle;
					// Only one timer runs at a time. While one is sleeping, a new call does not
					// start another, so timeTotle takes effect only when no timer is pending.
					if (loadThread==null) {
						loadThread=new Thread(){
							@Override
							public void run() {
								try {
									Thread.sleep(timeTotle);
									// Clearing the field before dismissing lets a later
									// showWaitDialog start a fresh timer.
									loadThread = null;
									Log.e("NativePlusin", "TimehideWaitDialog");
									// The timer leaves the dialog alone when the activity is gone,
									// or when it is finishing and no long request is marked.
									if(activity == null || (activity.isFinishing() && !isLongh5)){
										return;
							        }
									if (loadProgress != null) {
										loadProgress.dismiss();
										if (loadProgress != null) {
											loadProgress.cancel();
											loadProgress = null;
										}
										loadProgress = null;
										MyProgressBar.imageView.clearAnimation();
									}
								} catch (Exception e) {
									// An interrupt during sleep lands here, as does any other
									// exception, and the dialog is dismissed through dismissDialog
									// on the UI thread.
									dismissDialog();
								}
							}
						};
						loadThread.start();
					}
				}
			}
		});
	}

	@JavascriptInterface
	public void dismissDialog() {
		// Same teardown as hideWaitDialog, but isLongh5 is left unchanged.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadProgress != null) {
					loadProgress.dismiss();
					if (loadProgress != null) {
						loadProgress.cancel();
						loadProgress = null;
					}
					loadProgress = null;
					MyProgressBar.imageView.clearAnimation();
				}
			}
		});

	}

	@JavascriptInterface
	public void permissionCheck(final String comfirm) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new MyDialog.Builder(activity).setPositiveButton("确定",
						new DialogListener() {
							@Override
							public void onClick(DialogInterface dialog,
												String value) {
								// Whatever value the dialog reports is inserted unquoted into the
								// call.
								webView.loadUrl("javascript:" + comfirm + "(" + value + ")");
							}
						}).createPermissionCheck().showPermissionCheck();

			}
		});

	}

	@JavascriptInterface
	public void permissionDialog(final String comfirm,String permi) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new MyDialog.Builder(activity).setPositiveButton("确定",
						new DialogListener() {
							@Override
							public void onClick(DialogInterface dialog,
												String value) {
								// Confirm calls the function with no arguments; permi is only
								// passed to the dialog builder.
								webView.loadUrl("javascript:" + comfirm + "()");
							}
						}).setNegativeButton("取消",null)
				.createPermission(permi).show();

			}
		});

	}

	@JavascriptInterface
	public void getYZM(final String phoneNum, final String comfirm) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A two-step flow: first a confirmation about rebinding the phone. On confirm, a
				// second dialog built with phoneNum opens, and its confirm passes its value
				// unquoted to comfirm. Cancel on the first dialog ends the flow.
				MyDialog.Builder builder = new MyDialog.Builder(activity);
				builder.setPositiveButton("确定", new DialogListener() {
					@Override
					public void onClick(DialogInterface dialog, String value) {
						// 是否获取验证码
						dialog.dismiss();
						new MyDialog.Builder(activity).setPositiveButton("确定",
								new DialogListener() {
									@Override
									public void onClick(DialogInterface dialog,
											String value) {
										webView.loadUrl("javascript:" + comfirm
												+ "(" + value + ")");
									}
								}).createYZM(phoneNum).show();
					}
				});
				builder.setNegativeButton("取消", new DialogListener() {
					@Override
					public void onClick(DialogInterface dialog, String value) {
						dialog.dismiss();
					}
				});
				builder.setTitle("温馨提示");
				builder.setMessage("当前操作手机非该权限绑定设备，是否更换当前手机为该权限绑定设备?");
				MyDialog myDialog = builder.create2();
				myDialog.show();

			}
		});

	}

	@JavascriptInterface
	public void setValue(final String data) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				com.alibaba.fastjson.JSONObject jo;
				try {
					jo = com.alibaba.fastjson.JSONObject.parseObject(data);


					// Expects a fastjson object with confirm, title, isDoubleCHeck (spelled that
					// way), defaultNum and a data array of CheckData items. Any parse or lookup
					// exception is printed and no dialog appears.
					final String comfirm = jo.getString("confirm");
					String title = jo.getString("title");
					boolean multiple = jo.getBoolean("isDoubleCHeck");
					String defaultNum = jo.getString("defaultNum");

					JSONArray ja = jo.getJSONArray("data");
					List<CheckData> list = com.alibaba.fastjson.JSONObject
							.parseArray(ja.toJSONString(), CheckData.class);
					new MyDialog.Builder(activity).setPositiveButton("确定",
							new DialogListener() {
								@Override
								public void onClick(DialogInterface dialog,
										String value) {
									// The value from the checkbox dialog is passed unquoted.
									webView.loadUrl("javascript:" + comfirm
											+ "(" + value + ")");
								}
							}).createCheckBox(title, multiple, defaultNum, list)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@JavascriptInterface
	public void canUpdate(final String callBack) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jo = new JSONObject();

					boolean showTast = SharedHelper.getInstance(activity)
							.readBooleanPS("toast_update");
					// toast_update true means an update is available. The callback gets
					// {"data":true} or {"data":false}.
					if (!showTast) {
						// 是最新版本
						jo.put("data", false);
					} else {
						jo.put("data", true);
					}

					webView.loadUrl("javascript:" + callBack + "("
							+ jo.toString() + ")");

				} catch (Exception e) {

					PublicFunction.getToast(activity, "系统异常，请重启后再试!");
				}

			}
		});

	}

	@JavascriptInterface
	public void checkUpdate(String s1) {

		// Runs on the calling thread. When no update is flagged, it only shows a toast.
		boolean showTast = SharedHelper.getInstance(activity).readBooleanPS(
				"toast_update");
		if (!showTast) {
			PublicFunction.getToast(activity, "当前已是最新版本！");
		} else {
			// APN type 1 starts the update at once. The else-if below can only match type 0, since
			// 1 was taken first, and then nothing happens. Any other type asks for confirmation
			// before updating.
			if (Utils.getAPNType(activity) == 1) {
				MyApplication.updateApp.update();
				PublicFunction.getToast(activity, "请在通知栏查看下载进度！");

			} else if (Utils.getAPNType(activity) == 0
					|| Utils.getAPNType(activity) == 1) {

			} else {
				new AlertDialog.Builder(activity)
						.setTitle("温馨提示")
						.setCancelable(false)
						.setMessage("当前不是wifi环境，是否继续下载？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										MyApplication.updateApp.update();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).show();

			}

		}

	}

	@JavascriptInterface
	public void call(final String phoneNum, String message) {
		// The confirm handler casts the host to NewMainEntranceActivity, so this method needs that
		// host.
		MyDialog.Builder builder = new MyDialog.Builder(activity);
		builder.setTitle("温馨提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogListener() {
			@Override
			public void onClick(DialogInterface dialog, String msg) {
				((NewMainEntranceActivity) activity).aiphone(phoneNum, 1);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogListener() {
			@Override
			public void onClick(DialogInterface dialog, String msg) {
				dialog.dismiss();
			}
		}).create2().show();
	}

	@JavascriptInterface
	public void outNet(final String url) {
		MyDialog.Builder builder = new MyDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage("是否继续访问链接:" + url);
		builder.setPositiveButton("确定", new DialogListener() {
			@Override
			public void onClick(DialogInterface dialog, String value) {
				// Opens url with ACTION_VIEW after the user confirms; the URL is shown in the
				// dialog text first.
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				activity.startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogListener() {
			@Override
			public void onClick(DialogInterface dialog, String value) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@JavascriptInterface
	public void toWeChat(final String acconut) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The copy happens only when the user confirms, inside getWechatApi.
				MyDialog.Builder builder = new MyDialog.Builder(activity);
				builder.setTitle("提示");
				builder.setMessage("微信号以成功复制，请前往微信搜索并关注。");
				builder.setPositiveButton("确定", new DialogListener() {
					@Override
					public void onClick(DialogInterface dialog, String value) {
						getWechatApi(acconut);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new DialogListener() {
					@Override
					public void onClick(DialogInterface dialog, String value) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});

	}

	private void getWechatApi(String acconut) {
		try {
			// Copies the account to the clipboard first, then launches the app named by the
			// explicit ComponentName in a new task. If that app is missing,
			// ActivityNotFoundException shows a toast, and the account is still on the clipboard.
			ClipboardManager clip = (ClipboardManager) activity
					.getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪贴板管理器
			clip.setText(acconut); // 复制
			Intent intent = new Intent(Intent.ACTION_MAIN);
			ComponentName cmp = new ComponentName("com.tencent.mm",
					"com.tencent.mm.ui.LauncherUI");
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cmp);
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			PublicFunction.getToast(activity, "检查到您手机没有安装微信，请安装后使用该功能");
		}
	}

	@JavascriptInterface
	public void getStatusBarHeight(final String callback) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The height is wrapped in single quotes, so the page receives it as a string, not
				// a number.
				webView.loadUrl("javascript:" + callback + "('"
						+ PublicFunction.getDBStateHeight(activity) + "')");
			}
		});
	}

	@JavascriptInterface
	public void setValueDialog(final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MyDialog.Builder builder = new MyDialog.Builder(activity);
				builder.setMessage(message);
				builder.setTitle("温馨提示");
				builder.setPositiveButton("确定", new DialogListener() {
					@Override
					public void onClick(DialogInterface dialog, String value) {
						dialog.dismiss();
					}
				}).create().show();
			}
		});

	}

	@JavascriptInterface
	public void hideToMap() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTitleBarView.hideToMap();
			}
		});

	}

	@JavascriptInterface
	public void showSignDialog(final String num) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new MyDialog.Builder(activity).createSignDialog(num).show();
			}
		});

	}

	@JavascriptInterface
	public void openSvg(String htmlUrl) {
		// Runs on the calling thread; the page path is resolved with getUrl and shown under a
		// fixed title.
		Intent intent = new Intent(activity, BigWebViewActivity.class);
		intent.putExtra("title", "单线图");
		intent.putExtra("htmlUrl", OverallSituationData.getUrl(htmlUrl));
		activity.startActivity(intent);
	}

	@JavascriptInterface
	public void setValueShowUserDialog(final String msg,final String next) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MyDialog.Builder builder = new MyDialog.Builder(activity);
				builder.setMessage(msg);
				builder.setTitle("定值操作确认");
				// Cancel has no listener; confirm calls the next function with no arguments.
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("确定", new DialogListener() {
					@Override
					public void onClick(DialogInterface dialog, String value) {
						webView.loadUrl("javascript:"+next+"()");
					}
				}).create2().show();
			}
		});
	}

	@JavascriptInterface
	public void getAppVersion(final String callBack) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jo = new JSONObject();
					// The version name gets a "V " prefix and is sent as {"version":...}.
					jo.put("version", "V " + Utils.getVersionName(activity));
					webView.loadUrl("javascript:" + callBack + "("
							+ jo.toString() + ")");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@JavascriptInterface
	public void setPhoto(final String
			succesCallBack,final String fCallBack) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Only the main entrance activity can pick photos. It receives the WebView so it
				// can answer the callbacks itself.
				if (activity instanceof NewMainEntranceActivity) {
					((NewMainEntranceActivity) activity).choosePhoto(
							succesCallBack, fCallBack,webView);
				}
			}
		});

	}

	@JavascriptInterface
	public void getPhoto(final String succesCallBack) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jo = new JSONObject();
					// Returns the stored avatar value wrapped as {"url":...}.
					jo.put("url",SharedHelper.getInstance().readPS("avatar"));
					webView.loadUrl("javascript:" + succesCallBack + "("
							+ jo.toString() + ")");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}
	@JavascriptInterface
	public void showGridePage(String key,int level){
		Log.e("showGridePage", key+level);
		// A guide shows only when level is above the stored level for key, and the new level is
		// saved before showing, so each level shows at most once. With 1 stored, level 2 saves 2
		// and shows the guide; a repeat call with 2 does nothing.
		int myLevel = SharedHelper.getInstance().readIntPS(key);
		if (level>myLevel) {
			SharedHelper.getInstance().savePS(key, level);
			final int index ;
			if (key.equals("offline")) {
				index = GuideImage.OFF_SWITCH;
			}else     	if (key.equals("terminal")) {
				index = GuideImage.TERMINAL;
			}else     	if (key.equals("terminalsearch")) {
				index = GuideImage.TERMINAL_SEARCH;
			}else     	if (key.equals("home")) {
				index = GuideImage.HOME;
			}else    	if (key.equals("faultstatistical")) {
				index = GuideImage.MONTH_FAULT;
			}else    	if (key.equals("terminallist")) {
				index = GuideImage.DEVICE;
			}
			else{
				index = -1;
			}
			// Unrecognised keys still save the level, but they map to -1 and show no guide.
			if (index!=-1) {
				new GuideImage(activity).createDialog(activity, index).showGuide();
			}

		}

	}

}
