// Stand-in for the WeChat SDK: WeChat isn't installed here, so nothing is ever sent to it. What would
// come back reads from the intent's extras: "wx_errcode" (with "wx_errstr") makes a response, else
// "wx_transaction" alone makes a request; an intent with neither is not WeChat's.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
    /**
     * appId and checkSignature are ignored here, while the SDK keeps the app id for its calls and
     * can verify WeChat's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent.hasExtra("wx_errcode")) {
                    BaseResp resp = new BaseResp();
                    resp.errCode = intent.getIntExtra("wx_errcode", 0);
                    resp.errStr = intent.getStringExtra("wx_errstr");
                    resp.transaction = intent.getStringExtra("wx_transaction");
                    handler.onResp(resp);
                    return true;
                }
                if (intent.hasExtra("wx_transaction")) {
                    BaseReq req = new BaseReq();
                    req.transaction = intent.getStringExtra("wx_transaction");
                    handler.onReq(req);
                    return true;
                }
                return false;
            }
        };
    }
}
