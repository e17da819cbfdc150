package com.norlavex.support.beans;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A trade is ready to be paid (start*Pay) only with a positive amount, a product id and a name. */
public class TradeInfoTest {

    private static TradeInfo trade(String amount, String productId, String productName) {
        TradeInfo t = new TradeInfo();
        t.setAmount(amount);
        t.setProductId(productId);
        t.setProductName(productName);
        return t;
    }

    @Test
    public void readiness() {
        assertTrue(trade("60", "com.item.gem60", "60 Gems").isTradeInfoReady());
        assertTrue(trade("0.99", "com.item.gem1", "1 Gem").isTradeInfoReady());
        assertFalse(trade("0", "com.item.gem60", "60 Gems").isTradeInfoReady());
        assertFalse(trade("", "com.item.gem60", "60 Gems").isTradeInfoReady());
        assertFalse(trade("sixty", "com.item.gem60", "60 Gems").isTradeInfoReady());
        assertFalse(trade("60", "", "60 Gems").isTradeInfoReady());
        assertFalse(trade("60", "com.item.gem60", null).isTradeInfoReady());
    }
}
