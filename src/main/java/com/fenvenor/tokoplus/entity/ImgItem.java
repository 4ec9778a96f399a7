/*
 * Holder for an image's url, blob and isReal flag, which starts as "0".
 */
package com.fenvenor.tokoplus.entity;

public class ImgItem {
	public String url;
	public String blob;
	public String isReal = "0";
}
