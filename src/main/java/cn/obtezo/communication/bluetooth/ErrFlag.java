/*
 * Integer error codes for Bluetooth failures: direct connect failed, search timed out, or buffer
 * read threw.
 */
package cn.obtezo.communication.bluetooth;

public class ErrFlag
{
    /**
	 * 未搜索直接连接失败
	 */
    public static final int CONNECT_FAIL_WITHOUT_SEARCH = 1;
    /**
     * 搜索连接时超时都没有找到
     */
    public static final int CONNECT_FAIL_WITH_SEARCH = 2;
    /**
     * 读取缓存时发成异常，可能未连接
     */
    public static final int READ_BUFFER_EXCEPTION = 3;
}
