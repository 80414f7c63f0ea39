/*
 * Part of the stub server (the backend replacement): the live rooms' comments, and the image their
 * sample avatars point at (a small solid PNG).
 */
package stubserver;

import com.google.gson.JsonArray;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

final class LiveRoutes {
    private LiveRoutes() {
    }

    static void register(StubServer server) {
        // The room's comments after the first "since" ones.
        server.route("api/live/comments", params -> {
            String roomId = StubServer.param(params, "roomId");
            JsonArray comments = server.data().getAsJsonObject("live").getAsJsonArray(roomId);
            if (comments == null) {
                throw new StubServer.Refused(404, "no live room " + roomId);
            }
            int since = Integer.parseInt(params.getOrDefault("since", "0"));
            JsonArray newer = new JsonArray();
            for (int i = since; i < comments.size(); i++) {
                newer.add(comments.get(i));
            }
            return newer;
        });
        byte[] avatar = avatarPng();
        server.handle("live/avatar.png", exchange -> StubServer.send(exchange, 200, "image/png", avatar));
    }

    private static byte[] avatarPng() {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[16 * 16];
        Arrays.fill(pixels, 0x4a90d9);
        image.setRGB(0, 0, 16, 16, pixels, 0, 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
