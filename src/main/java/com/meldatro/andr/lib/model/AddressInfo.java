/*
 * A plain serializable record of a region entry, holding a row id, the region's address_id, its
 * name and two timestamps, all read and written only through accessors.
 */
package com.meldatro.andr.lib.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Every field is a boxed type or object left null until set.
 */
public class AddressInfo implements Serializable {
	/**
	 * 自增id
	 */
	private Long id;
	/**
	 * 地区id
	 */
	private Integer address_id;
	/**
	 * 名称
	 */
	private String name;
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

	public Integer getAddress_id() {
		return address_id;
	}

	public void setAddress_id(Integer address_id) {
		this.address_id = address_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
}
