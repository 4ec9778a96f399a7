/*
 * One gallery image by path, with its pick state and pick number as text.
 */
package com.fenvenor.tokoplus.entity;

public class CustomGalleryItem {
	public boolean isSeleted = false;
	public String num = "";
	public String sdcardPath;
}
