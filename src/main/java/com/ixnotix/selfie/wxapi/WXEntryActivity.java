/*
 * Receives callbacks from the IWXAPI SDK. onCreate builds the API handle and passes it the
 * launching intent, and onNewIntent passes any later intent. The SDK then calls back onReq or
 * onResp on this activity, and both close it. Requests are dropped, and a response's error code is
 * reduced to a small result code that is only logged.
 */
package com.ixnotix.selfie.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Created in onCreate. onNewIntent depends on it being set, because that callback only reaches
	 * an activity that already exists.
	 */
	private IWXAPI api;
	
	
	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() pointing at the newest delivery before the SDK parses it.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		String transaction = resp.transaction;
		int type = 0;
		// Maps the SDK code to a local result: ERR_OK gives 5, user cancel gives -1, auth denied
		// gives -2 and any other code gives -3.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			type = 5;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			type = -1;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			type = -2;
			break;
		default:
			type = -3;
			break;
		}
		Log.d("onResp", "result="+type+" "+resp.errStr+" "+resp.transaction.substring(0, 2));
		 
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.ixnotix.selfie.wxapi.WXEntryActivity");
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// handleIntent dispatches to onReq or onResp on this handler.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.ixnotix.selfie.wxapi.WXEntryActivity");
		super.onResume();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.ixnotix.selfie.wxapi.WXEntryActivity");
		super.onStart();
	}

}
