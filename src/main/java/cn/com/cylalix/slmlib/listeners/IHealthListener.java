package cn.com.cylalix.slmlib.listeners;

/**
 * 健康数据回调接口
 */
public interface IHealthListener {
    /**
     * 需要继续发送的请求
     *
     * @param data 下一条请求
     */
    void onHealthContinueData(byte[] data);

    /**
     * 设备响应
     *
     * @param code 响应类型
     * @param data 响应内容
     */
    void onDeviceRespData(int code, Object data);

    /**
     * 健康数据响应
     *
     * @param code 响应类型
     * @param data 响应内容
     */
    void onHealthRespData(int code, Object data);

    /**
     * 手环寻找手机
     */
    void onFindMobile();
}
