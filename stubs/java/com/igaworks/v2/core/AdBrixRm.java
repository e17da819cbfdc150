// Stand-in for IGAW's AdBrix Remastered SDK, com.igaworks.v2.core.AdBrixRm: the commerce models and
// constants of a purchase event, and EVENTS, where the stand-in records every call it is given
// (readable by a run or a test; each is also logged).
package com.igaworks.v2.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AdBrixRm {

    /** What the SDK was given, one line each. */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    /** Records one call (stand-in only). */
    public static void record(String line) {
        EVENTS.add(line);
        Log.i("AdBrixRm", "stand-in: " + line);
    }

    /**
     * Only adds a line to EVENTS and the log here, whereas the AdBrix SDK sends the event to its
     * servers.
     */
    public static void event(String eventName) {
        record("event " + eventName);
    }

    public enum Currency {
        KR_KRW,
        US_USD
    }

    public enum CommercePaymentMethod {
        CreditCard,
        BankTransfer,
        MobilePayment
    }

    public static class CommerceCategoriesModel {
        private final List<String> categories = new ArrayList<String>();

        public CommerceCategoriesModel setCategory(String category) {
            categories.add(category);
            return this;
        }

        @Override
        public String toString() {
            return categories.toString();
        }
    }

    public static class AttrModel {
        private final Map<String, Object> attrs = new TreeMap<String, Object>();

        public AttrModel setAttrs(String key, Object value) {
            attrs.put(key, value);
            return this;
        }

        @Override
        public String toString() {
            return attrs.toString();
        }
    }

    public static class CommonProperties {
        public static class Purchase {
            private AttrModel attrModel;

            public Purchase setAttrModel(AttrModel attrModel) {
                this.attrModel = attrModel;
                return this;
            }

            @Override
            public String toString() {
                return "attrs=" + attrModel;
            }
        }
    }

    public static class CommerceProductModel {
        private String productId;
        private String productName;
        private double price;
        private int quantity;
        private double discount;
        private Currency currency;
        private CommerceCategoriesModel category;
        private AttrModel attrModel;

        public CommerceProductModel setProductID(String productId) {
            this.productId = productId;
            return this;
        }

        public CommerceProductModel setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public CommerceProductModel setPrice(double price) {
            this.price = price;
            return this;
        }

        public CommerceProductModel setQuantity(int quantity) {
            this.quantity = quantity;
            return this;
        }

        public CommerceProductModel setDiscount(double discount) {
            this.discount = discount;
            return this;
        }

        public CommerceProductModel setCurrency(Currency currency) {
            this.currency = currency;
            return this;
        }

        public CommerceProductModel setCategory(CommerceCategoriesModel category) {
            this.category = category;
            return this;
        }

        public CommerceProductModel setAttrModel(AttrModel attrModel) {
            this.attrModel = attrModel;
            return this;
        }

        @Override
        public String toString() {
            return "{id=" + productId + ", name=" + productName + ", price=" + price + ", quantity=" + quantity
                    + ", discount=" + discount + ", currency=" + currency + ", category=" + category
                    + ", attrs=" + attrModel + "}";
        }
    }
}
