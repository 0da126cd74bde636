/*
 * Handed the error text of a failed request; UpdateManager only logs it.
 */
package com.meldatro.andr.lib.common;

public interface INetCallBack_Error {
	void postExec(String error);
}
