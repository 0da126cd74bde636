/*
 * A serializable short profile of a user. It holds the account ids, nickname, an avatar string, a
 * numeric type code and the update time. It also holds doctor_id and the position and hospital
 * names as text, the same doctor fields DoctorInfo carries. It holds values only, through plain
 * accessors.
 */
package com.meldatro.andr.lib.model;

import java.io.Serializable;
import java.util.Date;

/**
 * There is no created_at, only updated_at, and every field is null until set.
 */
public class UserBriefInfo implements Serializable {
	/**
	 * 自增id
	 */
	private Long id;
	/**
	 * 用户id
	 */
	private Long user_id;
	/**
	 * 昵称
	 */
	private String nickname;
	/**
	 * 头像
	 */
	private String avatar;
	/**
	 * 类型
	 */
	private Integer type;
	/**
	 * 更新时间
	 */
	private Date updated_at;
	/**
	 * 医生id
	 */
	private Long doctor_id;
	/**
	 * 职称
	 */
	private String position_name;
	/**
	 * 医院
	 */
	private String hospital_name;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUser_id() {
		return user_id;
	}

	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * type is a boxed code and can come back null.
	 */
	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	/**
	 * Returns the stored Date itself, so changes made to it show in this record.
	 */
	public Date getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(Date updated_at) {
		this.updated_at = updated_at;
	}

	public Long getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(Long doctor_id) {
		this.doctor_id = doctor_id;
	}

	public String getPosition_name() {
		return position_name;
	}

	public void setPosition_name(String position_name) {
		this.position_name = position_name;
	}

	public String getHospital_name() {
		return hospital_name;
	}

	public void setHospital_name(String hospital_name) {
		this.hospital_name = hospital_name;
	}
}
