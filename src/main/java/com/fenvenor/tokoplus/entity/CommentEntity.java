/*
 * Plain holder of one comment's fields, all kept as strings, rating included.
 */
package com.fenvenor.tokoplus.entity;

public class CommentEntity {
	public String comment;
	public String regdt;
	public String nm;
	public String uid;
	public String cmtid;
	public String tonm;
	public String touid;
	public String itemeid;
	public String rating;
	public String userImg;

}
