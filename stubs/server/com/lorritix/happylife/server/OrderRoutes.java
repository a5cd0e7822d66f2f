/*
 * Part of the backend stand-in (see HappyServer): breakfast ("早餐猫") and its orders. Districts (breakfast_offices,
 * breakfast 1 = open) and their menus (breakfast_menus, type group/single) come from the seed; a user's district is
 * the field breakfast_office_id of the user record; orders live in breakfast_orders (pay 1 once paid, status 1 while
 * live). A user's usable coupons are the user_coupons rows of status 0 (1 once used); happy coins are the user's
 * "score" (100 coins = 1 yuan).
 */
package com.lorritix.happylife.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class OrderRoutes {
    private static final Pattern WEEK_FIELD = Pattern.compile("week\\[(\\d+)\\]\\[(\\d+)\\]\\[num\\]");

    static void register(HappyServer s) {
        // getBreakfastList: the menu of the user's district (none left this week on a weekend: the app asks for next week)
        s.route("GET", "/appapi/breakfast/index", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return reply("401", "请先登录");
            Map<String, Object> office = s.store.find("breakfast_offices", "id", user.get("breakfast_office_id"));
            if (office == null) return Reply.fail("您还没有设定早餐小区，现在设定吗？");
            int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            if (req.i("nextweek", 0) == 0 && (day == Calendar.SATURDAY || day == Calendar.SUNDAY)) return reply("300", "本周早餐已结束");
            Map<String, Object> menu = new LinkedHashMap<>();
            menu.put("group", new ArrayList<>());
            menu.put("single", new ArrayList<>());
            for (Map<String, Object> item : s.store.where("breakfast_menus", "office_id", office.get("id"))) {
                ((List<Object>) menu.get(item.get("type"))).add(item);
            }
            Map<String, Object> reply = Reply.ok();
            reply.put("officeName", office.get("xiaoqu_title"));
            reply.put("list", menu);
            return reply;
        });
        // order breakfast: BreakfastActivity posts week[yyyyMMdd][id][num|id] fields, the older orderBreakfast a
        // "week" JSON list of {week: yyyyMMdd, type: item id} (one each)
        s.route("POST", "/appapi/breakfast/index", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            Map<String, Object> office = s.store.find("breakfast_offices", "id", user.get("breakfast_office_id"));
            if (office == null) return Reply.fail("请先设定早餐小区");
            TreeMap<String, Map<Long, Long>> days = new TreeMap<>();
            for (Map.Entry<String, String> f : req.form.entrySet()) {
                Matcher m = WEEK_FIELD.matcher(f.getKey());
                if (m.matches()) days.computeIfAbsent(m.group(1), k -> new TreeMap<>()).merge(Long.parseLong(m.group(2)), Store.num(f.getValue()), Long::sum);
            }
            if (req.p("week") != null) {
                for (Map<String, Object> e : new Gson().<List<Map<String, Object>>>fromJson(req.p("week"), new TypeToken<List<Map<String, Object>>>() { }.getType())) {
                    days.computeIfAbsent(String.valueOf(e.get("week")), k -> new TreeMap<>()).merge(Store.num(e.get("type")), 1L, Long::sum);
                }
            }
            List<Map<String, Object>> detail = new ArrayList<>();
            double goods = 0;
            for (Map.Entry<String, Map<Long, Long>> d : days.entrySet()) {
                Date date = deliveryDate(d.getKey());
                if (date == null) return Reply.fail("配送日期有误：" + d.getKey());
                List<Map<String, Object>> items = new ArrayList<>();
                for (Map.Entry<Long, Long> e : d.getValue().entrySet()) {
                    Map<String, Object> menu = s.store.find("breakfast_menus", "id", e.getKey());
                    if (menu == null || !String.valueOf(menu.get("office_id")).equals(String.valueOf(office.get("id")))) return Reply.fail("该早餐不在本小区供应");
                    if (e.getValue() < 1) continue;
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("icon", menu.get("icon"));
                    item.put("name", menu.get("name"));
                    item.put("delivery_time", String.valueOf(date.getTime() / 1000));
                    item.put("num", e.getValue());
                    item.put("price", money(((Number) menu.get("price")).doubleValue()));
                    items.add(item);
                    goods += ((Number) menu.get("price")).doubleValue() * e.getValue();
                }
                if (!items.isEmpty()) detail.add(new LinkedHashMap<>(Map.of("list", items)));
            }
            if (detail.isEmpty()) return Reply.fail("请确定早餐数量");
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("uid", user.get("uid"));
            order.put("name", "早餐猫-" + office.get("xiaoqu_title"));
            order.put("xiaoqu_id", office.get("id"));
            order.put("goods_price", goods);
            order.put("express", office.get("express"));
            order.put("totalprice", money(goods + Double.parseDouble(String.valueOf(office.get("express")))));
            order.put("mention", "0");
            Map<String, Object> address = defaultAddress(s, user);
            order.put("addr_id", address == null ? 0 : address.get("id"));
            order.put("status", 1);
            order.put("pay", 0);
            order.put("score5", 0);
            order.put("coupon_id", 0);
            order.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
            order.put("detail", detail);
            s.store.insert("breakfast_orders", order);
            order.put("order_num", String.format("BF%s%05d", new SimpleDateFormat("yyyyMMdd").format(new Date()), order.get("id")));
            Map<String, Object> reply = Reply.ok("下单成功");
            for (String key : new String[]{"create_time", "uid", "xiaoqu_id", "express", "mention", "totalprice", "order_num"}) reply.put(key, order.get(key));
            reply.put("orderId", String.valueOf(order.get("id")));
            return reply;
        });
        // getBreakfastDistrict: the city's open districts, all its districts (nearest first), the user's district
        s.route("GET", "/appapi/breakfast/setoffice/cityId/{cityId}/lng/{lng}/lat/{lat}/token/{token}.shtml", req -> {
            List<Map<String, Object>> open = new ArrayList<>();
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> o : s.store.where("breakfast_offices", "city_id", req.p("cityId"))) {
                Map<String, Object> row = Reply.copy(o);
                row.put("distance", distance(req.p("lng"), req.p("lat"), o));
                all.add(row);
                if (Store.num(o.get("breakfast")) == 1) open.add(row);
            }
            all.sort(Comparator.comparingDouble(r -> r.get("distance").toString().isEmpty() ? 0 : Double.parseDouble(r.get("distance").toString().replace("km", ""))));
            Map<String, Object> reply = Reply.ok();
            reply.put("officeList", open);
            reply.put("priList", all);
            reply.put("breakfastcount", open.size());
            Map<String, Object> user = req.user();
            Map<String, Object> bound = user == null ? null : s.store.find("breakfast_offices", "id", user.get("breakfast_office_id"));
            if (bound != null) {
                Map<String, Object> bind = new LinkedHashMap<>();
                bind.put("breakfast", String.valueOf(bound.get("breakfast")));
                bind.put("breakfast_office_id", bound.get("id"));
                bind.put("xiaoqu_title", bound.get("xiaoqu_title"));
                bind.put("type", bound.get("breakfast"));
                bind.put("xiaoqu_lng", bound.get("xiaoqu_lng"));
                bind.put("xiaoqu_lat", bound.get("xiaoqu_lat"));
                reply.put("userBind", bind);
            }
            return reply;
        });
        // setBreakfastDistrict: bind the user to an open district
        s.route("POST", "/appapi/breakfast/setoffice.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            Map<String, Object> office = s.store.find("breakfast_offices", "id", req.p("item"));
            if (office == null || Store.num(office.get("breakfast")) != 1) return Reply.fail("该小区尚未开通早餐");
            user.put("breakfast_office_id", office.get("id"));
            return Reply.ok("设定成功");
        });
        // the sign-up page of a district not open yet (the app's WebView screen), and its form
        s.route("GET", "/appapi/breakfast/apply/xid/{xid}.shtml", req -> applyPage(s, req.p("xid"), null));
        s.route("POST", "/appapi/breakfast/apply/xid/{xid}.shtml", req -> {
            String mobile = req.p("mobile");
            if (mobile == null || mobile.trim().isEmpty()) return applyPage(s, req.p("xid"), "请填写手机号");
            Map<String, Object> office = s.store.find("breakfast_offices", "id", req.p("xid"));
            if (office == null) return null;
            Map<String, Object> signup = new LinkedHashMap<>();
            signup.put("office_id", office.get("id"));
            signup.put("name", req.p("name"));
            signup.put("mobile", mobile.trim());
            s.store.insert("breakfast_signups", signup);
            office.put("signCount", String.valueOf(Store.num(office.get("signCount")) + 1));
            return applyPage(s, req.p("xid"), "报名成功");
        });
        // getMyBreakfastList / removeBreakfastOrder (same path): the user's orders of a tab, newest first; or delete one
        s.route("POST", "/appapi/user_breakfast/index.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            if (req.p("del") != null) {
                Map<String, Object> order = CommonRoutes.order(s, req, "breakfast", req.p("del"));
                if (order == null) return Reply.fail("订单不存在");
                if (Store.num(order.get("pay")) == 1) return Reply.fail("已付款的订单不能删除");
                s.store.table("breakfast_orders").remove(order);
                return Reply.ok("删除成功");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> o : s.store.where("breakfast_orders", "uid", user.get("uid"))) {
                long pay = Store.num(o.get("pay"));
                if ("all".equals(req.p("tab")) || "nopay".equals(req.p("tab")) && pay == 0 || "pay".equals(req.p("tab")) && pay == 1) list.add(0, o);
            }
            List<Map<String, Object>> page = Reply.slice(list, req.i("page", 1));
            if (page.isEmpty()) return Reply.fail("没有更多订单了");
            Map<String, Object> reply = Reply.ok();
            reply.put("list", page);
            reply.put("weekday", Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
            return reply;
        });
        // getBreakfastPayMessage: what the checkout shows: the order, its days, the user's coins and usable coupons
        s.route("GET", "/appapi/user_breakfast/confirmorder/orderId/{orderId}/token/{token}.shtml", req -> {
            Map<String, Object> order = CommonRoutes.order(s, req, "breakfast", req.p("orderId"));
            if (order == null) return Reply.fail("订单不存在");
            Map<String, Object> reply = Reply.ok();
            reply.put("order", order);
            List<Map<String, Object>> days = new ArrayList<>();
            for (Map<String, Object> d : (List<Map<String, Object>>) order.get("detail")) days.add(Map.of("child", d.get("list")));
            reply.put("orderDetail", days);
            long score = Store.num(req.user().get("score"));
            reply.put("score5", score);
            reply.put("exchangeScoreNum", Math.min(score, (long) Math.floor(price(order) * 100)));
            List<Map<String, Object>> coupons = new ArrayList<>();
            for (Map<String, Object> uc : usableCoupons(s, req.user())) {
                coupons.add(Map.of("id", uc.get("id"), "name", s.store.find("coupons", "id", uc.get("coupon_id")).get("name")));
            }
            reply.put("coupon", coupons.isEmpty() ? null : coupons);
            return reply;
        });
        // payBreakfast: settle address, happy coins, coupon and payment type; the order's amount is set from them
        s.route("POST", "/appapi/user_breakfast/confirmorder.shtml", req -> {
            Map<String, Object> user = req.user();
            Map<String, Object> order = CommonRoutes.order(s, req, "breakfast", req.p("orderId"));
            if (order == null) return Reply.fail("订单不存在");
            if (Store.num(order.get("pay")) == 1) return Reply.ok("订单已支付");
            Map<String, Object> address = s.store.find("addresses", "id", req.p("addr"));
            if (address == null || !String.valueOf(address.get("uid")).equals(String.valueOf(user.get("uid")))) return Reply.fail("请选择收货地址");
            // a new confirmation first gives back what an earlier one took
            user.put("score", String.valueOf(Store.num(user.get("score")) + Store.num(order.get("score5"))));
            Map<String, Object> oldCoupon = s.store.find("user_coupons", "id", order.get("coupon_id"));
            if (oldCoupon != null) oldCoupon.put("status", 0L);
            order.put("score5", 0);
            order.put("coupon_id", 0);
            long coins = req.i("score5", 0);
            if (coins < 0 || coins > Store.num(user.get("score")) || coins > price(order) * 100) return Reply.fail("快乐币不足");
            double discount = coins / 100.0;
            Map<String, Object> coupon = null;
            if (req.i("use_coupon_id", 0) != 0) {
                for (Map<String, Object> uc : usableCoupons(s, user)) if (String.valueOf(uc.get("id")).equals(req.p("use_coupon_id"))) coupon = uc;
                if (coupon == null) return Reply.fail("优惠券不可用");
                discount += ((Number) s.store.find("coupons", "id", coupon.get("coupon_id")).get("money")).doubleValue();
                coupon.put("status", 1L);
                order.put("coupon_id", coupon.get("id"));
            }
            user.put("score", String.valueOf(Store.num(user.get("score")) - coins));
            order.put("score5", coins);
            order.put("addr_id", address.get("id"));
            order.put("bank", req.p("bank"));
            order.put("totalprice", money(Math.max(0, price(order) - discount)));
            return Reply.ok("订单已确认");
        });
    }

    private static Map<String, Object> reply(String code, String info) {
        Map<String, Object> m = Reply.fail(info);
        m.put("code", code);
        return m;
    }

    /** The order's full price: its breakfasts and the delivery fee. */
    private static double price(Map<String, Object> order) {
        return ((Number) order.get("goods_price")).doubleValue() + Double.parseDouble(String.valueOf(order.get("express")));
    }

    private static String money(double yuan) {
        return String.format("%.2f", yuan);
    }

    /** The delivery day yyyyMMdd (at 7:00) if it is a real date, a weekday and not past; else null. */
    private static Date deliveryDate(String day) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(format.parse(day));
            int weekday = c.get(Calendar.DAY_OF_WEEK);
            if (weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY || day.compareTo(format.format(new Date())) < 0) return null;
            c.set(Calendar.HOUR_OF_DAY, 7);
            return c.getTime();
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, Object> defaultAddress(HappyServer s, Map<String, Object> user) {
        List<Map<String, Object>> list = s.store.where("addresses", "uid", user.get("uid"));
        for (Map<String, Object> a : list) if (Store.num(a.get("status")) == 2) return a;
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<Map<String, Object>> usableCoupons(HappyServer s, Map<String, Object> user) {
        List<Map<String, Object>> out = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (Map<String, Object> uc : s.store.where("user_coupons", "uid", user.get("uid"))) {
            Map<String, Object> c = s.store.find("coupons", "id", uc.get("coupon_id"));
            if (c != null && Store.num(uc.get("status")) == 0 && (Store.num(c.get("coupon_end_time")) == 0 || Store.num(c.get("coupon_end_time")) > now)) out.add(uc);
        }
        return out;
    }

    /** Kilometres from the given position to the district ("" without a position). */
    private static String distance(String lng, String lat, Map<String, Object> office) {
        try {
            double la1 = Math.toRadians(Double.parseDouble(lat)), la2 = Math.toRadians(Double.parseDouble(String.valueOf(office.get("xiaoqu_lat"))));
            double dLng = Math.toRadians(Double.parseDouble(String.valueOf(office.get("xiaoqu_lng"))) - Double.parseDouble(lng));
            double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
            return String.format("%.1fkm", 2 * 6371 * Math.asin(Math.sqrt(a)));
        } catch (Exception e) {
            return "";
        }
    }

    private static String applyPage(HappyServer s, String xid, String message) {
        Map<String, Object> office = s.store.find("breakfast_offices", "id", xid);
        if (office == null) return null;
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>早餐猫报名</title></head><body>"
                + "<h2>" + office.get("xiaoqu_title") + "</h2><p>早餐猫还未在本小区开通，报名满50户即开通。已报名：" + office.get("signCount") + "户</p>"
                + (message == null ? "" : "<p>" + message + "</p>")
                + "<form method=\"post\"><input name=\"name\" placeholder=\"姓名\"><input name=\"mobile\" placeholder=\"手机号\">"
                + "<button type=\"submit\">我要报名</button></form></body></html>";
        return html;
    }
}
