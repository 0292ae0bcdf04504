package com.cynotro.rokk.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.cynotro.common.debug.Logger;
import com.cynotro.rokk.account.WeixinAccount;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The activity the WeChat SDK calls back (its name is fixed by the SDK). The code of an allowed
 * sign-in goes to WeixinAccount; anything else only logs. It shows nothing and closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, WeixinAccount.WEIXIN_APP_ID, true).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.logDebug("type=" + resp.getType() + "; errCode=" + resp.errCode);
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            WeixinAccount.getInstance().onAuthCode(((SendAuth.Resp) resp).code);
        }
    }
}
