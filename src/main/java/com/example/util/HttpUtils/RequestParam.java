/*
 * Contract from which the POST overloads take a body string and its content type.
 */
package com.example.util.HttpUtils;

public interface RequestParam {
    public void put(String key, Object value);

    public String getParamsString();

    public String getContentType();
}
