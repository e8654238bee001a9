/*
 * Subscription plans, each mapped to a store product id by the delegate.
 */
package com.rc

enum class RCProductType {
    PURCHASE_ITEM_MONTHLY,
    PURCHASE_ITEM_YEARLY,
}
