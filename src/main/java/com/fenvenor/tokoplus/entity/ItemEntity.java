/*
 * Plain holder for one item listing. Every field is a String, including numeric-looking ones such
 * as prc, qty, lat and lng, so callers must parse them before doing arithmetic.
 */
package com.fenvenor.tokoplus.entity;

public class ItemEntity {
	public String uid;
	public String nm;
	public String eid;
	public String dtl;
	public String regdt;
	public String loc;
	public String prc;
	public String mainImg;
	public String blobs;
	public String cdtion;
	public String qty;
	public String category;
	public String phone;
	public String dealplacedtl;
	public String sbloc;
	public String sellstate;
	public String lat;
	public String lng;
	public String ctrycode;
	public String language;
	public String isreal;
}
