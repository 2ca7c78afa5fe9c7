/*
 * Checks pay and the order calls as the game sees them, through replies taken from the callback
 * and events the server recorded. Five pay requests with PayMethod 0, 1, 2, 7 and none each pick a
 * route, which is named by the prefix of SdkErrMsg in the reply. Each of those failures is also
 * reported as a tpf_pay_fail event. Orders are made with prePay, then queried, listed and
 * confirmed, and each reply is picked out by its callback method and ResultCode.
 */
package com.telvonix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

/** Pay and the order calls. */
public class PayJobsTest extends SdkTestBase {

    @Test
    public void payMethodPicksTheRouteAndNothingIsPaid() throws Exception {
        start();
        // routes[i] lines up with calls[i]. Methods 1 and 2 go to payWechat and payAli with the
        // OrderId nested in Extra, while 0, the unknown 7 and a missing PayMethod all go to pay.
        String[] routes = {"pay", "payWechat", "payAli", "pay", "pay"};
        String[] calls = {json("OrderId", "o0", "PayMethod", 0), json("PayMethod", 1, "Extra", json("OrderId", "o1")),
                json("PayMethod", 2, "Extra", json("OrderId", "o2")), json("OrderId", "o3", "PayMethod", 7),
                json("OrderId", "o4")};
        for (int i = 0; i < calls.length; i++) {
            assertTrue(sdk.pay(calls[i]));
            // await removes the reply it returns, so each pass of the loop takes a new onPayResult
            // rather than the one from the pass before.
            JSONObject reply = await("onPayResult");
            assertEquals(11, reply.getInt("ResultCode"));
            assertEquals("o" + i, reply.getJSONObject("SdkInfo").getString("OrderId"));
            assertTrue(reply.getJSONObject("SdkInfo").getString("SdkErrMsg").startsWith(routes[i] + ":"));
            // The failed-pay event carries the order id in str2 and the result code as the string
            // "11" in extra.
            JSONObject failed = eventWith("str2", "o" + i);
            assertEquals("tpf_pay_fail", failed.getString("eventType"));
            assertEquals("11", failed.getString("extra"));
        }
    }

    @Test
    public void anOrderIsMadeQueriedListedButNotConfirmed() throws Exception {
        start();
        sdk.prePay(json("Amount", 6, "ProductId", "gem_60"));
        JSONObject made = await("onCommonResultEx");
        assertEquals(47, made.getInt("ResultCode"));
        assertEquals("CommonEventKey_PrePay", made.getString("Key"));
        // The order id is not chosen by the test. Extra holds JSON text rather than an object, so
        // it is parsed a second time.
        String orderId = new JSONObject(made.getJSONObject("SdkExtra").getString("Extra")).getString("OrderId");
        JSONObject order = event("coin_order");
        assertEquals(orderId, order.getString("orderId"));
        assertEquals(6, order.getInt("cyAmount"));
        assertEquals("gem_60", order.getString("itemId"));
        // No quantity was sent, yet the coin_order event reports itemAmount 1.
        assertEquals(1, order.getInt("itemAmount"));

        sdk.queryOrder(json("OrderId", orderId));
        JSONObject query = await("onCommonResult");
        assertEquals(49, query.getInt("ResultCode"));
        assertEquals("unpaid", query.getJSONObject("SdkInfo").getJSONObject("Extra").getString("status"));
        // Only one order was made in this test, so the list's first entry must be that order.
        sdk.queryOrderList("{}");
        JSONObject list = await("onCommonResult");
        assertEquals(51, list.getInt("ResultCode"));
        assertEquals(orderId, list.getJSONObject("SdkInfo").getJSONObject("Extra").getJSONArray("orders")
                .getJSONObject(0).getString("orderId"));
        // The test checks only that the reply carries code 54 and the ConfirmOrder key.
        sdk.confirmOrder(json("OrderId", orderId));
        JSONObject confirm = await("onCommonResult");
        assertEquals(54, confirm.getInt("ResultCode"));
        assertEquals("CommonEventKey_ConfirmOrder", confirm.getString("Key"));
    }

    @Test
    public void refusedOrdersReportTheirFailure() throws Exception {
        start();
        // With no Amount the order is refused: the reply has code 48 and arrives on onCommonResult
        // rather than onCommonResultEx, and a tpf_order_fail event holds the reason in str1.
        sdk.prePay(json("ProductId", "gem_60"));
        JSONObject reply = await("onCommonResult");
        assertEquals(48, reply.getInt("ResultCode"));
        assertEquals("CommonEventKey_PrePay", reply.getString("Key"));
        assertEquals("Amount is required", eventWith("eventType", "tpf_order_fail").getString("str1"));
        // An order id that the server never issued gets code 50.
        sdk.queryOrder(json("OrderId", "T999"));
        assertEquals(50, awaitCode("onCommonResult"));
    }
}
