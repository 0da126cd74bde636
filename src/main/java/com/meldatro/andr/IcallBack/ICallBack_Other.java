/*
 * Run by BaseActivity when the title bar's right-hand item is tapped.
 */
package com.meldatro.andr.IcallBack;

public interface ICallBack_Other {
	void postExec();
}
