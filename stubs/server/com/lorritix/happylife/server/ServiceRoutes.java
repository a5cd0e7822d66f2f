/*
 * Part of the backend stand-in (see HappyServer): home services (appointment/, comment/ and pay/PayService):
 * the bookable services of a category and their providers (seed tables services, shops, service_comments),
 * a service's detail with its comments, and the user's service orders (table service_orders: booked, confirmed
 * with address, time, coupon and happy coins, cancelled, deleted).
 */
package com.lorritix.happylife.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ServiceRoutes {
    private static final long DAY = 24 * 3600;

    static void register(HappyServer s) {
        // getAppointmentListProject: the bookable services of a category
        s.route("GET", "/appapi/service/category/page/{path1}/token/{token}/cityId/{path2}/cateId/{path3}/lng/{path4}/lat/{path5}/sort/{time_asc}/distance/{district}.shtml", req -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> service : services(s, req.p("path3"))) {
                Map<String, Object> item = Reply.copy(service);
                item.put("icon", service.get("images"));
                list.add(item);
            }
            Map<String, Object> reply = Reply.ok();
            reply.put("cates", Reply.slice(list, req.i("path1", 1)));
            return reply;
        });
        // getAppointmentListMan: the shops offering services of a category (in a district unless "0"), sorted by
        // time_asc (e.g. "sales_desc")
        s.route("GET", "/appapi/service/shop/token/{token}/cityId/{path1}/cateId/{path2}/page/{page}/lng/{path4}/lat/{path5}.shtml", req -> {
            Map<Object, Map<String, Object>> shops = new LinkedHashMap<>();
            for (Map<String, Object> service : services(s, req.p("path2"))) {
                Map<String, Object> shop = s.store.find("shops", "id", service.get("shop_id"));
                if (shop == null || !s.store.inDistrict(shop, req.p("district"))) continue;
                Map<String, Object> row = shops.get(shop.get("id"));
                if (row == null) {
                    row = new LinkedHashMap<>();
                    row.put("id", shop.get("id"));
                    row.put("name", shop.get("name"));
                    row.put("logo", shop.get("logo") != null ? shop.get("logo") : shop.get("images"));
                    row.put("view", Store.num(shop.get("views")));
                    row.put("km", km(req.p("path4"), req.p("path5"), shop));
                    row.put("sales", 0L);
                    row.put("stars", 0L);
                    row.put("rated", 0L);
                    shops.put(shop.get("id"), row);
                }
                row.put("sales", (Long) row.get("sales") + Store.num(service.get("sales")));
                for (Map<String, Object> c : s.store.where("service_comments", "service_id", service.get("id"))) {
                    row.put("stars", (Long) row.get("stars") + Store.num(c.get("fraction")));
                    row.put("rated", (Long) row.get("rated") + 1);
                }
            }
            List<Map<String, Object>> list = new ArrayList<>(shops.values());
            for (Map<String, Object> row : list) {
                long rated = (Long) row.get("rated");
                row.put("fraction_service", rated == 0 ? 0 : Math.round((Long) row.get("stars") / (double) rated));
                Double km = (Double) row.get("km");
                row.put("distance", km == null ? "" : String.format(Locale.US, "%.1fkm", km));
            }
            String sort = req.p("time_asc") == null ? "" : req.p("time_asc");
            String key = sort.startsWith("district") ? "km" : sort.startsWith("comment") ? "fraction_service" : sort.startsWith("sales") ? "sales" : sort.startsWith("view") ? "view" : null;
            if (key != null) {
                Comparator<Map<String, Object>> by = Comparator.comparingDouble(r -> r.get(key) == null ? 0 : ((Number) r.get(key)).doubleValue());
                list.sort(sort.endsWith("_desc") ? by.reversed() : by);
            }
            return Reply.page(list, req.i("page", 1));
        });
        // getSomeDetail for category "service": a service and its comments
        s.route("POST", "/appapi/service/item.shtml", req -> {
            Map<String, Object> service = s.store.find("services", "id", req.p("id"));
            if (service == null || !"up".equals(service.get("status"))) return Reply.fail("该服务不存在或已下架");
            List<Map<String, Object>> comments = new ArrayList<>();
            for (Map<String, Object> c : s.store.where("service_comments", "service_id", service.get("id"))) {
                Map<String, Object> comment = Reply.copy(c);
                Map<String, Object> user = s.store.find("users", "uid", c.get("uid"));
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("username", user == null ? "匿名用户" : user.get("nickname"));
                info.put("avatar64", user == null ? "" : user.get("avatar128"));
                comment.put("userInfo", info);
                comments.add(0, comment);
            }
            Map<String, Object> reply = Reply.ok();
            reply.put("item", service);
            reply.put("comment", comments);
            return reply;
        });
        // orderService: book a service (an unpaid order)
        s.route("GET", "/appapi/user_reservation/add/token/{token1}/id/{id30}/count/{count1}.shtml", req -> {
            Map<String, Object> user = s.store.userByToken(req.p("token1"));
            if (user == null) return Reply.fail("请先登录");
            Map<String, Object> service = s.store.find("services", "id", req.p("id30"));
            if (service == null || !"up".equals(service.get("status"))) return Reply.fail("该服务不存在或已下架");
            int count = Math.max(1, req.i("count1", 1));
            Map<String, Object> shop = s.store.find("shops", "id", service.get("shop_id"));
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("uid", user.get("uid"));
            order.put("service_id", service.get("id"));
            order.put("shop_id", service.get("shop_id"));
            order.put("shop_name", shop == null ? "" : shop.get("name"));
            order.put("name", service.get("name"));
            order.put("images", service.get("images"));
            order.put("count", (long) count);
            order.put("amount", money(Double.parseDouble(String.valueOf(service.get("price"))) * count));
            order.put("totalprice", order.get("amount"));
            order.put("pay", 0L);
            order.put("status", 0L);
            order.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
            s.store.insert("service_orders", order);
            order.put("order_num", "S" + order.get("create_time") + order.get("id"));
            return Reply.ok("预约成功");
        });
        // getMyAppointment: the user's service orders of a tab (all / nopay / pay), newest first
        s.route("POST", "/appapi/user_reservation/index.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> o : s.store.where("service_orders", "uid", user.get("uid"))) {
                boolean paid = Store.num(o.get("pay")) == 1;
                if ("nopay".equals(req.p("tab")) && (paid || Store.num(o.get("status")) == -2)) continue;
                if ("pay".equals(req.p("tab")) && !paid) continue;
                list.add(0, o);
            }
            return Reply.page(list, req.i("page", 1));
        });
        // cancelMyAppo: cancel an unpaid order
        s.route("GET", "/appapi/user_reservation/index/token/{token1}/cancel/{id}.shtml", req -> {
            Map<String, Object> user = s.store.userByToken(req.p("token1"));
            if (user == null) return Reply.fail("请先登录");
            Map<String, Object> order = order(s, user, req.p("id"));
            if (order == null) return Reply.fail("订单不存在");
            if (Store.num(order.get("pay")) == 1) return Reply.fail("订单已付款，不能取消");
            if (Store.num(order.get("status")) == -2) return Reply.fail("订单已取消");
            order.put("status", -2L);
            return Reply.ok("订单已取消");
        });
        // deleteMyAppo: delete the record of a paid or cancelled order
        s.route("GET", "/appapi/user_reservation/index/token/{token1}/del/{id}.shtml", req -> {
            Map<String, Object> user = s.store.userByToken(req.p("token1"));
            if (user == null) return Reply.fail("请先登录");
            Map<String, Object> order = order(s, user, req.p("id"));
            if (order == null) return Reply.fail("订单不存在");
            if (Store.num(order.get("pay")) != 1 && Store.num(order.get("status")) != -2) return Reply.fail("未付款的订单请先取消");
            synchronized (s.store) {
                s.store.table("service_orders").remove(order);
            }
            return Reply.ok("删除成功");
        });
        // getServicePayMessage: what the confirm-and-pay screen shows for an unpaid order
        s.route("GET", "/appapi/user_reservation/confirmorder/orderId/{orderId}/token/{token}.shtml", req -> {
            Map<String, Object> order = payable(s, req, req.p("orderId"));
            if (order.containsKey("info")) return order;
            Map<String, Object> user = req.user();
            Map<String, Object> o = new LinkedHashMap<>();
            for (String f : new String[]{"id", "order_num", "name", "images"}) o.put(f, order.get(f));
            o.put("express", "0.00");
            o.put("totalprice", order.get("amount"));
            Map<String, Object> reply = Reply.ok();
            reply.put("order", o);
            reply.put("addr", s.store.find("addresses", "id", order.get("addr")));
            reply.put("score5", Store.num(user.get("score")));
            reply.put("exchangeScoreNum", coinLimit(user, order));
            List<Map<String, Object>> coupons = new ArrayList<>();
            for (Map<String, Object> uc : s.store.where("user_coupons", "uid", user.get("uid"))) {
                Map<String, Object> coupon = usable(s, uc);
                if (coupon == null) continue;
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("id", uc.get("id"));
                c.put("name", coupon.get("name"));
                coupons.add(c);
            }
            reply.put("coupon", coupons.isEmpty() ? null : coupons);
            List<Map<String, Object>> days = new ArrayList<>();
            for (int d = 0; d < 7; d++) {
                Map<String, Object> day = new LinkedHashMap<>();
                day.put("date", String.valueOf(firstDay() + d * DAY));
                days.add(day);
            }
            reply.put("serviceTimeBetween", days);
            return reply;
        });
        // payService: confirm an order's address, service time, happy coins, coupon and pay type
        s.route("POST", "/appapi/user_reservation/confirmorder.shtml", req -> {
            Map<String, Object> order = payable(s, req, req.p("orderId"));
            if (order.containsKey("info")) return order;
            Map<String, Object> user = req.user();
            Map<String, Object> addr = s.store.find("addresses", "id", req.p("addr"));
            if (addr == null || !String.valueOf(addr.get("uid")).equals(String.valueOf(user.get("uid")))) return Reply.fail("请选择收货地址");
            long time = Store.num(req.p("service_time"));
            if (time < firstDay() || time >= firstDay() + 7 * DAY) return Reply.fail("该时间不可预约，请重新选择服务时间");
            int coins = req.i("score5", 0);
            if (coins < 0 || coins > coinLimit(user, order)) return Reply.fail("快乐币不足");
            double off = coins / 100.0;
            if (req.i("use_coupon_id", 0) != 0) {
                Map<String, Object> uc = s.store.find("user_coupons", "id", req.p("use_coupon_id"));
                Map<String, Object> coupon = uc == null || !String.valueOf(uc.get("uid")).equals(String.valueOf(user.get("uid"))) ? null : usable(s, uc);
                if (coupon == null) return Reply.fail("优惠券不可用");
                off += Double.parseDouble(String.valueOf(coupon.get("money")));
            }
            if (!"1".equals(req.p("bank")) && !"4".equals(req.p("bank"))) return Reply.fail("请选择支付方式");
            order.put("addr", addr.get("id"));
            order.put("service_time", String.valueOf(time));
            order.put("score5", (long) coins);
            order.put("use_coupon_id", (long) req.i("use_coupon_id", 0));
            order.put("bank", req.p("bank"));
            order.put("totalprice", money(Math.max(0.01, Double.parseDouble(String.valueOf(order.get("amount"))) - off)));
            return Reply.ok("订单已确认");
        });
        // getMyAppoDetail: one order with its shop (the owner's uid is the chat target)
        s.route("POST", "/appapi/user_reservation/detail.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            Map<String, Object> order = order(s, user, req.p("order_id"));
            if (order == null || !String.valueOf(order.get("order_num")).equals(req.p("order_num"))) return Reply.fail("订单不存在");
            Map<String, Object> shop = s.store.find("shops", "id", order.get("shop_id"));
            Map<String, Object> service = s.store.find("services", "id", order.get("service_id"));
            Map<String, Object> reply = Reply.ok();
            for (String f : new String[]{"order_num", "name", "totalprice", "create_time", "shop_name"}) reply.put(f, order.get(f));
            List<Object> images = new ArrayList<>();
            images.add(order.get("images"));
            reply.put("images", images);
            reply.put("aliases", service == null ? "" : service.get("aliases"));
            reply.put("shop_admin", shop == null ? null : String.valueOf(shop.get("uid")));
            reply.put("mobile", shop == null ? null : shop.get("mobile"));
            return reply;
        });
    }

    /** The services of a category that are on offer. */
    private static List<Map<String, Object>> services(HappyServer s, String cateId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> service : s.store.where("services", "cate_id", cateId)) {
            if ("up".equals(service.get("status"))) out.add(service);
        }
        return out;
    }

    /** The user's service order of that id, or null. */
    private static Map<String, Object> order(HappyServer s, Map<String, Object> user, String id) {
        Map<String, Object> order = s.store.find("service_orders", "id", id);
        return order != null && String.valueOf(order.get("uid")).equals(String.valueOf(user.get("uid"))) ? order : null;
    }

    /** The user's order that can still be confirmed and paid, or a failure reply (it has an "info"). */
    private static Map<String, Object> payable(HappyServer s, Req req, String id) {
        if (req.user() == null) return Reply.fail("请先登录");
        Map<String, Object> order = order(s, req.user(), id);
        if (order == null) return Reply.fail("订单不存在");
        if (Store.num(order.get("pay")) == 1) return Reply.fail("订单已付款");
        if (Store.num(order.get("status")) == -2) return Reply.fail("订单已取消");
        return order;
    }

    /** Happy coins usable on an order: the user's coins, at most 10% of the amount (100 coins = 1 yuan). */
    private static long coinLimit(Map<String, Object> user, Map<String, Object> order) {
        return Math.min(Store.num(user.get("score")), (long) (Double.parseDouble(String.valueOf(order.get("amount"))) * 10));
    }

    /** The coupon of an unused user coupon that is valid now, or null. */
    private static Map<String, Object> usable(HappyServer s, Map<String, Object> userCoupon) {
        Map<String, Object> coupon = s.store.find("coupons", "id", userCoupon.get("coupon_id"));
        long now = System.currentTimeMillis() / 1000;
        if (coupon == null || Store.num(userCoupon.get("status")) != 0) return null;
        if (Store.num(coupon.get("coupon_start_time")) > now || Store.num(coupon.get("coupon_end_time")) < now) return null;
        return coupon;
    }

    /** Services can be booked from tomorrow 00:00 (seconds), for 7 days. */
    private static long firstDay() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000 + DAY;
    }

    /** The distance in km from the position sent (empty when unknown) to a shop, or null. */
    private static Double km(String lng, String lat, Map<String, Object> shop) {
        try {
            double x1 = Math.toRadians(Double.parseDouble(lng)), y1 = Math.toRadians(Double.parseDouble(lat));
            double x2 = Math.toRadians(Double.parseDouble(String.valueOf(shop.get("lng")))), y2 = Math.toRadians(Double.parseDouble(String.valueOf(shop.get("lat"))));
            double a = Math.pow(Math.sin((y2 - y1) / 2), 2) + Math.cos(y1) * Math.cos(y2) * Math.pow(Math.sin((x2 - x1) / 2), 2);
            return 6371 * 2 * Math.asin(Math.sqrt(a));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String money(double yuan) {
        return String.format(Locale.US, "%.2f", yuan);
    }
}
