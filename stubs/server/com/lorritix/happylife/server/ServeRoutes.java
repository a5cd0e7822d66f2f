/*
 * Part of the backend stand-in (see HappyServer): the service home and its
 * cities, the user's own home grid (table serve_navs {id = lid, uid, nav}), nearby shops, the convenience
 * services (seed serve_periphery_cates / serve_periphery) and the two application forms (tables serve_settled,
 * serve_affiliates).
 */
package com.lorritix.happylife.server;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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
        // getCityLists (and the unused getCityList): the hot cities and every city grouped by its letter
        s.route("GET", "/appapi/city/index.shtml", req -> {
            Map<String, List<Object>> groups = new TreeMap<>();
            List<Object> hot = new ArrayList<>();
            for (Map<String, Object> c : s.store.table("cities")) {
                groups.computeIfAbsent(String.valueOf(c.get("site_group")), g -> new ArrayList<>()).add(city(c));
                if (Store.num(c.get("hot")) == 1) hot.add(city(c));
            }
            List<Object> list = new ArrayList<>();
            groups.forEach((g, cities) -> {
                Map<String, Object> group = new LinkedHashMap<>();
                group.put("group", g);
                group.put("citylists", cities);
                list.add(group);
            });
            Map<String, Object> reply = Reply.ok();
            reply.put("hotlist", hot);
            reply.put("list", list);
            return reply;
        });
        // searchCity: the cities whose name holds the keyword or whose pinyin name starts with it
        s.route("GET", "/appapi/city/search/keyword/{keyword}.shtml", req -> {
            String k = req.p("keyword").trim().toLowerCase();
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> c : s.store.table("cities")) {
                if (String.valueOf(c.get("name")).contains(k) || String.valueOf(c.get("domain")).startsWith(k)) list.add(city(c));
            }
            if (list.isEmpty()) return Reply.fail("没有找到该城市");
            Map<String, Object> reply = Reply.ok();
            reply.put("list", list);
            return reply;
        });
        // mysetnav: every service of the home grid, with the user's own row id (lid) on those the user has
        s.route("GET", "/appapi/user_config/setnav/token/{token1}.shtml", req -> {
            Map<String, Object> user = s.store.userByToken(req.p("token1"));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> item : navItems(s)) {
                Object lid = null;
                if (user == null) {
                    if ("1".equals(item.get("default"))) lid = "0";
                } else {
                    Map<String, Object> row = navRow(s, user, item.get("id"));
                    if (row != null) lid = String.valueOf(row.get("id"));
                }
                item.put("lid", lid);
                list.add(item);
            }
            Map<String, Object> reply = Reply.ok();
            reply.put("list", list);
            return reply;
        });
        // mysetnavAdd: a service added to the user's home grid
        s.route("POST", "/appapi/user_config/setnav.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            boolean known = false;
            for (Map<String, Object> item : navItems(s)) known |= String.valueOf(item.get("id")).equals(req.p("id"));
            if (!known) return Reply.fail("该服务不存在");
            synchronized (s.store) {
                if (navRow(s, user, req.p("id")) != null) return Reply.fail("该服务已在您的首页");
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("uid", user.get("uid"));
                row.put("nav", req.p("id"));
                s.store.insert("serve_navs", row);
            }
            return Reply.ok("添加成功");
        });
        // mysetnavDel: a service taken off the user's home grid, by its row id
        s.route("GET", "/appapi/user_config/setnav/token/{token1}/del/{lid}.shtml", req -> {
            Map<String, Object> user = s.store.userByToken(req.p("token1"));
            if (user == null) return Reply.fail("请先登录");
            synchronized (s.store) {
                navRows(s, user);
                Map<String, Object> row = s.store.find("serve_navs", "id", req.p("lid"));
                if (row == null || !String.valueOf(row.get("uid")).equals(String.valueOf(user.get("uid")))) {
                    return Reply.fail("该服务不在您的首页");
                }
                s.store.table("serve_navs").remove(row);
            }
            return Reply.ok("删除成功");
        });
        // getShopAround / getTaobaoList: the shops of a city (pos_city), of one category (0: all), sorted, 10 a page
        s.route("POST", "/appapi/store/index.shtml", req -> {
            Map<String, Object> city = s.store.find("cities", "id", req.p("cityId"));
            if (city == null) return Reply.fail("该城市暂未开通");
            String cate = req.p("cateId") == null || req.p("cateId").isEmpty() ? "0" : req.p("cateId");
            List<Map<String, Object>> shops = new ArrayList<>();
            for (Map<String, Object> shop : s.store.where("shops", "pos_city", city.get("name"))) {
                if (cate.equals("0") || String.valueOf(shop.get("cate_id")).equals(cate)) shops.add(shop);
            }
            String[] sort = (req.p("sort") == null ? "time_asc" : req.p("sort")).split("_");
            String field = Map.of("view", "views", "comment", "comments", "sales", "sales").getOrDefault(sort[0], "create_time");
            Comparator<Map<String, Object>> order = Comparator.comparingLong(r -> Store.num(r.get(field)));
            shops.sort(sort.length > 1 && sort[1].equals("desc") ? order.reversed() : order);
            Map<String, Object> reply = Reply.page(shops, req.i("page", 1));
            reply.put("cates", s.store.table("service_cates"));
            return reply;
        });
        // getPeriphery: the convenience service categories
        s.route("GET", "/appapi/Periphery", req -> {
            Map<String, Object> reply = Reply.ok();
            reply.put("list", s.store.table("serve_periphery_cates"));
            return reply;
        });
        // getPeripheryCates: the places of one category in the city, nearest first when a position is sent
        s.route("POST", "/appapi/Periphery/category.shtml", req -> {
            if (s.store.find("serve_periphery_cates", "id", req.p("cateId")) == null) return Reply.fail("该分类不存在");
            List<Map<String, Object>> places = new ArrayList<>();
            for (Map<String, Object> p : s.store.where("serve_periphery", "cate_id", req.p("cateId"))) {
                if (String.valueOf(p.get("city_id")).equals(req.p("cityId"))) places.add(p);
            }
            if (places.isEmpty()) return Reply.fail("附近暂无此类服务");
            try {
                double lng = Double.parseDouble(req.p("lng")), lat = Double.parseDouble(req.p("lat"));
                places.sort(Comparator.comparingDouble(p -> Math.hypot(((Number) p.get("lng")).doubleValue() - lng, ((Number) p.get("lat")).doubleValue() - lat)));
            } catch (NumberFormatException | NullPointerException e) {
                // no position: the stored order
            }
            return Reply.page(places, req.i("page", 1));
        });
        // getcategory: the categories one can apply under, for a shop ("mall") or a service ("service")
        s.route("POST", "/appapi/cooperation/getcategory.shtml", req -> {
            Map<String, Object> reply = Reply.ok();
            reply.put("list", s.store.table("service".equals(req.p("type")) ? "service_cates" : "mall_cates"));
            return reply;
        });
        // sendSettled: an application to open a shop or a service on the platform
        s.route("POST", "/appapi/cooperation/settled.shtml", req -> {
            if (!"mall".equals(req.p("type")) && !"service".equals(req.p("type"))) return Reply.fail("请选择入驻类型");
            String cate = req.p("category");
            if (cate != null && !cate.isEmpty()
                    && s.store.find("service".equals(req.p("type")) ? "service_cates" : "mall_cates", "id", cate) == null) {
                return Reply.fail("请选择正确的分类");
            }
            return apply(s, req, "serve_settled");
        });
        // sendAffiliate: an application for a franchise or partnership (type 0..3)
        s.route("POST", "/appapi/cooperation/affiliate.shtml", req -> {
            int type = req.i("type", -1);
            if (type < 0 || type > 3) return Reply.fail("请选择加盟类型");
            return apply(s, req, "serve_affiliates");
        });
    }

    /** Stores an application form after the checks both forms share. */
    private static Object apply(HappyServer s, Req req, String table) {
        if (req.p("name") == null || req.p("name").trim().isEmpty()) return Reply.fail("请输入名称信息");
        if (req.p("mobile") == null || !req.p("mobile").trim().matches("1\\d{10}")) return Reply.fail("请输入正确的手机号码");
        if (req.p("addr") == null || req.p("addr").trim().isEmpty()) return Reply.fail("请输入地址");
        Map<String, Object> row = new LinkedHashMap<>();
        for (String f : new String[]{"name", "type", "category", "mobile", "province", "city", "district", "addr"}) {
            row.put(f, req.p(f) == null ? null : req.p(f).trim());
        }
        row.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        s.store.insert(table, row);
        return Reply.ok("申请已提交，我们会尽快与您联系");
    }

    private static Map<String, Object> city(Map<String, Object> c) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String f : new String[]{"id", "name", "domain", "site_group"}) out.put(f, c.get(f));
        return out;
    }

    /** The home grid's services (seed serve_home.bottom), fresh copies. */
    static List<Map<String, Object>> navItems(HappyServer s) {
        return Store.GSON.fromJson(s.store.seed("serve_home").getAsJsonObject().get("bottom"),
                new TypeToken<List<LinkedHashMap<String, Object>>>() { }.getType());
    }

    /** The user's grid rows; a user's first use gets the default services. */
    static List<Map<String, Object>> navRows(HappyServer s, Map<String, Object> user) {
        synchronized (s.store) {
            if (user.get("serve_nav") == null) {
                user.put("serve_nav", "1");
                for (Map<String, Object> item : navItems(s)) {
                    if (!"1".equals(item.get("default"))) continue;
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("uid", user.get("uid"));
                    row.put("nav", item.get("id"));
                    s.store.insert("serve_navs", row);
                }
            }
            return s.store.where("serve_navs", "uid", user.get("uid"));
        }
    }

    private static Map<String, Object> navRow(HappyServer s, Map<String, Object> user, Object nav) {
        for (Map<String, Object> row : navRows(s, user)) {
            if (String.valueOf(row.get("nav")).equals(String.valueOf(nav))) return row;
        }
        return null;
    }

    /** The home grid's links: the defaults for a guest, else the services the user keeps, in the grid's order. */
    static List<Object> navOf(HappyServer s, Map<String, Object> user) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> item : navItems(s)) {
            if (user == null ? "1".equals(item.get("default")) : navRow(s, user, item.get("id")) != null) out.add(item);
        }
        return out;
    }
}
