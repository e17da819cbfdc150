package com.norlavex.payment.mycard;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.norlavex.support.db.EglsDBManager;

import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.host.Device;
import tw.com.mycard.paymentsdk.baseLib.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * P2: a paid MyCard order is kept in egls_payment.db until the server confirms it; the start sends
 * the orders a former run kept, and a notify that fails sends the kept orders again. (The notify
 * goes to https:// on the passport host, which the plain HTTP stand-in cannot answer, so here every
 * notify fails and the order stays.)
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MyCardRetryTest {

    private static long logged(String text) {
        return ShadowLog.getLogs().stream().filter(l -> l.msg != null && l.msg.contains(text)).count();
    }

    @Test
    public void a_anOrderKeptWhenTheAppEndedIsSentAtTheStart() {
        Device.meta("EGLS_PAY_CHANNEL", "3");
        // the row of a paid trade that the app kept when it ended before the server's answer
        EglsDBManager db = new EglsDBManager(Device.app(), "egls_payment.db", "mycard");
        ContentValues row = new ContentValues();
        row.put("egls_order_id", "ORDER0");
        row.put("extra_1", "MCAUTH0");
        db.tableReplace(null, row);
        db.closeDB();
        Device device = new Device().start();
        device.waitFor("the kept order sent", () -> logged("SDKPurchaseHandler -> onStart()") >= 1);
        // its failed notify asks for one more scan after this one, not a scan of its own at once
        device.waitFor("the failed notify", () -> logged("SDKPurchaseHandler -> onTry()") >= 1);
        device.settle();
        assertEquals(1, logged("SDKPurchaseHandler -> onStart()"));
    }

    @Test
    public void b_aPaidOrderIsKeptAndSentAgain() {
        Device.meta("EGLS_PAY_CHANNEL", "3");
        Device device = new Device().start();
        Activity main = device.front();
        MyCardHelper.getInstance().requestPurchase(main, "MCAUTH1", "60", "com.item.gem60", false);
        device.settle();
        // the MyCard screen reports a paid trade (the stand-in's own screen cancels)
        Intent data = new Intent().putExtra(Config.PaySDK_Result,
                "{\"returnCode\":\"1\",\"payResult\":\"3\",\"facTradeSeq\":\"ORDER1\",\"amount\":\"60\",\"myCardTradeNO\":\"MC1\"}");
        MyCardHelper.getInstance().onActivityResult(main, MyCardHelper.REQUEST_CODE, Activity.RESULT_OK, data);
        device.waitFor("the kept orders sent again", () -> logged("MyCardHelper -> checkUnFinishedPurchase()") >= 2);

        EglsDBManager db = new EglsDBManager(main, "egls_payment.db", "mycard");
        Cursor rows = db.tableSelectAll();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("ORDER1", rows.getString(rows.getColumnIndex("egls_order_id")));
        assertEquals("MCAUTH1", rows.getString(rows.getColumnIndex("extra_1")));
        assertTrue(rows.getString(rows.getColumnIndex("purchase_product")).equals("com.item.gem60"));
        rows.close();
        db.closeDB();
    }

    @Test
    public void c_anOrderKeptWithoutItsAuthCodeIsSentWithItsOrderId() throws Exception {
        ContentValues row = new ContentValues();
        row.put("egls_order_id", "ORDER2");
        row.putNull("extra_1");
        Method params = MyCardHelper.class.getDeclaredMethod("getUrlParamString", ContentValues.class);
        params.setAccessible(true);
        assertEquals("authCode=&facTradeSeq=ORDER2", params.invoke(MyCardHelper.getInstance(), row));
    }
}
