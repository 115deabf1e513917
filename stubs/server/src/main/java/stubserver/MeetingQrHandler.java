// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * A sign-in meeting (type 1040, msgType 1) sent with genaralQRCode "1" in its msgJson gets its sign-in
 * QR code: a PNG of the code (the meeting's refId) is kept as a file and put first among the
 * message's medias (extensionType qr_code_flag); the message itself is then kept by MessageHandler.
 */
class MeetingQrHandler extends Area {

    MeetingQrHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/message/add", this::addCode);
    }

    /** Adds the code's media to the posted meeting and passes it on; other messages pass on as they are. */
    Reply addCode(Req req) throws Exception {
        JsonObject body = req.jsonObject();
        JsonObject in = body.has("message") && body.get("message").isJsonObject() ? body.getAsJsonObject("message") : body;
        String json = str(in, "msgJson");
        if (!"1040".equals(str(in, "type")) || !"1".equals(str(in, "msgType")) || json == null || user(req) == null
                || !"1".equals(str(JsonParser.parseString(json).getAsJsonObject(), "genaralQRCode"))) {
            return null;
        }
        String code = str(in, "refId") != null ? str(in, "refId") : String.valueOf(store.nextId());
        BitMatrix matrix = new QRCodeWriter().encode("meeting:" + code, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String id = String.valueOf(store.nextId());
        store.putBlob(id, png.toByteArray());
        JsonObject file = new JsonObject();
        file.addProperty("id", id);
        file.addProperty("name", "meeting_qr_code.png");
        file.addProperty("size", png.size());
        file.addProperty("viewpath", FileHandler.BASE + "/" + id);
        store.put("files", id, file);
        JsonObject media = new JsonObject();
        media.addProperty("fileId", id);
        media.addProperty("fileName", "meeting_qr_code.png");
        media.addProperty("extensionType", "qr_code_flag");
        JsonArray medias = new JsonArray();
        medias.add(media);
        if (in.has("medias") && in.get("medias").isJsonArray()) medias.addAll(in.getAsJsonArray("medias"));
        in.add("medias", medias);
        return null;
    }
}
