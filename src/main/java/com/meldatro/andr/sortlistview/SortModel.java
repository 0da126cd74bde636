/*
 * Plain holder for one row of a letter-sorted doctor list, pairing doctor details with the
 * displayed name and the letters used for sorting, with no logic beyond getters and setters.
 */
package com.meldatro.andr.sortlistview;

public class SortModel {
	private String doctor_pic;
	/**
	 * Primitive int, so an entry whose id was never set reads as 0, not null.
	 */
	private int doctor_id;
	private String doctor_job;
	private String doctor_address;
	private String doctor_skill;
	private String name;   //显示的数据
	private String sortLetters;  //显示数据拼音的首字母
	public String getDoctor_pic() {
		return doctor_pic;
	}
	public void setDoctor_pic(String doctor_pic) {
		this.doctor_pic = doctor_pic;
	}
	public int getDoctor_id() {
		return doctor_id;
	}
	public void setDoctor_id(int doctor_id) {
		this.doctor_id = doctor_id;
	}
	public String getDoctor_job() {
		return doctor_job;
	}
	public void setDoctor_job(String doctor_job) {
		this.doctor_job = doctor_job;
	}
	public String getDoctor_address() {
		return doctor_address;
	}
	public void setDoctor_address(String doctor_address) {
		this.doctor_address = doctor_address;
	}
	public String getDoctor_skill() {
		return doctor_skill;
	}
	public void setDoctor_skill(String doctor_skill) {
		this.doctor_skill = doctor_skill;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
