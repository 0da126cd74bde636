/*
 * Run by BaseActivity when the return item is tapped, just before the screen finishes.
 */
package com.meldatro.andr.IcallBack;

public interface ICallBack_Return {
	void postExec();
}
