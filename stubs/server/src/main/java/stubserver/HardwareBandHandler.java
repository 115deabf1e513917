package stubserver;

import com.google.gson.JsonObject;

/**
 * Bands of the school's users. Table "bands" (by address: macAddress, version, updateTime): the
 * firmware version a band reports after an update over the air.
 */
class HardwareBandHandler extends Area {

    HardwareBandHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/terminal/vdevice/update/version", this::version);
    }

    /** BandRequest {vdevice:{macAddress, version}}: the band's new firmware version is kept. */
    Reply version(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject in = req.jsonObject().getAsJsonObject("vdevice");
        String mac = str(in, "macAddress");
        if (mac == null || mac.isEmpty() || str(in, "version") == null) {
            return Reply.error(Reply.FAIL, "the band's address and version are needed");
        }
        JsonObject band = store.get("bands", mac.toUpperCase());
        if (band == null) {
            band = new JsonObject();
            band.addProperty("macAddress", mac.toUpperCase());
        }
        band.addProperty("version", str(in, "version"));
        band.addProperty("updateTime", now());
        store.put("bands", mac.toUpperCase(), band);
        JsonObject reply = Reply.okObject();
        reply.add("vdevice", band);
        return Reply.json(reply);
    }
}
