/*
 * convert2Obj fills all five fields from one reply object, and after that the getters only read
 * them back.
 */
package com.meldatro.andr.lib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's reply envelope: resultCode (1000 is success), error, data and two reserve parts.
 * The parts hold whatever the reply holds there: a JSONArray, a JSONObject or a plain value.
 */
public class JsonModel {
	private Integer _resultCode;
	private String _error;
	private Object _data;
	private Object _dataReserve1;
	private Object _dataReserve2;

	public void convert2Obj(JSONObject json) throws JSONException {
		// resultCode is required: getInt throws JSONException when it is missing or not a number,
		// and the fields after it are then left as they were.
		_resultCode = json.getInt("resultCode");
		_error = json.optString("error", "");
		// opt returns null for an absent key, so a reply with no data leaves _data null.
		_data = json.opt("data");
		_dataReserve1 = json.opt("dataReserve1");
		_dataReserve2 = json.opt("dataReserve2");
	}

	public Integer get_resultCode() {
		return _resultCode;
	}

	public String get_error() {
		return _error;
	}

	public Object get_data() {
		return _data;
	}

	public Object get_dataReserve1() {
		return _dataReserve1;
	}

	public Object get_dataReserve2() {
		return _dataReserve2;
	}
}
