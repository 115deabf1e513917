// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Bands of the school's users. Table "bands" (by address: macAddress, version, updateTime): the
 * firmware version a band reports after an update over the air, and the RFID card bound to it
 * (cardId, cardType, userId, userName, schoolId). A band bound over Bluetooth takes the address of
 * its holder's band card of its type (a card without one), and is kept under it. Table
 * "bandFirmware" (by version: version, downLoadUrl, a file of the files folder): the newest is offered.
 */
class HardwareBandHandler extends Area {

    HardwareBandHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/terminal/vdevice/update/version", this::version);
        server.route("POST", "/terminal/vdevice/bind/device", this::bindBand);
        server.route("GET", "/base/version/check/vbracelet", this::checkVersion);
        server.route("POST", "/business/vcard/bind", this::bindCard);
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

    /** CardResp {vcard:{cardId, userId, userName, schoolId, macAddress, cardType}}: the band keeps the card. */
    Reply bindCard(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject in = req.jsonObject().getAsJsonObject("vcard");
        String mac = str(in, "macAddress");
        String cardId = str(in, "cardId");
        if (mac == null || mac.isEmpty() || cardId == null || cardId.trim().isEmpty()) {
            return Reply.error(Reply.FAIL, "the band's address and the card number are needed");
        }
        JsonObject band = store.get("bands", mac.toUpperCase());
        if (band == null) {
            band = new JsonObject();
            band.addProperty("macAddress", mac.toUpperCase());
        }
        for (String key : new String[]{"cardType", "userId", "userName", "schoolId"}) {
            band.addProperty(key, str(in, key));
        }
        band.addProperty("cardId", cardId.trim());
        band.addProperty("modifyTime", now());
        store.put("bands", mac.toUpperCase(), band);
        JsonObject card = band.deepCopy();
        JsonArray cards = new JsonArray();
        cards.add(card);
        JsonObject reply = Reply.okObject();
        reply.add("vcard", card);
        reply.add("cards", cards);
        return Reply.json(reply);
    }

    /** BandRequest {vdevice:{macAddress, type, userId, schoolId}}: the holder's band of that type gets the address. */
    Reply bindBand(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject in = req.jsonObject().getAsJsonObject("vdevice");
        String mac = str(in, "macAddress");
        String type = str(in, "type") != null ? str(in, "type") : "9";
        if (mac == null || mac.isEmpty() || str(in, "userId") == null) {
            return Reply.error(Reply.FAIL, "the band's address and its holder are needed");
        }
        JsonObject band = store.get("bands", mac.toUpperCase());
        for (String key : store.table("bands").keySet().toArray(new String[0])) {
            JsonObject card = store.get("bands", key);
            String cardType = str(card, "cardType") != null ? str(card, "cardType") : "9";
            if (band == null && str(in, "userId").equals(str(card, "userId")) && type.equals(cardType)
                    && str(card, "macAddress") == null && !"d".equals(str(card, "status"))) {
                store.remove("bands", key);
                band = card;
            }
        }
        if (band == null) {
            band = new JsonObject();
            band.addProperty("id", store.nextId());
        }
        band.addProperty("macAddress", mac.toUpperCase());
        band.addProperty("cardType", type);
        band.addProperty("userId", str(in, "userId"));
        band.addProperty("schoolId", str(in, "schoolId"));
        band.addProperty("status", "1");
        store.put("bands", mac.toUpperCase(), band);
        JsonObject reply = Reply.okObject();
        reply.add("vdevice", band);
        return Reply.json(reply);
    }

    /** version, macAddress: BandRequest {version:{currentVersion, downLoadUrl}}, the newest firmware kept. */
    Reply checkVersion(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject newest = null;
        for (JsonObject firmware : store.list("bandFirmware")) {
            if (newest == null || str(firmware, "version").compareTo(str(newest, "version")) > 0) {
                newest = firmware;
            }
        }
        JsonObject reply = Reply.okObject();
        if (newest != null) {
            JsonObject version = new JsonObject();
            version.addProperty("currentVersion", str(newest, "version"));
            version.addProperty("downLoadUrl", str(newest, "downLoadUrl"));
            reply.add("version", version);
        }
        return Reply.json(reply);
    }
}
