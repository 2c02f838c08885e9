/*
 * Upgrade image kinds, system or bootloader; the list ends with Max.
 */
package cn.obtezo.model.mcuupgrade;

enum enumUpgradeHexType {
    enumUpgradeHexTypeSystem,
    enumUpgradeHexTypeBootloader,
    enumUpgradeHexTypeMax,
}
