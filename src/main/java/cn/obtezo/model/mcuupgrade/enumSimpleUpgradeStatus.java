/*
 * McuUpgradeModelSimple compares status numbers with these ordinals, so their order decides the
 * status word shown.
 */
package cn.obtezo.model.mcuupgrade;

enum enumSimpleUpgradeStatus {
    enumSimpleUpgradeNull,
    enumSimpleUpgradeRequest,
    enumSimpleUpgradeResponse,
    enumSimpleUpgradeRefetch,
    enumSimpleUpgradeDownload,
    enumSimpleUpgradeReload,
    enumSimpleUpgradeFinish,
    enumSimpleUpgradeMax,
}
