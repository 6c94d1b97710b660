package cn.com.cylalix.slmlib.consts;

/**
 * 全局常量
 */
public class SlmConst {
    // 手环类型 1:A1501 2:A1601，setBleType之前为0
    public static int m_nBleCompanyType = 0;
    // 最后发送的APDU
    public static byte[] m_arrSendData = null;
}
