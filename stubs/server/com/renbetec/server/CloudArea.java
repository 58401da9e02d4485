// Stand-in for the app's server: tenant settings of the replacement server.
package com.renbetec.server;

import com.alibaba.fastjson.JSONObject;

/**
 * The tenant service the app reads at start (HbCloudService): extra settings and configs by
 * key, trade partitions and the converter language.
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
                data.put(id, config.get(id));
            }
            return StubServer.intStatus(data);
        });
        server.get("v1/public/tenant/partition/list", req -> StubServer.intStatus(server.seed.getJSONArray("partitions")));
        // the language the request asks for, in the en_US form
        server.get("v1/language/converter", req -> {
            String lang = req.raw.getHeader("Accept-Language");
            lang = lang == null || lang.isEmpty() ? "en_US" : lang.split("[,;]")[0].replace('-', '_');
            return StubServer.intStatus(lang);
        });
    }
}
