/*
 * A serializable full user profile. It holds the account ids, mobile, real name, nickname and
 * avatar string. It also holds age, numeric gender, status and type codes, height and weight as
 * whole numbers, history text, a canSee code, two timestamps, the push id bd_userid and the birth
 * date. It only stores values, and nothing here keeps age and birth_date in step.
 */
package com.meldatro.andr.lib.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Every field is boxed or an object and starts null, so age, height and weight need a null check
 * before unboxing.
 */
public class UserInfo implements Serializable {
	/**
	 * 自增id
	 */
	private Long id;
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
	private String name;
	/**
	 * 昵称
	 */
	private String nickname;
	/**
	 * 头像
	 */
	private String avatar;
	/**
	 * 年龄
	 */
	private Integer age;
	/**
	 * 性别
	 */
	private Integer gender;
	/**
	 * 状态
	 */
	private Integer status;
	/**
	 * 类型
	 */
	private Integer type;
	/**
	 * 身高
	 */
	private Integer height;
	/**
	 * 体重
	 */
	private Integer weight;
	/**
	 * 病史
	 */
	private String history;
	/**
	 * 是否可见
	 */
	private Integer canSee;
	/**
	 * 创建时间
	 */
	private Date created_at;
	/**
	 * 更新时间
	 */
	private Date updated_at;
	/**
	 * 推送用户id
	 */
	private String bd_userid;
	/**
	 * 出生日期
	 */
	private Date birth_date;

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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public Integer getAge() {
		return age;
	}

	/**
	 * Setting age leaves birth_date untouched; DateUtil.getAge derives whole years from a birth
	 * date when the two must agree.
	 */
	public void setAge(Integer age) {
		this.age = age;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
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

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}

	public String getHistory() {
		return history;
	}

	public void setHistory(String history) {
		this.history = history;
	}

	public Integer getCanSee() {
		return canSee;
	}

	/**
	 * canSee is an Integer code, not a boolean.
	 */
	public void setCanSee(Integer canSee) {
		this.canSee = canSee;
	}

	public Date getCreated_at() {
		return created_at;
	}

	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}

	public Date getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(Date updated_at) {
		this.updated_at = updated_at;
	}

	public String getBd_userid() {
		return bd_userid;
	}

	public void setBd_userid(String bd_userid) {
		this.bd_userid = bd_userid;
	}

	public Date getBirth_date() {
		return birth_date;
	}

	/**
	 * Stores the given Date object itself, so later changes to it change this record.
	 */
	public void setBirth_date(Date birth_date) {
		this.birth_date = birth_date;
	}
}
