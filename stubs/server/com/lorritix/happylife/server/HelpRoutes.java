/*
 * Part of the backend stand-in (see HappyServer): the city help board (同城帮). Demands live in "help_demands"
 * {id, uid, title, cid, province, city, district, price, need_start_time, need_end_time, addr, mobile, num_people,
 * lng, lat, content, create_time, view, status (0 open, 1 done)}; applications to help in "help_applies"
 * {id, nid (demand), uid, name, mobile, desc, create_time, check_status (0 waiting, 1 chosen, -1 not chosen)}.
 */
package com.lorritix.happylife.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HelpRoutes {
    static final String DEMANDS = "help_demands";
    static final String APPLIES = "help_applies";

    static void register(HappyServer s) {
        Store st = s.store;
        // getQiangdanList: open demands, nearest first (those without a position last, newest first among equals)
        s.route("GET", "/appapi/user_rushorders/index/token/{token1}/id/28/count/5/lng/{lng1}/lat/{lat1}/page/{pages}.shtml", req -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> d : st.where(DEMANDS, "status", 0)) {
                Map<String, Object> row = pick(d, "id", "title", "price", "need_start_time", "view", "addr");
                double km = km(req.p("lng1"), req.p("lat1"), d.get("lng"), d.get("lat"));
                row.put("km", km);
                row.put("distance", km == Double.MAX_VALUE ? "" : km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km));
                row.put("from_user", userInfo(st, d.get("uid")));
                rows.add(row);
            }
            rows.sort(Comparator.comparingDouble((Map<String, Object> r) -> (Double) r.get("km"))
                    .thenComparing(r -> -Store.num(r.get("id"))));
            for (Map<String, Object> r : rows) r.remove("km");
            return Reply.page(rows, req.i("pages", 1));
        });
        // cityHelpDetail: a demand; its owner gets the applications (helplist), anyone else their own (help)
        s.route("GET", "/appapi/user_rushorders/help/token/{token}/id/{id}/lng/{lng}/lat/{lat}.shtml", req -> {
            Map<String, Object> d = st.find(DEMANDS, "id", req.p("id"));
            if (d == null) return Reply.fail("需求不存在");
            Map<String, Object> user = req.user();
            boolean owner = user != null && same(d.get("uid"), user.get("uid"));
            if (!owner) d.put("view", Store.num(d.get("view")) + 1);
            Map<String, Object> reply = Reply.ok();
            reply.putAll(pick(d, "id", "title", "price", "content", "addr", "create_time", "view"));
            reply.put("userInfo", userInfo(st, d.get("uid")));
            List<Map<String, Object>> helplist = new ArrayList<>();
            for (Map<String, Object> a : st.where(APPLIES, "nid", d.get("id"))) {
                Map<String, Object> item = pick(a, "id", "name", "desc", "create_time", "check_status");
                item.put("userInfo", userInfo(st, a.get("uid")));
                if (owner) helplist.add(item);
                else if (user != null && same(a.get("uid"), user.get("uid"))) reply.put("help", item);
            }
            if (owner) reply.put("helplist", helplist);
            return reply;
        });
        // applyHelp
        s.route("POST", "/appapi/user_rushorders/help/id/{id}", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            Map<String, Object> d = st.find(DEMANDS, "id", req.p("id"));
            if (d == null) return Reply.fail("需求不存在");
            if (Store.num(d.get("status")) != 0) return Reply.fail("该需求已完成");
            if (same(d.get("uid"), user.get("uid"))) return Reply.fail("不能申请帮助自己发布的需求");
            if (blank(req, "name")) return Reply.fail("请输入您的姓名");
            if (blank(req, "mobile")) return Reply.fail("请输入您的手机号");
            for (Map<String, Object> a : st.where(APPLIES, "nid", d.get("id"))) {
                if (same(a.get("uid"), user.get("uid"))) return Reply.fail("您已经申请过了");
            }
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("nid", d.get("id"));
            a.put("uid", user.get("uid"));
            a.put("name", req.p("name").trim());
            a.put("mobile", req.p("mobile").trim());
            a.put("desc", str(req, "desc"));
            a.put("create_time", now());
            a.put("check_status", 0L);
            st.insert(APPLIES, a);
            return Reply.ok("申请成功");
        });
        // cancelCityHelp: withdraw my application
        s.route("POST", "/appapi/user_rushorders/cancelhelp.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            Map<String, Object> a = st.find(APPLIES, "id", req.p("id"));
            if (a == null || !same(a.get("uid"), user.get("uid"))) return Reply.fail("申请不存在");
            st.table(APPLIES).remove(a);
            return Reply.ok("已取消申请");
        });
        // cityHelpThrought: the owner picks one applicant; the others are not chosen
        s.route("POST", "/appapi/user_rushorders/pleaseto.shtml", req -> {
            Map<String, Object> d = own(st, req, req.p("nid"));
            if (d == null) return Reply.fail("需求不存在");
            Map<String, Object> chosen = st.find(APPLIES, "id", req.p("id"));
            if (chosen == null || !same(chosen.get("nid"), d.get("id"))) return Reply.fail("申请不存在");
            for (Map<String, Object> a : st.where(APPLIES, "nid", d.get("id"))) a.put("check_status", a == chosen ? 1L : -1L);
            return Reply.ok("已选定帮助人");
        });
        // getMyXuqiuList (tab "nopay" open / "pay" done, paged) and deleteXuqiu (field del) share the path
        s.route("POST", "/appapi/user_demand/index.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            if (req.p("del") != null) {
                Map<String, Object> d = own(st, req, req.p("del"));
                if (d == null) return Reply.fail("需求不存在");
                st.table(DEMANDS).remove(d);
                st.table(APPLIES).removeAll(st.where(APPLIES, "nid", d.get("id")));
                return Reply.ok("删除成功");
            }
            long status = "pay".equals(req.p("tab")) ? 1 : 0;
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> d : st.where(DEMANDS, "uid", user.get("uid"))) {
                if (Store.num(d.get("status")) == status) rows.add(0, pick(d, "id", "title", "price", "create_time", "view"));
            }
            return Reply.page(rows, req.i("page", 1));
        });
        // completeXuqiu
        s.route("GET", "/appapi/user_demand/added/token/{token1}/id/{id1}.shtml", req -> {
            Map<String, Object> d = own(st, req, req.p("id1"));
            if (d == null) return Reply.fail("需求不存在");
            if (Store.num(d.get("status")) != 0) return Reply.fail("该需求已完成");
            d.put("status", 1L);
            return Reply.ok("需求已完成");
        });
        // sendAppo_servertypes: the service categories a demand can have
        s.route("GET", "/appapi/user_demand/add/token/{token1}.shtml", req -> {
            List<Map<String, Object>> cate = new ArrayList<>();
            for (Map<String, Object> c : st.table("service_cates")) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", String.valueOf(Store.num(c.get("id"))));
                item.put("name", c.get("name"));
                cate.add(item);
            }
            Map<String, Object> reply = Reply.ok();
            reply.put("cate", cate);
            return reply;
        });
        // sendAppo: publish a demand
        s.route("POST", "/appapi/user_demand/add/token/{token1}.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            Map<String, Object> d = new LinkedHashMap<>();
            for (String k : new String[]{"title", "cid", "province", "city", "district", "price", "need_start_time",
                    "need_end_time", "addr", "mobile", "num_people", "lng", "lat", "content"}) d.put(k, str(req, k));
            String error = check(d);
            if (error != null) return Reply.fail(error);
            d.put("uid", user.get("uid"));
            d.put("create_time", now());
            d.put("view", 0L);
            d.put("status", 0L);
            st.insert(DEMANDS, d);
            return Reply.ok("发布成功");
        });
        // editMyXuqiu: change my demand (the fields sent)
        s.route("POST", "/appapi/user_demand/add.shtml", req -> {
            Map<String, Object> d = own(st, req, req.p("id"));
            if (d == null) return Reply.fail("需求不存在");
            Map<String, Object> changed = Reply.copy(d);
            for (String k : new String[]{"title", "price", "need_start_time", "need_end_time", "addr", "lng", "lat"}) {
                if (req.p(k) != null) changed.put(k, req.p(k).trim());
            }
            String error = check(changed);
            if (error != null) return Reply.fail(error);
            d.putAll(changed);
            return Reply.ok("修改成功");
        });
    }

    /** What a demand must hold, as the publish form asks for it; null when it does. */
    private static String check(Map<String, Object> d) {
        if (String.valueOf(d.get("title")).trim().isEmpty()) return "请输入需求信息";
        if (Store.num(d.get("need_start_time")) <= 0) return "请选择开始时间";
        if (Store.num(d.get("need_end_time")) <= 0) return "请选择结束时间";
        if (String.valueOf(d.get("addr")).trim().isEmpty()) return "请输入服务地址";
        if (Store.num(d.get("need_end_time")) < Store.num(d.get("need_start_time"))) return "结束时间不能早于开始时间";
        return null;
    }

    /** The request user's demand of that id, or null (the token comes as field "token" or in the path as "token1"). */
    private static Map<String, Object> own(Store st, Req req, String id) {
        Map<String, Object> user = req.user() != null ? req.user() : st.userByToken(req.p("token1"));
        Map<String, Object> d = st.find(DEMANDS, "id", id);
        return user == null || d == null || !same(d.get("uid"), user.get("uid")) ? null : d;
    }

    /** A user's nickname and small avatar, or null for an unknown user. */
    private static Map<String, Object> userInfo(Store st, Object uid) {
        Map<String, Object> u = st.find("users", "uid", uid);
        if (u == null) return null;
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("nickname", u.get("nickname"));
        info.put("avatar64", u.containsKey("avatar64") ? u.get("avatar64") : u.get("avatar128"));
        return info;
    }

    /** Distance in km between the position asked from and a demand's position (MAX_VALUE if either is unknown). */
    private static double km(Object lng1, Object lat1, Object lng2, Object lat2) {
        try {
            double a1 = Math.toRadians(Double.parseDouble(String.valueOf(lat1)));
            double a2 = Math.toRadians(Double.parseDouble(String.valueOf(lat2)));
            double dLng = Math.toRadians(Double.parseDouble(String.valueOf(lng2)) - Double.parseDouble(String.valueOf(lng1)));
            double h = Math.pow(Math.sin((a2 - a1) / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(dLng / 2), 2);
            return 2 * 6371 * Math.asin(Math.sqrt(h));
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }

    private static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, row.get(k));
        return out;
    }

    private static boolean same(Object a, Object b) {
        return String.valueOf(a).equals(String.valueOf(b));
    }

    private static boolean blank(Req req, String name) {
        return str(req, name).trim().isEmpty();
    }

    private static String str(Req req, String name) {
        return req.p(name) == null ? "" : req.p(name);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
