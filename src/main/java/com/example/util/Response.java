/*
 * Callback pair for a request: Success receives a string result and Fail carries no details.
 */
package com.example.util;

public interface Response {
    public void Success(String object);
    public void Fail();
}
