// Stand-in for Simple Facebook's OnLoginListener (sign-in service, not rebuilt).
package com.sromku.simple.fb.listeners;

public interface OnLoginListener extends OnActionListener {
	void onLogin();

	void onNotAcceptingPermissions(com.sromku.simple.fb.Permission.Type type);
}
