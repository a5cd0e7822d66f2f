/*
 * Retrofit callback typed on itself, whose success and failure handlers both ignore their
 * arguments.
 */
package com.lorritix.happylife.account.app;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class VerifyInfo implements Callback<VerifyInfo>{

	@Override
	public void success(VerifyInfo verifyInfo, Response response) {
	}

	@Override
	public void failure(RetrofitError error) {
	}

}
