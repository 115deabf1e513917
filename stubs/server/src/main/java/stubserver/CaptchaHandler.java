// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import javax.imageio.ImageIO;

/**
 * Picture codes (a plain stand-in for the server's captcha): GET /base/aas/verifycode.json?ts=N
 * draws a 4-digit code as a PNG and keeps it under ts (see {@link StubServer#lastPictureCode});
 * an account check and an SMS code sent with a picture code need that code for the same ts; and a
 * forgotten password is reset with the SMS code sent to the account's number.
 */
class CaptchaHandler extends Area {

    /** 3x5 dot patterns of the digits 0-9, a row a 3-bit number. */
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};
    private static final int DOT = 4;
    private final SecureRandom random = new SecureRandom();

    CaptchaHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/base/aas/verifycode.json", this::picture);
        server.route("POST", "/base/aas/account/check.json", this::checkAccount);
        // Checks the picture code of a send, then passes it on to AuthHandler's send.
        server.route("POST", "/base/aas/verifycode/send.json", this::checkSend);
        server.route("POST", "/base/aas/password/reset.json", this::reset);
    }

    Reply picture(Req req) throws IOException {
        String ts = req.param("ts");
        if (ts == null) return Reply.status(400, "ts is needed");
        String code = String.format("%04d", random.nextInt(10000));
        JsonObject kept = new JsonObject();
        kept.addProperty("code", code);
        store.put("captchas", ts, kept);
        store.put("captchas", "last", kept);
        BufferedImage image = new BufferedImage((code.length() * 4 + 1) * DOT, 7 * DOT, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, dotSet(code, x / DOT, y / DOT) ? 0x202060 : 0xF0F0F0);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Reply.bytes(200, png.toByteArray(), "image/png");
    }

    /** Whether the dot at column cx, row cy of the picture of the code is drawn. */
    private static boolean dotSet(String code, int cx, int cy) {
        int digit = (cx - 1) / 4, col = (cx - 1) % 4;
        if (cx < 1 || digit >= code.length() || col > 2 || cy < 1 || cy > 5) return false;
        return (DIGITS[code.charAt(digit) - '0'][cy - 1] & (4 >> col)) != 0;
    }

    private boolean pictureCodeMatches(Req req) {
        JsonObject kept = store.get("captchas", String.valueOf(req.longParam(-1, "ts")));
        String code = req.param("picCode");
        return kept != null && code != null && code.trim().equalsIgnoreCase(str(kept, "code"));
    }

    /** Form mobile, picCode, ts: the code of that picture, and an account for the number. */
    Reply checkAccount(Req req) {
        if (!pictureCodeMatches(req)) return Reply.error(Reply.BAD_VERIFY_CODE, "wrong picture code");
        String mobile = req.param("mobile");
        if (mobile == null || store.get("accounts", mobile.trim()) == null) {
            return Reply.error(Reply.NOT_FOUND, "no account with this number");
        }
        return Reply.ok();
    }

    Reply checkSend(Req req) {
        if (req.param("picCode") == null) return null;
        if (!pictureCodeMatches(req)) return Reply.error(Reply.BAD_VERIFY_CODE, "wrong picture code");
        return null;
    }

    /** JSON body {validate: {mobile, newPwd}}, query verifyCode: the SMS code, sent as a number. */
    Reply reset(Req req) {
        JsonObject validate = req.jsonObject().has("validate") ? req.jsonObject().getAsJsonObject("validate") : null;
        String mobile = str(validate, "mobile");
        String newPwd = str(validate, "newPwd");
        JsonObject account = mobile == null ? null : store.get("accounts", mobile);
        if (account == null) return Reply.error(Reply.NOT_FOUND, "no account with this number");
        if (newPwd == null || newPwd.isEmpty()) return Reply.error(Reply.FAIL, "a new password is needed");
        JsonObject sms = store.get("sms", mobile);
        long code = req.longParam(-1, "verifyCode");
        if (sms == null || code < 0 || code != num(sms, "code", -2)
                || System.currentTimeMillis() - num(sms, "time", 0) > AuthHandler.SMS_CODE_LIFETIME) {
            return Reply.error(Reply.BAD_VERIFY_CODE, "wrong or expired verify code");
        }
        store.remove("sms", mobile);
        account.addProperty("password", newPwd);
        store.put("accounts", mobile, account);
        return Reply.ok();
    }
}
