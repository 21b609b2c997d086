package com.example.util.HttpUtils;

import com.example.util.SharedHelper;
import com.example.util.Utils;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSource;

import org.json.JSONObject;

public class RefreshTokenInterceptor implements Interceptor {


    @Override
    public Response intercept(Chain chain) throws IOException {

        // The request is sent once: with the token when a refresh time is stored, else as it is.
        Request request = chain.request();
        //获取 本地记录的fresh_token_time
        if (0 != SharedHelper.getInstance().readLongPS("FRESH_TOKEN_TIME")) {
            // If the stored time fails compareTime, the token is fetched again; getToken always
            // returns true, so the request is always sent with the token.
            if (!Utils.compareTime(SharedHelper.getInstance().readLongPS
                    ("FRESH_TOKEN_TIME"), System.currentTimeMillis())) {
                if (getToken()) {
                    request = addHeader(request);
                    request=addParam(request);
                    return chain.proceed(request);
                }
            } else {
                // Otherwise the request is sent with the stored token.
                request = addHeader(request);
                request=addParam(request);
                return chain.proceed(request);
            }
        }
        return chain.proceed(request);
    }

    public Request addHeader(Request request){
        Request headerRequest = request.newBuilder().addHeader("user-agent", "Android-APP")
                .build();
        return headerRequest;
    }

    /**
     * 获取令牌
     */
    private boolean getToken() {
        //先通过截取token http请求 获取  token
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            // The token request goes to this fixed URL.
            Request tempRequest = new Request.Builder().url("https://www.qq.com").build();
            Call tempCall = okHttpClient.newCall(tempRequest);

            /**
             * 先比较 取得token地方的  时间与当前 时间
             */
            if (Utils.compareTime(SharedHelper.getInstance().readLongPS
                    ("FRESH_TOKEN_TIME"), System.currentTimeMillis())){
                return true;
            }

            //获取 请求到的  新TOKEN 值
            Response response = tempCall.execute();
            BufferedSource source = response.body().source();
            // Buffers the whole body, and clone() leaves that buffer unread.
            source.request(Long.MAX_VALUE);
            String body = source.buffer().clone().readString(Charset.forName("UTF-8"));

            JSONObject jsonObject = new JSONObject(body);
            // The time and token are saved only when code is 200; any failure leaves the old
            // values.
            if (jsonObject.getString("result")!=null&&200==jsonObject.getInt("code")){
                SharedHelper.getInstance().savePS("FRESH_TOKEN_TIME",System.currentTimeMillis());
                SharedHelper.getInstance().savePS("TOKEN",jsonObject.getString("data"));
            }
        } catch (Exception e) {

        }
        return true;
    }

    /**
     * 在请求url上添加token参数
     */
    private Request addParam(Request request) {
        HttpUrl.Builder builder = request.url().newBuilder();
        // Sets the stored token as an already-encoded query value, replacing any "token"
        // parameter.
        builder.setEncodedQueryParameter("token", SharedHelper.getInstance().readPS("TOKEN"));
        request = request.newBuilder()
                .method(request.method(), request.body())
                .url(builder.build())
                .build();

        return request;
    }


}
