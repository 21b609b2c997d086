/*
 * Declares a single method for turning an encrypted string into plain text using a key.
 */
package com.example.util.HttpUtils;

public interface APPResponseDecryptDelegate {

	String getDecryptString(String encryptedString, String key);

	
}
