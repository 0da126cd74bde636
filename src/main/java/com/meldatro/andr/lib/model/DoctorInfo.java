/*
 * A serializable doctor profile. It holds the row id, doctor_id and the account's user_id, along
 * with mobile, name, free-text description and skill. Hospital and position appear as names, not
 * ids, and it also holds a numeric gender code, a follower count, an avatar string and the push id
 * bd_userid. It only stores values through plain accessors.
 */
package com.meldatro.andr.lib.model;

import java.io.Serializable;

/**
 * Every field is boxed or a String and stays null until set, so a follow_count that was never
 * filled reads as null rather than 0.
 */
public class DoctorInfo implements Serializable {
	/**
	 * 自增id
	 */
	private Long id;
	/**
	 * 医生id
	 */
	private Long doctor_id;
	/**
	 * 用户id
	 */
	private Long user_id;
	/**
	 * 手机
	 */
	private String mobile;
	/**
	 * 姓名
	 */
	private String doctor_name;
	/**
	 * 简介
	 */
	private String description;
	/**
	 * 擅长
	 */
	private String skill;
	/**
	 * 医院
	 */
	private String hospital_name;
	/**
	 * 职称
	 */
	private String position_name;
	/**
	 * 性别
	 */
	private Integer gender;
	/**
	 * 关注数
	 */
	private Integer follow_count;
	/**
	 * 头像
	 */
	private String doctor_avatar;
	/**
	 * 推送用户id
	 */
	private String bd_userid;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(Long doctor_id) {
		this.doctor_id = doctor_id;
	}

	public Long getUser_id() {
		return user_id;
	}

	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public String getHospital_name() {
		return hospital_name;
	}

	public void setHospital_name(String hospital_name) {
		this.hospital_name = hospital_name;
	}

	public String getPosition_name() {
		return position_name;
	}

	public void setPosition_name(String position_name) {
		this.position_name = position_name;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	/**
	 * This can return null, so unbox it only after a null check.
	 */
	public Integer getFollow_count() {
		return follow_count;
	}

	public void setFollow_count(Integer follow_count) {
		this.follow_count = follow_count;
	}

	public String getDoctor_avatar() {
		return doctor_avatar;
	}

	public void setDoctor_avatar(String doctor_avatar) {
		this.doctor_avatar = doctor_avatar;
	}

	/**
	 * bd_userid is a String, while every other id in this record is a Long.
	 */
	public String getBd_userid() {
		return bd_userid;
	}

	public void setBd_userid(String bd_userid) {
		this.bd_userid = bd_userid;
	}
}
