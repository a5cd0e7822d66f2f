/*
 * Part of the backend stand-in (see HappyServer): the mall. Catalogue from the seed: "mall_cates" {id, name, icon},
 * "shops" {id, uid, name, desc, addr, pos_province, pos_city, pos_district, images, logo, mobile, cate_id, ...},
 * "goods" {id, shop_id, cate_id, name, price, discount_price, aliases, images, sales, views, comments, content,
 * prompt, express, status, create_time}, "goods_comments" {id, goods_id, uid, fraction, content, images,
 * create_time}. Stored at run time: "carts" {id, uid, goods_id, num, create_time}, "mall_orders" {id, order_num,
 * uid, name, goods_price, totalprice, express, pay (0/1), addr, coupon_id, bank, goods [{goods_id, shop_id,
 * price, num}], create_time}; favourites list "attentions" (written by CommonRoutes addAttention).
 */
package com.lorritix.happylife.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MallRoutes {

    static void register(HappyServer s) {
        // getMallMain: the mall categories and the best-selling goods of the city
        s.route("GET", "/appapi/mall/index/cityId/{cityId}/lng/{lng}/lat/{lat}.shtml", req -> {
            if (s.store.find("cities", "id", req.p("cityId")) == null) return Reply.fail("该城市暂未开通");
            List<Map<String, Object>> goods = cityGoods(s, req.p("cityId"));
            goods.sort(by("sales", true));
            Map<String, Object> reply = Reply.ok();
            reply.put("cateList", s.store.table("mall_cates"));
            reply.put("goodsList", Reply.slice(goods, 1));
            return reply;
        });
        // getMallList: the goods of a category in the city (and district unless "0"), sorted (time/view/comment/sales,
        // _asc/_desc), one page
        s.route("GET", "/appapi/mall/category/cityId/{cityId}/id/{id}/sort/{sort}/page/{page}.shtml", req -> {
            List<Map<String, Object>> goods = new ArrayList<>();
            for (Map<String, Object> g : cityGoods(s, req.p("cityId"))) {
                if (String.valueOf(g.get("cate_id")).equals(req.p("id"))
                        && s.store.inDistrict(s.store.find("shops", "id", g.get("shop_id")), req.p("district"))) goods.add(g);
            }
            String[] sort = req.p("sort").split("_");
            String field = sort[0].equals("view") ? "views" : sort[0].equals("comment") ? "comments" : sort[0].equals("sales") ? "sales" : "create_time";
            goods.sort(by(field, !"asc".equals(sort.length > 1 ? sort[1] : "desc")));
            return Reply.page(goods, req.i("page", 1));
        });
        // searchMall: the city's goods whose name or alias holds the keyword
        s.route("GET", "/appapi/search.shtml", req -> {
            String keyword = req.p("keyword") == null ? "" : req.p("keyword").trim();
            if (keyword.isEmpty()) return Reply.fail("请输入关键字");
            Map<String, Object> city = s.store.find("cities", "name", req.p("district"));
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> g : cityGoods(s, city == null ? null : String.valueOf(city.get("id")))) {
                if (String.valueOf(g.get("name")).contains(keyword) || String.valueOf(g.get("aliases")).contains(keyword)) found.add(g);
            }
            Map<String, Object> reply = Reply.ok();
            reply.put("list", found);
            return reply;
        });
        // getSomeDetail (goods): the goods on sale with its comments; the price shown is the selling price
        s.route("POST", "/appapi/mall/item.shtml", req -> {
            Map<String, Object> g = s.store.find("goods", "id", req.p("id"));
            if (g == null || !"up".equals(g.get("status"))) return Reply.fail("商品不存在或已下架");
            g.put("views", Store.num(g.get("views")) + 1);
            Map<String, Object> item = Reply.copy(g);
            item.put("price", g.get("discount_price"));
            List<Map<String, Object>> comments = new ArrayList<>();
            for (Map<String, Object> c : s.store.where("goods_comments", "goods_id", g.get("id"))) {
                Map<String, Object> comment = Reply.copy(c);
                Map<String, Object> u = s.store.find("users", "uid", c.get("uid"));
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("username", u == null ? "" : u.get("nickname"));
                info.put("avatar64", u == null ? "" : u.get("avatar128"));
                comment.put("userInfo", info);
                comments.add(comment);
            }
            Map<String, Object> reply = Reply.ok();
            reply.put("item", item);
            reply.put("comment", comments);
            return reply;
        });
        // getStoreDetail: a shop, its owner, and its goods on sale, or else its services
        s.route("GET", "/appapi/store/detail/item/{id}.shtml", req -> {
            Map<String, Object> shop = s.store.find("shops", "id", req.p("id"));
            if (shop == null) return Reply.fail("商家不存在");
            shop.put("views", Store.num(shop.get("views")) + 1);
            Map<String, Object> out = Reply.copy(shop);
            Map<String, Object> owner = s.store.find("users", "uid", shop.get("uid"));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("nickname", owner == null ? "" : owner.get("nickname"));
            out.put("userInfo", info);
            List<Map<String, Object>> goods = onSale(s.store.where("goods", "shop_id", shop.get("id")));
            Map<String, Object> reply = Reply.ok();
            reply.put("shop", out);
            reply.put("goodsList", goods.isEmpty() ? null : goods);
            reply.put("serviceList", onSale(s.store.where("services", "shop_id", shop.get("id"))));
            return reply;
        });
        // addShopCart: a goods on sale into the user's cart (the same goods again adds to its quantity)
        s.route("POST", "/appapi/user_order/addcart.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            Map<String, Object> g = s.store.find("goods", "id", req.p("goods_id"));
            if (g == null || !"up".equals(g.get("status"))) return Reply.fail("商品不存在或已下架");
            int num = req.i("num", 0);
            if (num < 1) return Reply.fail("数量不能少于1");
            for (Map<String, Object> c : s.store.where("carts", "uid", user.get("uid"))) {
                if (String.valueOf(c.get("goods_id")).equals(req.p("goods_id"))) {
                    c.put("num", Store.num(c.get("num")) + num);
                    return Reply.ok("已加入购物车");
                }
            }
            Map<String, Object> cart = new LinkedHashMap<>();
            cart.put("uid", user.get("uid"));
            cart.put("goods_id", g.get("id"));
            cart.put("num", (long) num);
            cart.put("create_time", now());
            s.store.insert("carts", cart);
            return Reply.ok("已加入购物车");
        });
        // getMyShoppingCart / deleteShopCart (field "del"): the cart by shop, one page of shops; or one entry removed
        s.route("POST", "/appapi/user_cart/index.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            List<Map<String, Object>> mine = s.store.where("carts", "uid", user.get("uid"));
            if (req.p("del") != null) {
                for (Map<String, Object> c : mine) {
                    if (String.valueOf(c.get("id")).equals(req.p("del"))) {
                        s.store.table("carts").remove(c);
                        return Reply.ok("删除成功");
                    }
                }
                return Reply.fail("购物车中没有该商品");
            }
            if (mine.isEmpty()) return Reply.fail("购物车是空的");
            Map<Object, Map<String, Object>> shops = new LinkedHashMap<>();
            double all = 0;
            for (Map<String, Object> c : mine) {
                Map<String, Object> g = s.store.find("goods", "id", c.get("goods_id"));
                Map<String, Object> shop = shops.get(g.get("shop_id"));
                if (shop == null) {
                    shop = new LinkedHashMap<>();
                    shop.put("shop_id", g.get("shop_id"));
                    shop.put("shop_name", s.store.find("shops", "id", g.get("shop_id")).get("name"));
                    shop.put("child", new ArrayList<Map<String, Object>>());
                    shops.put(g.get("shop_id"), shop);
                }
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("id", c.get("id"));
                entry.put("goods_id", g.get("id"));
                entry.put("create_time", c.get("create_time"));
                entry.put("num", c.get("num"));
                entry.put("discount_priced", g.get("discount_price"));
                entry.put("price", g.get("price"));
                entry.put("express_price", g.get("express"));
                entry.put("name", g.get("name"));
                entry.put("images", g.get("images"));
                entry.put("shop_id", g.get("shop_id"));
                entry.put("totalprice", g.get("discount_price"));
                entry.put("goods_attr", g.get("aliases"));
                all += Double.parseDouble(String.valueOf(g.get("discount_price"))) * Store.num(c.get("num"));
                ((List<Map<String, Object>>) shop.get("child")).add(entry);
            }
            Map<String, Object> reply = Reply.page(new ArrayList<>(shops.values()), req.i("page", 1));
            reply.put("countTotalPrice", money(all));
            return reply;
        });
        // confirm order (ConfirmOrder's Volley post): the chosen cart entries, with their quantities, become an
        // unpaid order and leave the cart
        s.route("POST", "/appapi/user_order/confirmorder.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            List<Map<String, Object>> entries = new ArrayList<>();
            List<Map<String, Object>> goods = new ArrayList<>();
            double total = 0, express = 0;
            for (int i = 0; req.p("order[" + i + "][cartid]") != null; i++) {
                Map<String, Object> c = s.store.find("carts", "id", req.p("order[" + i + "][cartid]"));
                if (c == null || !String.valueOf(c.get("uid")).equals(String.valueOf(user.get("uid")))) return Reply.fail("购物车中没有该商品");
                int num = req.i("order[" + i + "][num]", 0);
                if (num < 1) return Reply.fail("数量不能少于1");
                Map<String, Object> g = s.store.find("goods", "id", c.get("goods_id"));
                if (!"up".equals(g.get("status"))) return Reply.fail(g.get("name") + "已下架");
                Map<String, Object> line = new LinkedHashMap<>();
                line.put("goods_id", g.get("id"));
                line.put("shop_id", g.get("shop_id"));
                line.put("price", g.get("discount_price"));
                line.put("num", (long) num);
                goods.add(line);
                entries.add(c);
                total += Double.parseDouble(String.valueOf(g.get("discount_price"))) * num;
                express += Double.parseDouble(String.valueOf(g.get("express")));
            }
            if (goods.isEmpty()) return Reply.fail("请选择商品");
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("order_num", "M" + System.currentTimeMillis() + (s.store.table("mall_orders").size() + 1));
            order.put("uid", user.get("uid"));
            String first = String.valueOf(s.store.find("goods", "id", goods.get(0).get("goods_id")).get("name"));
            order.put("name", goods.size() > 1 ? first + "等" + goods.size() + "件商品" : first);
            order.put("goods_price", money(total + express));
            order.put("totalprice", money(total + express));
            order.put("express", money(express));
            order.put("pay", 0L);
            order.put("goods", goods);
            order.put("create_time", now());
            s.store.insert("mall_orders", order);
            s.store.table("carts").removeAll(entries);
            Map<String, Object> reply = Reply.ok("下单成功");
            reply.put("orderId", order.get("id"));
            reply.put("orderNum", order.get("order_num"));
            reply.put("type", "mall");
            return reply;
        });
        // getMyOrderList: the user's mall orders (tab all / nopay / pay), newest first, goods grouped by shop
        s.route("POST", "/appapi/user_order/index", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> o : s.store.where("mall_orders", "uid", user.get("uid"))) {
                boolean paid = Store.num(o.get("pay")) == 1;
                if ("nopay".equals(req.p("tab")) && paid || "pay".equals(req.p("tab")) && !paid) continue;
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("id", o.get("id"));
                out.put("order_num", o.get("order_num"));
                out.put("totalprice", o.get("totalprice"));
                out.put("pay", paid ? 1 : -1);
                out.put("create_time", o.get("create_time"));
                Map<Object, Map<String, Object>> shops = new LinkedHashMap<>();
                for (Map<String, Object> line : (List<Map<String, Object>>) o.get("goods")) {
                    Map<String, Object> shop = shops.computeIfAbsent(line.get("shop_id"), k -> {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("shop_id", k);
                        m.put("goods", new ArrayList<Map<String, Object>>());
                        return m;
                    });
                    Map<String, Object> item = Reply.copy(line);
                    Map<String, Object> g = s.store.find("goods", "id", line.get("goods_id"));
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("name", g.get("name"));
                    info.put("images", g.get("images"));
                    item.put("goodsInfo", info);
                    ((List<Map<String, Object>>) shop.get("goods")).add(item);
                }
                out.put("shopList", new ArrayList<>(shops.values()));
                list.add(0, out);
            }
            return Reply.page(list, req.i("page", 1));
        });
        // cancleOrder: an unpaid order of the user is cancelled (removed)
        s.route("GET", "/appapi/user_order/index/token/{token}/del/{id}.shtml", req -> {
            Map<String, Object> order = CommonRoutes.order(s, req, "mall", req.p("id"));
            if (order == null) return Reply.fail("订单不存在");
            if (Store.num(order.get("pay")) == 1) return Reply.fail("已付款的订单不能取消");
            s.store.table("mall_orders").remove(order);
            return Reply.ok("订单已取消");
        });
        // getMallPayMessage: an unpaid order of the user, its goods and the user's usable coupons
        s.route("GET", "/appapi/user_order/changepay/orderId/{orderId}/token/{token}.shtml", req -> {
            Map<String, Object> order = CommonRoutes.order(s, req, "mall", req.p("orderId"));
            if (order == null) return Reply.fail("订单不存在");
            if (Store.num(order.get("pay")) == 1) return Reply.fail("订单已支付");
            List<Map<String, Object>> goods = new ArrayList<>();
            for (Map<String, Object> line : (List<Map<String, Object>>) order.get("goods")) {
                Map<String, Object> g = s.store.find("goods", "id", line.get("goods_id"));
                Map<String, Object> item = Reply.copy(line);
                item.put("name", g.get("name"));
                item.put("images", g.get("images"));
                goods.add(item);
            }
            List<Map<String, Object>> coupons = new ArrayList<>();
            for (Map<String, Object> uc : usableCoupons(s, req.user())) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("id", uc.get("id"));
                c.put("name", s.store.find("coupons", "id", uc.get("coupon_id")).get("name"));
                coupons.add(c);
            }
            Map<String, Object> reply = Reply.ok();
            reply.put("order", order);
            reply.put("goods", goods);
            reply.put("coupon", coupons.isEmpty() ? null : coupons);
            return reply;
        });
        // payMall: the address, coupon (a user_coupons id, 0 = none) and pay type of an unpaid order; the amount to
        // pay is the goods total less the coupon
        s.route("POST", "/appapi/user_order/changepay.shtml", req -> {
            Map<String, Object> user = req.user();
            Map<String, Object> order = CommonRoutes.order(s, req, "mall", req.p("orderId"));
            if (order == null) return Reply.fail("订单不存在");
            if (Store.num(order.get("pay")) == 1) return Reply.fail("订单已支付");
            Map<String, Object> addr = s.store.find("addresses", "id", req.p("addr"));
            if (addr == null || !String.valueOf(addr.get("uid")).equals(String.valueOf(user.get("uid")))) return Reply.fail("请选择收货地址");
            double discount = 0;
            if (req.i("use_coupon_id", 0) != 0) {
                Map<String, Object> uc = null;
                for (Map<String, Object> c : usableCoupons(s, user)) {
                    if (String.valueOf(c.get("id")).equals(req.p("use_coupon_id"))) uc = c;
                }
                if (uc == null) return Reply.fail("优惠券不可用");
                discount = Double.parseDouble(String.valueOf(s.store.find("coupons", "id", uc.get("coupon_id")).get("money")));
            }
            order.put("addr", addr.get("id"));
            order.put("coupon_id", req.i("use_coupon_id", 0));
            order.put("bank", req.p("bank"));
            order.put("totalprice", money(Math.max(0.01, Double.parseDouble(String.valueOf(order.get("goods_price"))) - discount)));
            return Reply.ok();
        });
        // getMyFavorite: what the user follows of one kind (goods / shop / service / flea), newest first, one page
        s.route("GET", "/appapi/user_attention/index/token/{token}/tab/{tab}/page/{page}.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            String table = "shop".equals(req.p("tab")) ? "shops" : "service".equals(req.p("tab")) ? "services" : "flea".equals(req.p("tab")) ? "fleas" : "goods";
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> a : s.store.where("attentions", "uid", user.get("uid"))) {
                Map<String, Object> thing = s.store.find(table, "id", a.get("object"));
                if (!req.p("tab").equals(a.get("type")) || thing == null) continue;
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", a.get("id"));
                item.put("object", a.get("object"));
                item.put("name", thing.containsKey("name") ? thing.get("name") : thing.get("title"));
                item.put("images", thing.containsKey("logo") ? thing.get("logo") : thing.get("images"));
                item.put("create_time", a.get("create_time"));
                list.add(0, item);
            }
            Map<String, Object> reply = Reply.page(list, req.i("page", 1));
            reply.put("info", list.isEmpty() ? "还没有收藏" : "成功");
            return reply;
        });
        // deleteFavorite: one of the user's follows removed
        s.route("GET", "/appapi/user_attention/index/token/{token}/del/{id}.shtml", req -> {
            Map<String, Object> user = req.user();
            if (user == null) return Reply.fail("请先登录");
            Map<String, Object> a = s.store.find("attentions", "id", req.p("id"));
            if (a == null || !String.valueOf(a.get("uid")).equals(String.valueOf(user.get("uid")))) return Reply.fail("收藏不存在");
            s.store.table("attentions").remove(a);
            return Reply.ok("删除成功");
        });
    }

    /** Goods on sale in shops of the city (all cities when cityId is null). */
    private static List<Map<String, Object>> cityGoods(HappyServer s, String cityId) {
        Map<String, Object> city = cityId == null ? null : s.store.find("cities", "id", cityId);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : onSale(s.store.table("goods"))) {
            Map<String, Object> shop = s.store.find("shops", "id", g.get("shop_id"));
            if (cityId == null || city != null && shop != null && city.get("name").equals(shop.get("pos_city"))) out.add(g);
        }
        return out;
    }

    private static List<Map<String, Object>> onSale(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows) if ("up".equals(r.get("status"))) out.add(r);
        return out;
    }

    /** The user's coupons not used yet and not expired. */
    private static List<Map<String, Object>> usableCoupons(HappyServer s, Map<String, Object> user) {
        List<Map<String, Object>> out = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (Map<String, Object> uc : s.store.where("user_coupons", "uid", user.get("uid"))) {
            Map<String, Object> c = s.store.find("coupons", "id", uc.get("coupon_id"));
            if (Store.num(uc.get("status")) == 0 && c != null && Store.num(c.get("coupon_end_time")) > now) out.add(uc);
        }
        return out;
    }

    private static Comparator<Map<String, Object>> by(String field, boolean desc) {
        Comparator<Map<String, Object>> c = Comparator.comparingLong(m -> Store.num(m.get(field)));
        return desc ? c.reversed() : c;
    }

    private static String money(double d) {
        return String.format("%.2f", d);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
