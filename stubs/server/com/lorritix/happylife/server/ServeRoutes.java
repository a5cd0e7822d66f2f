/*
 * Part of the backend stand-in (see HappyServer): the calls of one area of the app.
 */
package com.lorritix.happylife.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ServeRoutes {

    static void register(HappyServer s) {
        // getCityId: a city's id by its name
        s.route("GET", "/appapi/city/cityNameToCityId/cityName/{cityName}", req -> {
            Map<String, Object> city = s.store.find("cities", "name", req.p("cityName"));
            if (city == null) return Reply.fail("该城市暂未开通");
            Map<String, Object> reply = Reply.ok();
            reply.put("cityId", city.get("id"));
            return reply;
        });
        // getServerTopDateV2: the service home of a city
        s.route("GET", "/appapi/service/index.shtml", req -> {
            Map<String, Object> city = s.store.find("cities", "id", req.p("cityId"));
            if (city == null) return Reply.fail("该城市暂未开通");
            JsonObject home = s.store.seed("serve_home").getAsJsonObject();
            Map<String, Object> reply = Reply.ok();
            reply.put("xiaoquArticle", city.get("name") + "：" + home.get("xiaoquArticle").getAsString());
            reply.put("sos", home.get("sos"));
            reply.put("chat_service", home.get("chat_service"));
            reply.put("slider", home.get("slider"));
            reply.put("cate", s.store.table("service_cates"));
            Map<String, Object> links = new LinkedHashMap<>();
            links.put("top", home.get("top"));
            links.put("right", home.get("right"));
            links.put("bottom", navOf(s, req.user()));
            reply.put("indexLink", links);
            return reply;
        });
    }

    /** The home grid's links: the default ones. */
    static List<Object> navOf(HappyServer s, Map<String, Object> user) {
        List<Object> out = new ArrayList<>();
        for (com.google.gson.JsonElement e : s.store.seed("serve_home").getAsJsonObject().getAsJsonArray("bottom")) {
            if ("1".equals(e.getAsJsonObject().get("default").getAsString())) out.add(e);
        }
        return out;
    }
}
