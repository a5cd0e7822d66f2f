package com.lorritix.happylife.account;

import com.lorritix.happylife.R;
import com.lorritix.happylife.account.coupon.MyCouponActivity;
import org.junit.Test;

public class DbgCouponTest extends AccountTestBase {
    @Test
    public void dbg() {
        loginNewUser("13900005409", "123456");
        MyCouponActivity c = CouponTest.openCoupons();
        afterDelay(100);
        for (int i = 0; i < 30; i++) { afterDelay(100); try { Thread.sleep(100); } catch (Exception e) {} }
        System.out.println("DBG texts " + texts(c));
        android.widget.ListView l = CouponTest.list(c);
        System.out.println("DBG list " + l + " adapter " + l.getAdapter() + " children " + l.getChildCount() + " h " + l.getHeight() + " vis " + l.getVisibility());
    }
}
