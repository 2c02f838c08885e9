/*
 * MCU states: system idle, bootloader idle, updating, success, and address, CRC or magic-string
 * failures.
 */
package cn.obtezo.model.mcuupgrade;

enum enumMCUBootloaderStatus {
    enumMCUSystemStatusIdle,
    enumMCUBootloaderStatusIdle,
    enumMCUBootloaderStatusUpdateIng,
    enumMCUBootloaderStatusUpdateSuccess,
    enumMCUBootloaderStatusUpdateFailAddressError,
    enumMCUBootloaderStatusUpdateFailCRCError,
    enumMCUBootloaderStatusUpdateFailMagicStringError,
    enumMCUBootloaderStatusMax,
}
