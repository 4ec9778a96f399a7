// Stand-in for Google+'s Person (sign-in service, not rebuilt).
package com.google.android.gms.plus.model.people;

/**
 * Holds an id, display name and image URL, all fixed at construction.
 */
public class Person {

	public static class Image {
		private final String url;

		Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	private final String id, displayName;
	private final Image image;

	public Person(String id, String displayName, String imageUrl) {
		this.id = id;
		this.displayName = displayName;
		this.image = new Image(imageUrl);
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Image getImage() {
		return image;
	}
}
