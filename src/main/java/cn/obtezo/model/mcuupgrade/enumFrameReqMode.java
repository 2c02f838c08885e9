/*
 * Frame request modes, normal or lost; the list ends with Max.
 */
package cn.obtezo.model.mcuupgrade;

enum enumFrameReqMode {
    enumFrameReqModeNormal,
    enumFrameReqModeLost,   // 丢包重传
    enumFrameReqModeMax,
}
