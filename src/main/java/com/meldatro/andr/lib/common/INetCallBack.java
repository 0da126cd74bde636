/*
 * Handed the JsonModel envelope of a reply; UpdateManager reads its resultCode and data.
 */
package com.meldatro.andr.lib.common;

import com.meldatro.andr.lib.model.JsonModel;

public interface INetCallBack {
	void postExec(JsonModel _JsonModel);
}
