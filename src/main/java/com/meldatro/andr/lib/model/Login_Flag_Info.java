/*
 * A serializable pair of a row id and a login flag string, both null until set.
 */
package com.meldatro.andr.lib.model;

import java.io.Serializable;

public class Login_Flag_Info implements Serializable {
	/**
	 * 自增id
	 */
	private Long id;
	/**
	 * 登录标识
	 */
	private String flag_msg;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getFlag_msg() {
		return flag_msg;
	}

	public void setFlag_msg(String flag_msg) {
		this.flag_msg = flag_msg;
	}
}
