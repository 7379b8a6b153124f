/*
 * Gets the login response on the main thread, empty if the request failed.
 */
package com.welrivan.util;

public interface GameHttpListener {
	void httpBackInfo(String info);
}
