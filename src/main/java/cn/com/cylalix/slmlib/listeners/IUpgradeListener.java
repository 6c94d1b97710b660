package cn.com.cylalix.slmlib.listeners;

/**
 * 升级回调接口
 */
public interface IUpgradeListener {
    /**
     * 写入控制通道的数据
     *
     * @param data 控制命令
     */
    void onUpgradeContinueControl(byte[] data);

    /**
     * 写入数据通道的数据
     *
     * @param data 升级数据
     */
    void onUpgradeContinueData(byte[] data);

    /**
     * 写入se通道的数据
     *
     * @param data se升级数据包
     */
    void onUpgradeContinueSe(byte[] data);

    /**
     * 升级进度
     *
     * @param state    1:进行中 2:se写入完成 0:完成 -1:失败
     * @param progress 进度或错误码
     */
    void onUpgradeProgress(int state, int progress);
}
