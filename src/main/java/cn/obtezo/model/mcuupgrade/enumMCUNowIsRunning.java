/*
 * Which image the MCU is running, bootloader or system; the list ends with Max.
 */
package cn.obtezo.model.mcuupgrade;

enum enumMCUNowIsRunning {
    enumMCUNowIsRunningBootloader,
    enumMCUNowIsRunningSystem,
    enumMCUNowIsRunningMax,
}
