/*
 * Data holder for a product comment: author, order and item, status, reply, text, star rating and
 * photos.
 */
package com.hg.yunjingmatou.act;

class Comment{
	protected String id;
	private int memberID;
	private String  nickname;
	private String member_head_pic;
	private String orderID;
	private String orderitemID;
	private String productID;
	private String createDate;
	private String modifyDate;
	private String status;
	private String reply;
	private String content;
	private int star;
	private String photos;
}
