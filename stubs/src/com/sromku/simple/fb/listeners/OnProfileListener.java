// Stand-in for Simple Facebook's OnProfileListener (sign-in service, not rebuilt).
package com.sromku.simple.fb.listeners;

public interface OnProfileListener extends OnActionListener {
	void onComplete(com.sromku.simple.fb.entities.Profile profile);
}
