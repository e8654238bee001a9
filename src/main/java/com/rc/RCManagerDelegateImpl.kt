/*
 * Supplies a fixed store setup: pro-only upgrade, three promo entries, a companion app id, a
 * client id and a product id for each plan.
 */
package com.rc

import com.solritec.moviecombine.f.R

class RCManagerDelegateImpl : RCManager.Delegate {

    /**
     * Each promo pairs string and drawable resources with a store page address, and the final
     * argument fills completeVersionAppId.
     */
    override val config: RCConfig = RCConfig(
        UpgradableGoMixer.PRO_ONLY,
        listOf(
            RCPromoItem(
                R.string.rcstore_apptitle_4xc,
                R.string.rcstore_appcomment_4xc,
                R.drawable.rc_promo_4xc,
                "https://play.google.com/store/apps/details?id=com.solritec.moviecombine.f",
            ),
            RCPromoItem(
                R.string.rcstore_apptitle_ztk,
                R.string.rcstore_appcomment_ztk,
                R.drawable.rc_promo_ztk,
                "https://play.google.com/store/apps/details?id=jp.co.solritec.zentracker",
            ),
            RCPromoItem(
                R.string.rcstore_apptitle_zbt,
                R.string.rcstore_appcomment_zbt,
                R.drawable.rc_promo_zbt,
                "https://play.google.com/store/apps/details?id=jp.co.solritec.zenbeats",
            )
        ),
        "com.solritec.moviecombine.c",
    )
    /**
     * Read once by RCManager's init and passed to GPFService.
     */
    override val rolandCloudClientId: Int = 3

    /**
     * The when is exhaustive, so adding an RCProductType won't compile until it gets an id here.
     */
    override fun getProductId(type: RCProductType): String = when (type) {
        RCProductType.PURCHASE_ITEM_MONTHLY -> "moviecombine.rc_core_month"
        RCProductType.PURCHASE_ITEM_YEARLY -> "moviecombine.rc_core_year"
    }
}
