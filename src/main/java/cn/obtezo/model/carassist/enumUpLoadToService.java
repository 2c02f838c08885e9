/*
 * Enumeration of four upload fields; the trailing Max constant's ordinal, 4, counts them.
 */
package cn.obtezo.model.carassist;

enum enumUpLoadToService {
	enumUpLoadToServiceAgencyCode,//经销商代号
	enumUpLoadToServiceModuleCode,//模块代号
	enumUpLoadToServiceModuleVersion, //模块版本
	enumUpLoadToServiceLocation, // 地理位置
	enumUpLoadToServiceMax
}
