/*
 * Serializable data holder for one suggestion attached to an ask, with one getter and setter per
 * field and no other logic. Its nested Status enum maps the integer codes 1 and -1 to display
 * labels, for code that needs to turn a stored status number into text or list every choice.
 */
package com.meldatro.andr.lib.model;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class AskSuggestInfo implements Serializable {
	/**
	 * 自增id
	 */
	private Long id;
	/**
	 * 建议id
	 */
	private Long suggest_id;
	/**
	 * 问答id
	 */
	private Long ask_id;
	/**
	 * 医生id
	 */
	private Long doctor_id;
	/**
	 * 医生用户id
	 */
	private Long doctor_user;
	/**
	 * 内容
	 */
	private String content;
	/**
	 * 附件图片
	 */
	private String attachment;
	/**
	 * 状态
	 */
	private Integer status;
	/**
	 * 创建时间
	 */
	private Date created_at;
	/**
	 * 更新时间
	 */
	private Date updated_at;

	/**
	 * id Setter and Getter
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * suggest_id Setter and Getter
	 */
	public Long getSuggest_id() {
		return suggest_id;
	}

	public void setSuggest_id(Long suggest_id) {
		this.suggest_id = suggest_id;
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
	 * doctor_id Setter and Getter
	 */
	public Long getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(Long doctor_id) {
		this.doctor_id = doctor_id;
	}

	/**
	 * doctor_user Setter and Getter
	 */
	public Long getDoctor_user() {
		return doctor_user;
	}

	public void setDoctor_user(Long doctor_user) {
		this.doctor_user = doctor_user;
	}

	/**
	 * content Setter and Getter
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * attachment Setter and Getter
	 */
	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	/**
	 * status Setter and Getter
	 */
	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * created_at Setter and Getter
	 */
	public Date getCreated_at() {
		return created_at;
	}

	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}

	/**
	 * updated_at Setter and Getter
	 */
	public Date getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(Date updated_at) {
		this.updated_at = updated_at;
	}

	/**
	 * 一般状态
	 */
	public enum Status {
		/**
		 * 正常
		 */
		VALID(1, "正常"),
		/**
		 * 禁用
		 */
		INVALID(-1, "禁用");

		/**
		 * Numeric code that fromNumber compares against and that all() uses as the map key.
		 */
		private final int value;
		private final String display;

		Status(int value, String display) {
			this.value = value;
			this.display = display;
		}

		/**
		 * Linear scan over values(), so fromNumber(-1) returns INVALID, while a code with no
		 * matching constant, such as 0, returns null and callers must check for it.
		 */
		public static Status fromNumber(int value) {
			for (Status item : Status.values()) {
				if (item.value == value) {
					return item;
				}
			}

			return null;
		}

		public int value() {
			return this.value;
		}

		/**
		 * Builds a new map on every call; LinkedHashMap keeps declaration order, so iterating it
		 * gives 1 then -1.
		 */
		public static Map<Integer, String> all() {
			Map<Integer, String> map = new LinkedHashMap<Integer, String>();
			for (Status item : Status.values()) {
				map.put(item.value(), item.toString());
			}

			return map;
		}

		/**
		 * Returns the display label rather than the constant name, which is why all() can use
		 * toString() for its map values.
		 */
		@Override
		public String toString() {
			return this.display;
		}
	}

}
