/*
 * String-only location holder; lat and lng are text, not numbers.
 */
package com.fenvenor.tokoplus.entity;

public class LocEntity {
	public String ctrycode;
	public String admarea;
	public String subadmarea;
	public String lat;
	public String lng;
	public String loc;

}
