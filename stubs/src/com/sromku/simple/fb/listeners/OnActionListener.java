// Stand-in for Simple Facebook's listener base (sign-in service, not rebuilt).
package com.sromku.simple.fb.listeners;

public interface OnActionListener {
	void onThinking();

	void onException(Throwable throwable);

	void onFail(String reason);
}
