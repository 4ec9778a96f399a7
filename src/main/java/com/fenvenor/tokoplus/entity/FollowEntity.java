/*
 * Plain string-only holder for one follow entry; counts such as itemCnt and flwCnt are strings
 * too.
 */
package com.fenvenor.tokoplus.entity;

public class FollowEntity {
	public String shopname;
	public String uid;
	public String flwid;
	public String userImg;
	public String sinceDt;
	public String itemCnt;
	public String flwCnt;
	public String shopInfo;
	public String btnFlw;

}
