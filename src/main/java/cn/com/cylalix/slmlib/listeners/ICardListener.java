package cn.com.cylalix.slmlib.listeners;

/**
 * 卡片回调接口
 */
public interface ICardListener {
    /**
     * 卡片上电/下电
     *
     * @param isOn true:上电 false:下电
     */
    void onCardStatusChange(boolean isOn);

    /**
     * se版本
     *
     * @param version 版本（hex）
     */
    void onSeVersion(String version);

    /**
     * 卡片响应数据
     *
     * @param code 1:成功 2:需继续取数据 0:其他
     * @param data 响应数据
     */
    void onCardRespData(int code, byte[] data);

    /**
     * 需要继续发送的数据
     *
     * @param data 下一条命令
     */
    void onCardContinueData(byte[] data);
}
