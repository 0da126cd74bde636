/*
 * Pairs a hospital object with a position object in two public fields. The two-argument
 * constructor stores each argument that is non-null, and the no-argument one leaves both fields
 * null.
 */
package com.meldatro.andr.doctor.event;

import com.meldatro.andr.lib.model.HospitalInfo;
import com.meldatro.andr.lib.model.PositionInfo;

public class Event_Reg {

	public HospitalInfo hospitalInfo;
	public PositionInfo positionInfo;

	public Event_Reg() {
		super();
	}

	/**
	 * hospitalInfo 医院信息 positionInfo 职位信息
	 *
	 * @param hospitalInfo
	 * @param positionInfo
	 */
	public Event_Reg(HospitalInfo hospitalInfo, PositionInfo positionInfo) {
		super();
		if (null != hospitalInfo) {
			this.hospitalInfo = hospitalInfo;
		}
		if (null != positionInfo) {
			this.positionInfo = positionInfo;
		}

	}
}
