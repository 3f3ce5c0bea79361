package com.brirovo.SesameStreet.httpconnection;

public interface HttpCallBack {

	/**
	 * it will execute at start every case
	 */
	void preExecute();

	/**
	 * it wil execute at the end
	 */
	void postExecute(String result);

}
