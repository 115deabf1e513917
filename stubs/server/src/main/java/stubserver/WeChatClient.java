// Stand-in for the WeChat client's payments (billing), installed by tests: unpaid unless a test pays.
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the WeChat client on the device (a billing service, not rebuilt). Installed into
 * Robolectric's package manager so that the WeChat open SDK hands it the app's pay requests; it
 * answers each with a failed payment (unpaid) unless a test's own call lets it pay, and then
 * tells the server replacement, as WeChat Pay would, that the prepay is paid. A sign-in (auth)
 * request is answered with a login code of the WeChat user the test names, which the server
 * replacement learns of ("wxCodes") as WeChat's own server would tell it.
 */
public final class WeChatClient {

    static final String PACKAGE = "com.tencent.mm";
    /** The class the SDK starts with a pay request (read from the client's meta-data). */
    static final String PAY_ENTRY = PACKAGE + ".PayEntry";

    private static boolean pays;

    private WeChatClient() {
    }

    /** Puts the client on the device, answering unpaid. */
    public static void install(Context context) throws Exception {
        pays = false;
        // The SDK talks only to a client signed with the certificate it knows.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature((String) cert.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PAY_ENTRY);
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Only a test sets this: the user pays the requests that follow. */
    public static void setPays(boolean paying) {
        pays = paying;
    }

    /** True for an intent that the SDK sent to this client with a pay request. */
    public static boolean isPayRequest(Intent intent) {
        return intent != null && intent.getComponent() != null && PACKAGE.equals(intent.getComponent().getPackageName());
    }

    /**
     * Answers a pay request: returns the intent the client starts in the app (its wxapi pay
     * entry) with the result; a paid request is first reported to the server's notice path.
     */
    public static Intent answer(Intent request, StubServer server) throws Exception {
        PayReq req = new PayReq();
        req.fromBundle(request.getExtras());
        PayResp resp = new PayResp();
        resp.prepayId = req.prepayId;
        resp.extData = req.extData;
        resp.errCode = BaseResp.ErrCode.ERR_COMM;
        if (pays && req.checkArgs() && notifyPaid(server, req.prepayId)) {
            resp.errCode = BaseResp.ErrCode.ERR_OK;
        }
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String app = request.getStringExtra("_mmessage_appPackage");
        int sdkVersion = request.getIntExtra("_mmessage_sdkVersion", 0);
        Intent back = new Intent().setClassName(app, app + ".wxapi.WXPayEntryActivity");
        back.putExtras(bundle);
        back.putExtra("_mmessage_sdkVersion", sdkVersion);
        back.putExtra("_mmessage_appPackage", PACKAGE);
        back.putExtra("_mmessage_content", "");
        back.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("", sdkVersion, PACKAGE));
        back.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return back;
    }

    /** Answers a sign-in request as the WeChat user openId: the intent the client starts in the app. */
    public static Intent answerAuth(Intent request, StubServer server, String openId, String nickName) {
        SendAuth.Req req = new SendAuth.Req();
        req.fromBundle(request.getExtras());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.state = req.state;
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        if (req.checkArgs()) {
            resp.code = UUID.randomUUID().toString().replace("-", "");
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            JsonObject wxUser = new JsonObject();
            wxUser.addProperty("openId", openId);
            wxUser.addProperty("unionId", "union-" + openId);
            wxUser.addProperty("nickName", nickName);
            server.getStore().put("wxCodes", resp.code, wxUser);
        }
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String app = request.getStringExtra("_mmessage_appPackage");
        int sdkVersion = request.getIntExtra("_mmessage_sdkVersion", 0);
        Intent back = new Intent().setClassName(app, app + ".wxapi.WXEntryActivity");
        back.putExtras(bundle);
        back.putExtra("_mmessage_sdkVersion", sdkVersion);
        back.putExtra("_mmessage_appPackage", PACKAGE);
        back.putExtra("_mmessage_content", "");
        back.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("", sdkVersion, PACKAGE));
        back.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return back;
    }

    private static boolean notifyPaid(StubServer server, String prepayId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/base/pay/notify").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"prepayId\":\"" + prepayId + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        return c.getResponseCode() == 200 && new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":1");
    }
}
