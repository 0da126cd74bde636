/*
 * A serializable record of one message in a session. It holds the message's own msg_id, the
 * session_id it belongs to, the sender user_id and the receiver target_user. It also holds the
 * text, an optional image_url, numeric status and type codes, two timestamps and a read flag. It
 * only stores values, and nothing here checks them.
 */
package com.meldatro.andr.lib.model;

import java.io.Serializable;
import java.util.Date;

/**
 * is_read is a primitive int, so unlike the boxed fields it defaults to 0 and is never null.
 */
public class AskSessionMessageInfo implements Serializable {
	/**
	 * 自增id
	 */
	private Long id;
	/**
	 * 消息id
	 */
	private Long msg_id;
	/**
	 * 会话id
	 */
	private Long session_id;
	/**
	 * 发送用户id
	 */
	private Long user_id;
	/**
	 * 接收用户id
	 */
	private Long target_user;
	/**
	 * 内容
	 */
	private String msg;
	/**
	 * 状态
	 */
	private Integer status;
	/**
	 * 类型
	 */
	private Integer type;
	/**
	 * 图片
	 */
	private String image_url;
	/**
	 * 创建时间
	 */
	private Date created_at;
	/**
	 * 更新时间
	 */
	private Date updated_at;
	/**
	 * 是否已阅读
	 */
	private int is_read;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(Long msg_id) {
		this.msg_id = msg_id;
	}

	public Long getSession_id() {
		return session_id;
	}

	public void setSession_id(Long session_id) {
		this.session_id = session_id;
	}

	public Long getUser_id() {
		return user_id;
	}

	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}

	public Long getTarget_user() {
		return target_user;
	}

	public void setTarget_user(Long target_user) {
		this.target_user = target_user;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public Date getCreated_at() {
		return created_at;
	}

	/**
	 * Keeps the passed Date by reference, so changing that Date later changes this record too.
	 */
	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}

	public Date getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(Date updated_at) {
		this.updated_at = updated_at;
	}

	/**
	 * Returns 0 for a message whose read flag was never set.
	 */
	public int getIs_read() {
		return is_read;
	}

	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}
}
