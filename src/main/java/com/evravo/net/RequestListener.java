/*
 * Receives a status or local error code with body or message.
 */
package com.evravo.net;

public interface RequestListener {
	public void onComplete(int status, String content);
}
