package com.lorritix.happylife.pay;

import com.lorritix.happylife.net.BaseModel;

/**
 * 订单支付情况: code 为"200"表示服务器已确认订单付款, 否则 info 说明原因
 */
public class OrderPayStatus extends BaseModel {
}
