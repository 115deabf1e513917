// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * The font library (a plain stand-in for the server's): GET /business/font/query.json?text&width&height
 * draws the text in the machine's sans-serif font at width by height and answers its image (a
 * base64 PNG) and its lattice, 1 where the character is inked, at index x * height + y.
 */
class FontHandler extends Area {

    FontHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/font/query.json", this::query);
    }

    Reply query(Req req) throws IOException {
        if (user(req) == null) return notSignedIn();
        String text = req.param("text");
        int width = (int) req.longParam(0, "width");
        int height = (int) req.longParam(0, "height");
        if (text == null || text.isEmpty() || width <= 0 || height <= 0) {
            return Reply.error(Reply.FAIL, "the text and its size are needed");
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, height));
        FontMetrics metrics = g.getFontMetrics();
        g.drawString(text, (width - metrics.stringWidth(text)) / 2, (height - metrics.getHeight()) / 2 + metrics.getAscent());
        g.dispose();
        JsonArray lattice = new JsonArray();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                lattice.add((image.getRGB(x, y) >>> 24) > 0 ? 1 : 0);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        JsonObject font = new JsonObject();
        font.addProperty("text", text);
        font.addProperty("width", String.valueOf(width));
        font.addProperty("height", String.valueOf(height));
        font.addProperty("image", Base64.getEncoder().encodeToString(png.toByteArray()));
        font.add("lattice", lattice);
        JsonObject reply = Reply.okObject();
        reply.add("font", font);
        return Reply.json(reply);
    }
}
