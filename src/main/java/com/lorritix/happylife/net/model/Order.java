package com.lorritix.happylife.net.model;

import com.lorritix.happylife.net.BaseModel;

/**
 * 我的订单(getShopOrderList / getMyOrder 的返回结果)
 */
public class Order extends BaseModel {
}
