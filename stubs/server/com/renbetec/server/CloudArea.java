// Stand-in for the app's server: tenant settings of the replacement server.
package com.renbetec.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * The tenant service the app reads at start (HbCloudService): extra settings and configs by
 * key (the contact channels with their images and pages), trade partitions, the converter
 * language, the newest app version with its package (ranged download) and the news page.
 */
public class CloudArea implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        // the keys asked for in "key", each with its seeded value
        server.get("v1/public/tenant/app/extra/get", req -> {
            JSONObject extra = server.seed.getJSONObject("extra");
            JSONObject data = new JSONObject(true);
            for (String key : req.list("key")) {
                data.put(key, extra.get(key));
            }
            return StubServer.intStatus(data);
        });
        server.get("v1/public/tenant/app/config/get", req -> {
            JSONObject config = server.seed.getJSONObject("config");
            JSONObject data = new JSONObject(true);
            for (String id : req.list("identifiers")) {
                Object value = "SNS".equals(id) ? snsOf(config.getJSONObject(id), origin(req)) : config.get(id);
                if ("brandConfig".equals(id)) {
                    // the logo the prime quota screen loads, as an address on this server
                    value = ((JSONObject) value).clone();
                    ((JSONObject) value).put("majorLogo", origin(req) + ((JSONObject) value).getString("majorLogo"));
                }
                data.put(id, value);
            }
            return StubServer.intStatus(data);
        });
        // contact channels: their icons, the QR image and the link page
        for (Object o : server.seed.getJSONObject("config").getJSONObject("SNS").getJSONArray("snsList")) {
            JSONObject item = (JSONObject) o;
            for (String path : new String[]{item.getString("icon"), item.getString("value")}) {
                if (path.endsWith(".png")) {
                    server.get(path, req -> new MockResponse().setHeader("Content-Type", "image/png").setBody(png(path.hashCode())));
                } else if (path.startsWith("/")) {
                    server.get(path, req -> html(item.getJSONObject("names").getString("en-us"), req.path));
                }
            }
        }
        String logo = server.seed.getJSONObject("config").getJSONObject("brandConfig").getString("majorLogo");
        server.get(logo, req -> new MockResponse().setHeader("Content-Type", "image/png").setBody(png(logo.hashCode())));
        // app upgrade: the newest version, its package served whole or from a "bytes=N-" range
        JSONObject version = server.seed.getJSONObject("appVersion");
        byte[] apk = new byte[version.getIntValue("size")];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31 + i / 256);
        }
        server.get("v1/public/tenant/app/version/detail/get", req -> {
            JSONObject data = new JSONObject(true);
            data.putAll(version);
            data.put("url", origin(req) + "/app/upgrade.apk");
            data.put("md5", new Buffer().write(apk).md5().hex());
            return StubServer.json(data);
        });
        server.get("/app/upgrade.apk", req -> {
            String range = req.raw.getHeader("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            if (from >= apk.length) {
                return new MockResponse().setResponseCode(416);
            }
            return new MockResponse().setResponseCode(range == null ? 200 : 206)
                    .setHeader("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length)
                    .setBody(new Buffer().write(apk, from, apk.length - from));
        });
        // news channel page, in the language asked for
        server.get("/information/", req -> {
            StringBuilder list = new StringBuilder();
            for (Object title : server.seed.getJSONArray("news")) {
                list.append("<li>").append(title).append("</li>");
            }
            return html("News (" + req.param("lang", "en-us") + ")", "<ul>" + list + "</ul>");
        });
        // each partition with the pairs seeded in it
        server.get("v1/public/tenant/partition/list", req -> {
            JSONArray data = new JSONArray();
            for (Object o : server.seed.getJSONArray("partitions")) {
                JSONObject p = (JSONObject) o;
                JSONArray symbols = new JSONArray();
                for (Object s : server.seed.getJSONArray("symbols")) {
                    if (p.getString("name").equals(((JSONObject) s).getString("partition"))) symbols.add(((JSONObject) s).getString("symbol"));
                }
                data.add(new JSONObject(true).fluentPut("partition", p.getString("name")).fluentPut("symbols", symbols)
                        .fluentPut("weight", p.getString("weight")));
            }
            return StubServer.intStatus(data);
        });
        // the language the request asks for, in the en_US form
        server.get("v1/language/converter", req -> {
            String lang = req.raw.getHeader("Accept-Language");
            lang = lang == null || lang.isEmpty() ? "en_US" : lang.split("[,;]")[0].replace('-', '_');
            return StubServer.intStatus(lang);
        });
    }

    /** "https://host:port" of the request, where the server's own paths are reached. */
    private static String origin(StubServer.Req req) {
        return "https://" + req.raw.getRequestUrl().host() + ":" + req.raw.getRequestUrl().port();
    }

    /** The contact channels with their paths on this server made absolute. */
    private static JSONObject snsOf(JSONObject sns, String origin) {
        JSONObject copy = JSONObject.parseObject(sns.toJSONString());
        for (Object o : copy.getJSONArray("snsList")) {
            JSONObject item = (JSONObject) o;
            for (String key : new String[]{"icon", "value"}) {
                if (item.getString(key).startsWith("/")) {
                    item.put(key, origin + item.getString(key));
                }
            }
        }
        return copy;
    }

    private static MockResponse html(String title, String body) {
        return new MockResponse().setHeader("Content-Type", "text/html;charset=UTF-8")
                .setBody("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    /** A 16x16 PNG of one colour taken from the seed (also each bank's picture, KycArea). */
    static Buffer png(int seed) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, seed & 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Buffer().write(out.toByteArray());
    }
}
