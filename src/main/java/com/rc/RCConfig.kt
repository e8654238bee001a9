/*
 * Bundles the store settings a delegate hands to RCManager through getConfig.
 */
package com.rc

data class RCConfig(
  val upgradableGoMixer: UpgradableGoMixer,
  val promoItems: List<RCPromoItem>,
  val completeVersionAppId: String? = null
)
