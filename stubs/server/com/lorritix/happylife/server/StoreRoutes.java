/*
 * Part of the backend stand-in (see HappyServer): the seller's side (store/ui): the goods and services of the
 * logged-in user's shops (seed tables shops, goods, services; a service is put up or taken down here), the
 * orders their buyers placed (mall_orders lines of those shops, service_orders of those shops) by tab, and the
 * shops' coupons ("store_coupons" {id, shop_id, coupon_id, num}: a coupon of table coupons that a shop hands out,
 * num of them; the number handed out counts the user_coupons of that coupon).
 * Order tabs: nopay = unpaid, pay = paid and not finished, over = finished (status 1), cancel = status -2.
 */
package com.lorritix.happylife.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class StoreRoutes {

    static void register(HappyServer s) {
        // getStoreGoods: the goods of my shops on sale ("up") or taken off ("down"), newest first
        s.route("GET", "/appapi/shop_goods/index/token/{token}/tab/{tab}/page/{page}.shtml", req -> {
            Set<String> shops = shops(s, req);
            if (shops == null) return noShop(req);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> g : s.store.table("goods")) {
                if (!mine(shops, g) || !req.p("tab").equals(g.get("status"))) continue;
                Map<String, Object> item = Reply.copy(g);
                item.put("view", g.get("views"));
                list.add(item);
            }
            return page(list, req);
        });
        // getStoreService: the services of my shops, offered ("up") or taken off ("down"), newest first
        s.route("GET", "/appapi/shop_service/index/token/{token}/page/{page}/tab/{tab}.shtml", req -> {
            Set<String> shops = shops(s, req);
            if (shops == null) return noShop(req);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> service : s.store.table("services")) {
                if (!mine(shops, service) || !req.p("tab").equals(service.get("status"))) continue;
                Map<String, Object> item = Reply.copy(service);
                item.put("image", service.get("images"));
                list.add(item);
            }
            return page(list, req);
        });
        // setServiceStatus: put one of my services up or take it down
        s.route("GET", "/appapi/shop_service/added/id/{id}/type/{type}/token/{token}.shtml", req -> {
            Set<String> shops = shops(s, req);
            if (shops == null) return noShop(req);
            Map<String, Object> service = s.store.find("services", "id", req.p("id"));
            if (service == null || !mine(shops, service)) return Reply.fail("服务不存在");
            String type = req.p("type");
            if (!"up".equals(type) && !"down".equals(type)) return Reply.fail("操作无效");
            String word = "up".equals(type) ? "上架" : "下架";
            if (type.equals(service.get("status"))) return Reply.fail("该服务已" + word);
            service.put("status", type);
            return Reply.ok(word + "成功");
        });
        // getStoreGoodsOrder: the mall orders holding goods of my shops (only those goods shown), by tab
        s.route("GET", "/appapi/shop_order/index/token/{token}/page/{page}/tab/{tab}.shtml", req -> {
            Set<String> shops = shops(s, req);
            if (shops == null) return noShop(req);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> o : s.store.table("mall_orders")) {
                List<Map<String, Object>> lines = (List<Map<String, Object>>) o.get("goods");
                if (lines == null || !inTab(o, req.p("tab"))) continue;
                List<Map<String, Object>> goods = new ArrayList<>();
                double sum = 0;
                for (Map<String, Object> line : lines) {
                    if (!mine(shops, line)) continue;
                    Map<String, Object> g = s.store.find("goods", "id", line.get("goods_id"));
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", line.get("goods_id"));
                    item.put("name", g.get("name"));
                    item.put("images", g.get("images"));
                    item.put("aliases", g.get("aliases"));
                    item.put("goods_attr", g.get("aliases"));
                    item.put("express_price", g.get("express"));
                    item.put("discount_price", line.get("price"));
                    item.put("goods_num", line.get("num"));
                    goods.add(item);
                    sum += Double.parseDouble(String.valueOf(line.get("price"))) * Store.num(line.get("num"));
                }
                if (goods.isEmpty()) continue;
                Map<String, Object> out = new LinkedHashMap<>();
                for (String f : new String[]{"id", "order_num", "create_time", "pay", "status"}) out.put(f, o.get(f));
                // an order of several shops: only my goods, and what they cost
                out.put("totalprice", goods.size() == lines.size() ? o.get("totalprice") : String.format("%.2f", sum));
                out.put("goods", goods);
                Map<String, Object> buyer = s.store.find("users", "uid", o.get("uid"));
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("id", o.get("uid"));
                info.put("username", buyer == null ? "" : buyer.get("username"));
                out.put("userInfo", info);
                list.add(out);
            }
            return page(list, req);
        });
        // getStoreServiceOrder: the service orders of my shops, by tab
        s.route("GET", "/appapi/shop_reservation/index/token/{token}/tab/{tab}/page/{page}.shtml", req -> {
            Set<String> shops = shops(s, req);
            if (shops == null) return noShop(req);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> o : s.store.table("service_orders")) {
                if (!mine(shops, o) || !inTab(o, req.p("tab"))) continue;
                Map<String, Object> item = Reply.copy(o);
                item.put("num", o.get("count"));
                list.add(item);
            }
            return page(list, req);
        });
        // getStoreCoupon: the coupons my shops hand out, with how many are handed out already
        s.route("GET", "/appapi/shop_coupon/index/token/{token}.shtml", req -> {
            Set<String> shops = shops(s, req);
            if (shops == null) return noShop(req);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> sc : s.store.table("store_coupons")) {
                Map<String, Object> c = s.store.find("coupons", "id", sc.get("coupon_id"));
                if (!mine(shops, sc) || c == null) continue;
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", sc.get("id"));
                for (String f : new String[]{"name", "images", "coupon_start_time", "coupon_end_time"}) item.put(f, c.get(f));
                item.put("num", sc.get("num"));
                item.put("receive_num", s.store.where("user_coupons", "coupon_id", c.get("id")).size());
                list.add(item);
            }
            Map<String, Object> reply = Reply.ok();
            reply.put("count", list.size());
            reply.put("list", list);
            return reply;
        });
    }

    /** The ids of the shops of the request's user; null when not logged in or without a shop. */
    private static Set<String> shops(HappyServer s, Req req) {
        Map<String, Object> user = req.user();
        if (user == null) return null;
        Set<String> ids = new HashSet<>();
        for (Map<String, Object> shop : s.store.where("shops", "uid", user.get("uid"))) ids.add(String.valueOf(shop.get("id")));
        return ids.isEmpty() ? null : ids;
    }

    private static Map<String, Object> noShop(Req req) {
        return Reply.fail(req.user() == null ? "请先登录" : "您还没有开通店铺");
    }

    private static boolean mine(Set<String> shops, Map<String, Object> row) {
        return shops.contains(String.valueOf(row.get("shop_id")));
    }

    private static boolean inTab(Map<String, Object> order, String tab) {
        boolean paid = Store.num(order.get("pay")) == 1;
        long status = Store.num(order.get("status"));
        switch (String.valueOf(tab)) {
            case "nopay": return !paid && status != -2;
            case "pay": return paid && status != 1 && status != -2;
            case "over": return status == 1;
            case "cancel": return status == -2;
            default: return false;
        }
    }

    /** Newest first (create_time, then id), one page, with the total count, page and tab the app reads. */
    private static Map<String, Object> page(List<Map<String, Object>> list, Req req) {
        list.sort(Comparator.<Map<String, Object>>comparingLong(m -> Store.num(m.get("create_time"))).thenComparingLong(m -> Store.num(m.get("id"))).reversed());
        Map<String, Object> reply = Reply.page(list, req.i("page", 1));
        reply.put("count", list.size());
        reply.put("page", String.valueOf(req.i("page", 1)));
        reply.put("tab", req.p("tab"));
        return reply;
    }
}
