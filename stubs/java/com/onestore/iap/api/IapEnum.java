// Stand-in for the ONE store IAP SDK's com.onestore.iap.api.IapEnum. Not the real SDK: only the
// members the project calls.
package com.onestore.iap.api;

/**
 * The ONE store IAP enums.
 */
public class IapEnum {

    /**
     * The product types, with the type strings the purchase service takes.
     */
    public enum ProductType {
        IN_APP("inapp");

        private final String type;

        ProductType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
