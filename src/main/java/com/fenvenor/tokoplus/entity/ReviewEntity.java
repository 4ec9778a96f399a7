/*
 * Plain holder for one review; rating is the only non-String field, kept as a float.
 */
package com.fenvenor.tokoplus.entity;

public class ReviewEntity {
	public String rvid;
	public String regdt;
	public String nm;
	public String uid;
	public String shopUid;
	
	public String review;
	public float rating;
	public String userImg;
}
