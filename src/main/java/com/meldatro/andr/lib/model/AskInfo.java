/*
 * A serializable record of one question as listed. It pairs the question itself (ask_id, its text
 * and attachment) and the user and doctor ids with the session it opened. It also holds a snapshot
 * of that session's latest message text and image, latest time and latest suggestion id. It
 * carries no logic: every value goes in and out through plain accessors.
 */
package com.meldatro.andr.lib.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Every field is a boxed type or object left null until set, so numbers such as is_read need a
 * null check before unboxing.
 */
public class AskInfo implements Serializable {
	/**
	 * 自增id
	 */
	private Long id;
	/**
	 * 问题id
	 */
	private Long ask_id;
	/**
	 * 问题文字
	 */
	private String ask_content;
	/**
	 * 问题图片
	 */
	private String ask_attachment;
	/**
	 * 用户id
	 */
	private Long user_id;
	/**
	 * 医生用户id
	 */
	private Long doctor_user_id;
	/**
	 * 会话id
	 */
	private Long session_id;
	/**
	 * 最后消息id
	 */
	private Long last_message_id;
	/**
	 * 最后消息文字
	 */
	private String last_message_txt;
	/**
	 * 最后消息图片
	 */
	private String last_message_img;
	/**
	 * 最后时间
	 */
	private Date last_date;
	/**
	 * 最后建议id
	 */
	private Long last_suggest_id;
	/**
	 * 是否已阅读
	 */
	private Integer is_read;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getAsk_id() {
		return ask_id;
	}

	public void setAsk_id(Long ask_id) {
		this.ask_id = ask_id;
	}

	public String getAsk_content() {
		return ask_content;
	}

	public void setAsk_content(String ask_content) {
		this.ask_content = ask_content;
	}

	public String getAsk_attachment() {
		return ask_attachment;
	}

	public void setAsk_attachment(String ask_attachment) {
		this.ask_attachment = ask_attachment;
	}

	public Long getUser_id() {
		return user_id;
	}

	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}

	public Long getDoctor_user_id() {
		return doctor_user_id;
	}

	public void setDoctor_user_id(Long doctor_user_id) {
		this.doctor_user_id = doctor_user_id;
	}

	public Long getSession_id() {
		return session_id;
	}

	public void setSession_id(Long session_id) {
		this.session_id = session_id;
	}

	public Long getLast_message_id() {
		return last_message_id;
	}

	public void setLast_message_id(Long last_message_id) {
		this.last_message_id = last_message_id;
	}

	public String getLast_message_txt() {
		return last_message_txt;
	}

	public void setLast_message_txt(String last_message_txt) {
		this.last_message_txt = last_message_txt;
	}

	public String getLast_message_img() {
		return last_message_img;
	}

	public void setLast_message_img(String last_message_img) {
		this.last_message_img = last_message_img;
	}

	public Date getLast_date() {
		return last_date;
	}

	/**
	 * Stores the passed Date object itself, not a copy, so later changes to it show here.
	 */
	public void setLast_date(Date last_date) {
		this.last_date = last_date;
	}

	public Long getLast_suggest_id() {
		return last_suggest_id;
	}

	public void setLast_suggest_id(Long last_suggest_id) {
		this.last_suggest_id = last_suggest_id;
	}

	/**
	 * Returns null until setIs_read runs, and unboxing that null throws NullPointerException.
	 */
	public Integer getIs_read() {
		return is_read;
	}

	public void setIs_read(Integer is_read) {
		this.is_read = is_read;
	}
}
