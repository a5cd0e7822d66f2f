package com.lorritix.happylife.account.net.model;

/**
 * 旧版我的订单返回数据
 */
public class Order extends BaseModel {
}
