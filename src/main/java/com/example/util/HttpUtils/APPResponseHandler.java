/*
 * Turns the HTTP client's raw callbacks into typed results. sendResponseMessage decodes the body
 * as UTF-8, sends non-2xx codes to onFailure, and parses 2xx bodies into T for onSuccess.
 * sendFailureMessage reports a connection error with status "0". Every path ends with one onFinish
 * call in a finally block, even when a callback throws. The Class passed in lets parse choose
 * org.json for JSONObject and fastjson for any other type.
 */
package com.example.util.HttpUtils;

import com.alibaba.fastjson.JSON;
import com.xhdl.httpclient.ResponseHandlerInterface;

import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * 网络请求回调：2xx的响应体解析为T后回调onSuccess，其余情况回调onFailure，最后都回调onFinish（均在主线程）
 * T为JSONObject时用org.json解析，其他类型用fastjson解析
 */
public abstract class APPResponseHandler<T> implements ResponseHandlerInterface {
	/** 连接失败（无响应）时的状态码 */
	private static final String NO_RESPONSE_CODE = "0";
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final Class<T> clazz;

	public APPResponseHandler(Class<T> clazz) {
		this.clazz = clazz;
	}

	public abstract void onSuccess(T response);

	public abstract void onFailure(String statusCode, String message);

	public void onFinish() {
	}

	@Override
	public void sendResponseMessage(int statusCode, byte[] responseBody) {
		// A null body becomes "", which JSONObject rejects and fastjson turns into null. Either
		// way an empty 2xx body ends in onFailure with a parse message.
		String text = responseBody == null ? "" : new String(responseBody, UTF_8);
		if (statusCode < 200 || statusCode >= 300) {
			failAndFinish(String.valueOf(statusCode), errorMessage(text));
			return;
		}
		T result;
		try {
			result = parse(text);
		} catch (Exception e) {
			failAndFinish(String.valueOf(statusCode), "数据解析失败：" + messageOf(e));
			return;
		}
		try {
			onSuccess(result);
		} catch (RuntimeException e) {
			// 成功回调内部的异常不当作请求失败
			throw new OnSuccessException(e);
		} finally {
			onFinish();
		}
	}

	@Override
	public void sendFailureMessage(Throwable error) {
		failAndFinish(NO_RESPONSE_CODE, messageOf(error));
	}

	private void failAndFinish(String statusCode, String message) {
		try {
			onFailure(statusCode, message);
		} finally {
			onFinish();
		}
	}

	@SuppressWarnings("unchecked")
	private T parse(String text) throws Exception {
		T result;
		if (clazz == JSONObject.class) {
			// The unchecked cast holds because clazz is exactly JSONObject.class on this branch.
			result = (T) new JSONObject(text);
		} else {
			result = JSON.parseObject(text, clazz);
		}
		if (result == null) {
			throw new IllegalArgumentException("响应为空");
		}
		return result;
	}

	/**
	 * 错误响应为带message字段的JSON对象时取message，否则取响应文本
	 */
	private static String errorMessage(String text) {
		try {
			JSONObject object = new JSONObject(text);
			if (object.has("message")) {
				return object.optString("message");
			}
		} catch (Exception e) {
		}
		return text;
	}

	private static String messageOf(Throwable e) {
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}
}
