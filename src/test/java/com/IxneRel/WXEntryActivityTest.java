/*
 * Checks that WeChat's reply screen is reachable under the class name WeChat calls and finishes
 * itself once it has taken a reply. The test builds a successful SendMessageToWX.Resp, writes it
 * into a Bundle with the SDK's own toBundle, adds the token and command type extras, launches the
 * activity with that intent, and pumps the host until the activity is finishing.
 */
package com.IxneRel;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apphost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// J20: WeChat's callback screen closes itself after handing over WeChat's answer
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void ClosesAfterWechatAnswer() {
        Host.Init();
        // WeChat calls <application id>.wxapi.WXEntryActivity: the manifest leads it to this screen
        String pkg = Host.App().getPackageName();
        ResolveInfo ri = Host.App().getPackageManager().resolveActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity"), 0);
        // targetActivity is set only when the manifest entry is an activity-alias, so this proves
        // the wxapi name is an alias that opens WXEntryActivity.
        assertEquals(WXEntryActivity.class.getName(), ri.activityInfo.targetActivity);
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = "1";
        Bundle b = new Bundle();
        resp.toBundle(b);
        // as WeChat sends it: the answer's fields, its token and the command type
        Intent intent = new Intent(Host.App(), WXEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_wxapi_command_type", resp.getType());
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        // Host.Until pumps the main looper for up to 2 seconds of real time, so a finish that is
        // posted after creation still passes.
        assertTrue(Host.Until(a::isFinishing, 2000));
    }
}
