// Stand-in for Simple Facebook's Profile (sign-in service, not rebuilt).
package com.sromku.simple.fb.entities;

public class Profile {

	private final String id, name, email;

	public Profile(String id, String name, String email) {
		this.id = id;
		this.name = name;
		this.email = email;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}
}
