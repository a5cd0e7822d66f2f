/*
 * Part of the backend stand-in (see HappyServer): the flea market. Categories come from the seed table
 * "flea_cates" {id, pid (0 = top level), name, icon}; items live in "fleas" {id, uid, cid, title, content, ads,
 * price, new, buy_time, images (picture path), province, city, district (region ids), mobile, lng, lat, addr,
 * fullname, view, comments, sales, status ("up"/"down"), create_time}.
 */
package com.lorritix.happylife.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FleaRoutes {

    static void register(HappyServer s) {
        // getFleaList: the top categories, each with its sub-categories
        s.route("GET", "/appapi/flea.shtml", req -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> top : s.store.where("flea_cates", "pid", 0)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("name", top.get("name"));
                item.put("icon", top.get("icon"));
                item.put("child", s.store.where("flea_cates", "pid", top.get("id")));
                list.add(item);
            }
            Map<String, Object> reply = Reply.ok();
            reply.put("list", list);
            return reply;
        });
        // getFleaDetail: the items on sale in a category and city (and district unless "0"), sorted, one page
        s.route("POST", "/appapi/flea/category.shtml", req -> {
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> f : s.store.where("fleas", "cid", req.p("cateId"))) {
                if ("up".equals(f.get("status")) && String.valueOf(f.get("city")).equals(req.p("cityId"))
                        && ("0".equals(req.p("district")) || String.valueOf(f.get("district")).equals(req.p("district")))) all.add(f);
            }
            String sort = req.p("sort") == null ? "time_desc" : req.p("sort");
            String key = sort.startsWith("view") ? "view" : sort.startsWith("comment") ? "comments" : sort.startsWith("sales") ? "sales" : "create_time";
            Comparator<Map<String, Object>> by = Comparator.comparingLong(f -> Store.num(f.get(key)));
            all.sort(sort.endsWith("_desc") ? by.reversed() : by);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> f : Reply.slice(all, req.i("page", 1))) list.add(pick(f, "id", "title", "ads", "images", "price", "view", "create_time"));
            return page(list);
        });
        // getFleaCateDetail: one item with its pictures; each look counts as a view
        s.route("POST", "/appapi/flea/item.shtml", req -> {
            Map<String, Object> f = s.store.find("fleas", "id", req.p("id"));
            if (f == null) return Reply.fail("该物品不存在");
            f.put("view", Store.num(f.get("view")) + 1);
            Map<String, Object> item = pick(f, "id", "uid", "title", "create_time", "view", "fullname", "mobile", "price", "buy_time", "content", "lat", "lng");
            item.put("news", f.get("new"));
            List<Map<String, Object>> pic = new ArrayList<>();
            if (!"".equals(f.get("images"))) pic.add(pick(f, "images"));
            Map<String, Object> reply = Reply.ok();
            reply.put("pic", pic);
            reply.put("item", item);
            return reply;
        });
        // addFlea: a new item on sale of the logged-in user
        s.route("POST", "/appapi/user_flea/add/cateId/{cateId}", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            Map<String, Object> cate = s.store.find("flea_cates", "id", req.p("cid"));
            if (cate == null || Store.num(cate.get("pid")) == 0) return Reply.fail("请选择宝贝类别");
            if (req.p("city") == null || req.p("city").isEmpty()) return Reply.fail("请选择所在地区");
            Map<String, Object> picture = s.store.find("pictures", "id", req.p("images"));
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("uid", user.get("uid"));
            f.put("cid", cate.get("id"));
            for (String k : new String[]{"title", "content", "ads", "price", "new", "buy_time", "province", "city", "district", "mobile", "lng", "lat", "addr", "fullname"}) {
                f.put(k, req.p(k) == null ? "" : req.p(k));
            }
            f.put("images", picture != null && String.valueOf(picture.get("uid")).equals(String.valueOf(user.get("uid"))) ? picture.get("path") : "");
            f.put("view", 0L);
            f.put("comments", 0L);
            f.put("sales", 0L);
            f.put("status", "up");
            f.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
            s.store.insert("fleas", f);
            return Reply.ok("发布成功");
        });
        // myFlea: the user's items of one tab ("up" on sale, "down" taken down), newest first
        s.route("POST", "/appapi/user_flea/index.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> f : s.store.where("fleas", "uid", user.get("uid"))) {
                if (String.valueOf(f.get("status")).equals(req.p("tab"))) all.add(pick(f, "id", "title", "images", "price", "create_time"));
            }
            all.sort(Comparator.comparingLong((Map<String, Object> f) -> Store.num(f.get("create_time"))).reversed()
                    .thenComparing(Comparator.comparingLong((Map<String, Object> f) -> Store.num(f.get("id"))).reversed()));
            return page(Reply.slice(all, req.i("page", 1)));
        });
        // downFlea: take one of the user's items down ("down") or put it back on sale ("up")
        s.route("GET", "/appapi/user_flea/added/token/{token}/item/{item}/tab/{tab}.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            Map<String, Object> f = s.store.find("fleas", "id", req.p("item"));
            if (f == null || !String.valueOf(f.get("uid")).equals(String.valueOf(user.get("uid")))) return Reply.fail("该物品不存在");
            if (!"up".equals(req.p("tab")) && !"down".equals(req.p("tab"))) return Reply.fail("操作有误");
            f.put("status", req.p("tab"));
            return Reply.ok("up".equals(req.p("tab")) ? "已重新上架" : "已下架");
        });
    }

    /** A page of rows, or code 400 "暂无数据" when the page is empty (the screens then show no list). */
    private static Map<String, Object> page(List<Map<String, Object>> list) {
        if (list.isEmpty()) return Reply.fail("暂无数据");
        Map<String, Object> reply = Reply.ok();
        reply.put("list", list);
        return reply;
    }

    private static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, row.get(k));
        return out;
    }
}
