package com.meldatro.andr.lib.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable summary of one question: the question text and image, the two parties, and a
 * snapshot of the latest message and suggestion. Every field is a nullable wrapper. Nothing here
 * keeps the last_* fields consistent with each other, so whoever updates one must update the rest.
 */
public class Ask_NS_Info implements Serializable {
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
	 * 最后一条 消息id
	 */
	private Long last_message_id;
	/**
	 * 最后一条 消息文字
	 */
	private String last_message_txt;
	/**
	 * 最后一条 消息图
	 */
	private String last_message_img;
	/**
	 * 最后时间
	 */
	private Date last_date;
	/**
	 * 最后一条 建议
	 */
	private Long last_suggest_id;
	/**
	 * 是否已阅读
	 */
	private Integer is_read;
	/**
	 * 昵称
	 */
	private String user_nickname;
	/**
	 * 用户头像
	 */
	private String user_avatar;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * ask_id Setter and Getter
	 */
	public Long getAsk_id() {
		return ask_id;
	}

	public void setAsk_id(Long ask_id) {
		this.ask_id = ask_id;
	}

	/**
	 * ask_content Setter and Getter
	 */
	public String getAsk_content() {
		return ask_content;
	}

	public void setAsk_content(String ask_content) {
		this.ask_content = ask_content;
	}

	/**
	 * ask_attachment Setter and Getter
	 */
	public String getAsk_attachment() {
		return ask_attachment;
	}

	public void setAsk_attachment(String ask_attachment) {
		this.ask_attachment = ask_attachment;
	}

	/**
	 * user_id Setter and Getter
	 */
	public Long getUser_id() {
		return user_id;
	}

	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}

	/**
	 * doctor_user_id Setter and Getter
	 */
	public Long getDoctor_user_id() {
		return doctor_user_id;
	}

	public void setDoctor_user_id(Long doctor_user_id) {
		this.doctor_user_id = doctor_user_id;
	}

	/**
	 * session_id Setter and Getter
	 */
	public Long getSession_id() {
		return session_id;
	}

	public void setSession_id(Long session_id) {
		this.session_id = session_id;
	}

	/**
	 * last_message_id Setter and Getter
	 */
	public Long getLast_message_id() {
		return last_message_id;
	}

	public void setLast_message_id(Long last_message_id) {
		this.last_message_id = last_message_id;
	}

	/**
	 * last_message_txt Setter and Getter
	 */
	public String getLast_message_txt() {
		return last_message_txt;
	}

	public void setLast_message_txt(String last_message_txt) {
		this.last_message_txt = last_message_txt;
	}

	/**
	 * last_message_img Setter and Getter
	 */
	public String getLast_message_img() {
		return last_message_img;
	}

	public void setLast_message_img(String last_message_img) {
		this.last_message_img = last_message_img;
	}

	/**
	 * last_date Setter and Getter
	 */
	public Date getLast_date() {
		// The Date is stored by reference. If the caller later changes the same Date object, this
		// record changes with it.
		return last_date;
	}

	public void setLast_date(Date last_date) {
		this.last_date = last_date;
	}

	/**
	 * last_suggest_id Setter and Getter
	 */
	public Long getLast_suggest_id() {
		return last_suggest_id;
	}

	public void setLast_suggest_id(Long last_suggest_id) {
		this.last_suggest_id = last_suggest_id;
	}

	/**
	 * is_read Setter and Getter
	 */
	public Integer getIs_read() {
		// is_read is an Integer flag and stays null until set. Unboxing it into an int before a
		// value is assigned throws.
		return is_read;
	}

	public void setIs_read(Integer is_read) {
		this.is_read = is_read;
	}

	/**
	 * 昵称
	 */
	public String getUser_nickname() {
		return user_nickname;
	}

	public void setUser_nickname(String user_nickname) {
		this.user_nickname = user_nickname;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}

}
