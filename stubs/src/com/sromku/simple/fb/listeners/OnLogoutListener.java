// Stand-in for Simple Facebook's OnLogoutListener (sign-in service, not rebuilt).
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener extends OnActionListener {
	void onLogout();
}
