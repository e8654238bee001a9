/*
 * Upgrade options for RCConfig, and the delegate here picks PRO_ONLY.
 */
package com.rc

enum class UpgradableGoMixer {
  PRO_ONLY,
  ANY
}
