/*
 * Part of the backend stand-in (see HappyServer): calls that several areas of the app share: picture uploads,
 * the region tree, following things, and the payment look-ups. Orders of every kind live in tables named
 * "<type>_orders" (type as the app sends it: breakfast, mall, service) with the fields id, order_num, uid,
 * name, totalprice and pay (1 once paid).
 */
package com.lorritix.happylife.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CommonRoutes {

    static void register(HappyServer s) {
        // uploadPicture: a picture stored and given an id
        s.route("POST", "/appapi/file/uploadPicture/token/{token}.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            if (!req.files.containsKey("images")) return Reply.fail("请选择图片");
            Map<String, Object> picture = new LinkedHashMap<>();
            picture.put("uid", user.get("uid"));
            picture.put("path", req.files.get("images"));
            Map<String, Object> reply = Reply.ok("上传成功");
            reply.put("data", s.store.insert("pictures", picture));
            return reply;
        });
        // getAddressDate: the provinces (id 0), or the cities or districts under a region
        s.route("GET", "/appapi/city/getdistrict/id/{id1}.shtml", req -> {
            List<Map<String, Object>> list = s.store.where("regions", "pid", req.p("id1"));
            if (list.isEmpty()) return Reply.fail("没有下级地区");
            Map<String, Object> reply = Reply.ok();
            reply.put("list", list);
            return reply;
        });
        // addAttention: follow a shop, goods, service or flea-market item
        s.route("GET", "/appapi/user_attention/add/token/{token}/id/{id}/type/{type}.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            for (Map<String, Object> a : s.store.where("attentions", "uid", user.get("uid"))) {
                if (String.valueOf(a.get("object")).equals(req.p("id")) && a.get("type").equals(req.p("type"))) return Reply.fail("您已经关注过了");
            }
            Map<String, Object> attention = new LinkedHashMap<>();
            attention.put("uid", user.get("uid"));
            attention.put("object", Store.num(req.p("id")));
            attention.put("type", req.p("type"));
            attention.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
            s.store.insert("attentions", attention);
            return Reply.ok("关注成功");
        });
        // getOrderForPay: the name and amount of an order, for the payment SDKs
        s.route("POST", "/appapi/pay/getorderdata.shtml", req -> {
            Map<String, Object> order = order(s, req, req.p("type"), req.p("orderid"));
            if (order == null) return Reply.fail("订单不存在");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("name", order.get("name"));
            data.put("totalprice", String.valueOf(order.get("totalprice")));
            Map<String, Object> reply = Reply.ok();
            reply.put("order", data);
            return reply;
        });
        // getOrderPayStatus: "200" once the order is paid
        s.route("GET", "/appapi/pay/getorderstatus/type/{type}/orderid/{orderid}/ordernum/{ordernum}/token/{token}.shtml", req -> {
            Map<String, Object> order = order(s, req, req.p("type"), req.p("orderid"));
            if (order == null) return Reply.fail("订单不存在");
            return Store.num(order.get("pay")) == 1 ? Reply.ok("支付成功") : Reply.fail("订单未支付");
        });
    }

    /** The user's order of that type and id, or null. */
    static Map<String, Object> order(HappyServer s, Req req, String type, String id) {
        Map<String, Object> user = req.user();
        Map<String, Object> order = s.store.find(type + "_orders", "id", id);
        if (user == null || order == null || !String.valueOf(order.get("uid")).equals(String.valueOf(user.get("uid")))) return null;
        return order;
    }
}
