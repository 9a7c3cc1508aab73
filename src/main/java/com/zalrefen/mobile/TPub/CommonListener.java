/*
 * One-shot callback that StartPageActivity fires after its page closes, always with code 0 and an
 * empty message.
 */
package com.zalrefen.mobile.TPub;

public interface CommonListener {
	void OnEnd(int nCode, String strMsg);
}
