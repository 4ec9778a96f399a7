// Stand-in for Simple Facebook's Permission (sign-in service, not rebuilt).
package com.sromku.simple.fb;

public enum Permission {
	PUBLIC_PROFILE, EMAIL;

	public enum Type {
		READ, PUBLISH
	}
}
