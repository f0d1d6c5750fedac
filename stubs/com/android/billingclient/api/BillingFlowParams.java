package com.android.billingclient.api;

import java.util.List;

/*
 * Stand-in for the Play Billing library, which no open registry serves. Only the members the app
 * calls; see BillingClient for what it answers.
 */
public final class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The stand-in answers every flow unpaid, so what is to be bought is not kept. */
    public static final class Builder {
        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }

    public static final class ProductDetailsParams {

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            public Builder setProductDetails(ProductDetails productDetails) {
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams();
            }
        }
    }

}
