/*
 * A serializable hospital entry holding a row id, hospital_id, name, a numeric status code,
 * address text and two timestamps, all stored and returned unchanged.
 */
package com.meldatro.andr.lib.model;

import java.io.Serializable;
import java.util.Date;

/**
 * id is a Long but hospital_id is an Integer, and every field starts null.
 */
public class HospitalInfo implements Serializable {
	/**
	 * 自增id
	 */
	private Long id;
	/**
	 * 医院id
	 */
	private Integer hospital_id;
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 状态
	 */
	private Integer status;
	/**
	 * 地址
	 */
	private String address;
	/**
	 * 创建时间
	 */
	private Date created_at;
	/**
	 * 更新时间
	 */
	private Date updated_at;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getHospital_id() {
		return hospital_id;
	}

	public void setHospital_id(Integer hospital_id) {
		this.hospital_id = hospital_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the stored code, which is null if it was never set.
	 */
	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Date getCreated_at() {
		return created_at;
	}

	/**
	 * Keeps the passed Date itself, not a copy.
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
}
