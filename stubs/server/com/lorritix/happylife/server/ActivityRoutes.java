/*
 * Part of the backend stand-in (see HappyServer): the city's activities (events). Activities live in "activities"
 * {id, uid (publisher), title, images (picture path), sign_start_time, sign_end_time, activity_start_time,
 * activity_end_time (10-digit seconds), sex (0 any, 1 men, 2 women), num_people, lng, lat, province, city,
 * district (region ids), addr, content, create_time}; sign-ups in "activity_signs" {id, aid, uid, name, mobile,
 * email, company, create_time}. Replies give the region names and the sex as text, the sign-up state from the
 * clock (-2 not yet open, 1 open, -1 closed) and the distance from the position asked from.
 */
package com.lorritix.happylife.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ActivityRoutes {
    static final String ACTIVITIES = "activities";
    static final String SIGNS = "activity_signs";

    static void register(HappyServer s) {
        // getActivityList: a page of the city's activities, newest first
        s.route("POST", "/appapi/activity/index.shtml", req -> {
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> a : s.store.where(ACTIVITIES, "city", req.p("cityId"))) all.add(item(s, a, req));
            return page(newestFirst(all), req.i("page", 1));
        });
        // getActivityDetail: the path is fixed, the activity is the form field "item"
        s.route("POST", "/appapi/activity/detail/item/4/lng/113.765964/lat/23.0206", req -> {
            Map<String, Object> a = s.store.find(ACTIVITIES, "id", req.form.get("item"));
            if (a == null) return Reply.fail("活动不存在");
            List<Map<String, Object>> signs = new ArrayList<>();
            for (Map<String, Object> sign : s.store.where(SIGNS, "aid", a.get("id"))) {
                Map<String, Object> row = Reply.copy(sign);
                row.put("userInfo", userInfo(s, sign.get("uid")));
                signs.add(row);
            }
            Map<String, Object> reply = Reply.ok();
            reply.put("activity", item(s, a, req));
            reply.put("signList", signs);
            return reply;
        });
        // activitySign: the user signs up while sign-up is open, once, within the number of people asked for
        s.route("POST", "/appapi/activity/sign/aid/{aid}.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            Map<String, Object> a = s.store.find(ACTIVITIES, "id", req.p("aid"));
            if (a == null) return Reply.fail("活动不存在");
            if (signStatus(a) != 1) return Reply.fail("报名未开始或已结束");
            String name = text(req.p("name")), mobile = text(req.p("mobile"));
            if (name.isEmpty() || !mobile.matches("1\\d{10}")) return Reply.fail("请正确输入姓名和手机号");
            List<Map<String, Object>> signs = s.store.where(SIGNS, "aid", a.get("id"));
            for (Map<String, Object> sign : signs) {
                if (same(sign.get("uid"), user.get("uid"))) return Reply.fail("您已报名过该活动");
            }
            if (Store.num(a.get("num_people")) > 0 && signs.size() >= Store.num(a.get("num_people"))) return Reply.fail("报名人数已满");
            Map<String, Object> sign = new LinkedHashMap<>();
            sign.put("aid", a.get("id"));
            sign.put("uid", user.get("uid"));
            sign.put("name", name);
            sign.put("mobile", mobile);
            sign.put("email", text(req.p("email")));
            sign.put("company", "");
            sign.put("create_time", now());
            s.store.insert(SIGNS, sign);
            return Reply.ok("报名成功");
        });
        // addActivity: a new activity of the user (id ""), or a change of one of the user's activities
        s.route("POST", "/appapi/user_activity/add/token/{token}.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            Map<String, Object> a = null;
            if (!text(req.p("id")).isEmpty()) {
                a = s.store.find(ACTIVITIES, "id", req.p("id"));
                if (a == null || !same(a.get("uid"), user.get("uid"))) return Reply.fail("活动不存在");
            }
            if (text(req.p("title")).isEmpty()) return Reply.fail("请填写活动标题");
            String province = region(s, req.p("province")), city = region(s, req.p("city")), district = region(s, req.p("district"));
            if (city.isEmpty()) return Reply.fail("请选择活动地区");
            if (Store.num(req.p("sign_end_time")) < Store.num(req.p("sign_start_time"))
                    || Store.num(req.p("activity_end_time")) < Store.num(req.p("activity_start_time"))) return Reply.fail("结束时间不能早于开始时间");
            Map<String, Object> picture = s.store.find("pictures", "id", req.p("images"));
            boolean add = a == null;
            if (add) {
                a = new LinkedHashMap<>();
                a.put("uid", user.get("uid"));
                a.put("images", "");
                a.put("create_time", now());
            }
            if (picture != null && same(picture.get("uid"), user.get("uid"))) a.put("images", picture.get("path"));
            for (String k : new String[]{"title", "sign_start_time", "sign_end_time", "activity_start_time", "activity_end_time", "num_people", "lng", "lat", "addr", "content"}) {
                a.put(k, text(req.p(k)));
            }
            a.put("sex", Store.num(req.p("sex")));
            a.put("province", province);
            a.put("city", city);
            a.put("district", district);
            if (add) s.store.insert(ACTIVITIES, a);
            return Reply.ok(add ? "发布成功" : "修改成功");
        });
        // getMyActivity: the activities the user published ("all") or signed up for ("sign"), newest first
        s.route("GET", "/appapi/user_activity/index/token/{token}/tab/{tab}/page/{page}.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            List<Map<String, Object>> all = new ArrayList<>();
            if ("sign".equals(req.p("tab"))) {
                for (Map<String, Object> sign : s.store.where(SIGNS, "uid", user.get("uid"))) {
                    Map<String, Object> a = s.store.find(ACTIVITIES, "id", sign.get("aid"));
                    if (a != null) all.add(item(s, a, req));
                }
            } else {
                for (Map<String, Object> a : s.store.where(ACTIVITIES, "uid", user.get("uid"))) all.add(item(s, a, req));
            }
            return page(newestFirst(all), req.i("page", 1));
        });
        // deleteActivity: one of the user's activities, with its sign-ups
        s.route("GET", "/appapi/user_activity/index/token/{token}/del/{del}.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            Map<String, Object> a = s.store.find(ACTIVITIES, "id", req.p("del"));
            if (a == null || !same(a.get("uid"), user.get("uid"))) return Reply.fail("活动不存在");
            synchronized (s.store) {
                s.store.table(ACTIVITIES).remove(a);
                s.store.table(SIGNS).removeAll(s.store.where(SIGNS, "aid", a.get("id")));
            }
            return Reply.ok("删除成功");
        });
    }

    /** An activity as the app reads it: region names, sex as text, sign-up state, publisher, distance. */
    private static Map<String, Object> item(HappyServer s, Map<String, Object> a, Req req) {
        Map<String, Object> out = Reply.copy(a);
        for (String k : new String[]{"province", "city", "district"}) {
            Map<String, Object> r = s.store.find("regions", "id", a.get(k));
            out.put(k, r == null ? "" : r.get("name"));
        }
        long sex = Store.num(a.get("sex"));
        out.put("sex", sex == 1 ? "男" : sex == 2 ? "女" : "不限");
        out.put("signStatus", signStatus(a));
        out.put("userInfo", userInfo(s, a.get("uid")));
        out.put("distance", "");
        try {
            double lat1 = Math.toRadians(Double.parseDouble(req.p("lat"))), lat2 = Math.toRadians(Double.parseDouble(String.valueOf(a.get("lat"))));
            double dLng = Math.toRadians(Double.parseDouble(String.valueOf(a.get("lng"))) - Double.parseDouble(req.p("lng")));
            double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
            out.put("distance", String.format(java.util.Locale.ROOT, "%.1fkm", 2 * 6371 * Math.asin(Math.sqrt(h))));
        } catch (RuntimeException e) {
            // no position asked from, or none stored: no distance
        }
        return out;
    }

    private static long signStatus(Map<String, Object> a) {
        long now = System.currentTimeMillis() / 1000;
        return now < Store.num(a.get("sign_start_time")) ? -2 : now > Store.num(a.get("sign_end_time")) ? -1 : 1;
    }

    private static Map<String, Object> userInfo(HappyServer s, Object uid) {
        Map<String, Object> u = s.store.find("users", "uid", uid);
        if (u == null) return null;
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("nickname", u.get("nickname"));
        info.put("avatar64", u.get("avatar128"));
        return info;
    }

    /** A region id as sent, or the id of a region sent by name (the edit form sends back the names it was shown); "" if none. */
    private static String region(HappyServer s, String v) {
        Map<String, Object> r = s.store.find("regions", "id", text(v));
        if (r == null) r = s.store.find("regions", "name", text(v));
        return r == null ? "" : String.valueOf(r.get("id"));
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> all) {
        all.sort(Comparator.comparingLong((Map<String, Object> a) -> Store.num(a.get("create_time")))
                .thenComparingLong(a -> Store.num(a.get("id"))).reversed());
        return all;
    }

    /** A page of rows, or code 400 "暂无数据" when the page is empty (the lists then show none). */
    private static Map<String, Object> page(List<Map<String, Object>> all, int page) {
        List<Map<String, Object>> list = Reply.slice(all, page);
        if (list.isEmpty()) return Reply.fail("暂无数据");
        Map<String, Object> reply = Reply.ok();
        reply.put("list", list);
        return reply;
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static String text(String v) {
        return v == null ? "" : v.trim();
    }

    private static boolean same(Object a, Object b) {
        return String.valueOf(a).equals(String.valueOf(b));
    }
}
