package com.meldatro.andr.lib.model;

import com.torsadex.db.annotation.Id;
import com.torsadex.db.annotation.Table;

import java.io.Serializable;

/**
 * Mapped to table "SayInfo" through the FinalDb annotations. id is a primitive int, so a row that
 * has not been stored reads as 0 rather than null.
 */
@Table(name = "SayInfo")
public class SayInfo implements Serializable {
	/**
	 * 自增id
	 */
	@Id(column = "id")
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	private Long say_id;
	/**
	 * 内容
	 */
	private String content;

	/**
	 * say_id Setter and Getter
	 */
	public Long getSay_id() {
		return say_id;
	}

	public void setSay_id(Long say_id) {
		this.say_id = say_id;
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

}
