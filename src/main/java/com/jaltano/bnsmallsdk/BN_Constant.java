package com.jaltano.bnsmallsdk;

/**
 * 存储KEY的类，方面在不同类中传递时使用
 */
public interface BN_Constant {

    /**
     * Interface fields are implicitly public static final. These String and int constants are
     * inlined into callers at compile time, so changing a value means recompiling every class that
     * uses it.
     */
    String PAY_BN_OID = "pay_bn_oid";
    String PAY_CP_OID = "pay_cp_oid";
    String PAY_PID = "pay_pid";

    /**
     * Lookups go by these values, not by the constant names. FLOAT and AD_FC_FLOAT are both
     * "float", so they address the same entry in one map or JSON object.
     */
    String UID = "uid";
    /** 游戏在本小游平台的uid */
    String GAME_UID = "game_uid";
    /** 唯一ID */
    String RID = "rid";
    /** 游戏rl */
    String RL = "rl";
    /** 游戏rn */
    String RN = "rn";
    /** 版本审核 */
    String GAME_VERSION = "gameVersion";
    /** 实名认证时长 */
    String LIMITTIME = "limitTime";
    /** 实名认证未认证弹窗时间 */
    String SHOWTIME = "showTime";
    /** 实名认证弹窗间隔 */
    String INTERVAL = "interval";
    /** 版本号 */
    String VERSION = "version";
    /** 沉迷水平 */
    String STRENGTH = "strength";
    /** 沉迷类型 */
    String CODE = "code";
    /** 游戏防沉迷提示 */
    String MESSAGE = "msg";
    /** 沉迷时间描述 */
    String TIME = "time";
    /** 是否可以关闭 */
    String CLOSABLE = "closable";
    /** 回调的事件类型 */
    String EVENT = "event";
    /** 额外的回传参数，剩余在线时长 */
    String EXTRA = "extra";
    /** 浮窗功能 */
    String FLOAT = "float";
    /** 浮窗购买功能 */
    String AD_FC_FLOAT = "float";
    /** 返回的数据 */
    String DATE = "data";
    /** 金额 */
    String MONEY = "money";
    /** 类型 */
    String TYPE = "type";

    /** 支付回调参数 */
    interface PAY {
        /** 商品名称 */
        String PRODUCT_NAME = "product_name";
        /** 金额 */
        String AMOUNT = "amount";
    }

    /**
     * A class nested in an interface is implicitly public and static. Its fields are made final
     * explicitly, like the interface constants.
     */
    class PRODUCT {
        /** CP透传参数 */
        public static final String CP_PRODUCT_ID = "cp_pid";
        /** Google操作参数 */
        public static final String GOOGLE_PRODUCT_ID = "ga_pid";
        /** 谷歌价格 */
        public static final String PRICE = "price";
    }

    /** 成功 */
    int CODE_SUCCESS = 1;
    /** 失败 */
    int CODE_ERROR = 0;

    /** 初始化成功 */
    int INIT_SUCCESS = 1;
    /** 初始化失败 */
    int INIT_ERROR = 0;

    /** 获取游戏数据成功 */
    int GET_GAME_SUCCESS = 1;
    /** 获取游戏数据异常失败 */
    int GET_GAME_ERROR = 0;

    /** 游戏存档成功 */
    int SAVE_GAME_SUCCESS = 1;
    /** 游戏存档异常失败 */
    int SAVE_GAME_ERROR = 0;

    /** 支付成功 */
    int PAY_SUCCESS = 2;
    /** 支付失败 */
    int PAY_ERROR = 1;
    /** 支付过程错误 */
    int PAY_FINISH = 10;
    /** 支付取消 */
    int PAY_CANCEL = 4;
    /** 购买异常 */
    int BUY_ERROR = 0;
    /** 购买成功 */
    int BUY_SUCCESS = 1;
    /** 取消购买 */
    int BUY_CANCEL = 2;
    /** 支付未知 */
    int PAY_UNKNOW = 8;

    /** 退出失败*/
    int SHOP_ERROR = 2;
    /** 退出游戏*/
    int SHOP_COLOSE = 1;
    /** 进入登录*/
    int SHOP_LOGIN = 0;

    /** 不处理累积在线 */
    String OFFLINE_TIME = "offline_time";

    /** 退出游戏事件*/
    int EXIT_SUCCESS = 1;

    /** 订单为空*/
    int ORDER_EMPTY = 2;
    /** 订单可用*/
    int ORDER_SUCCESS = 1;

    /** 获取订阅信息成功*/
    int QUERY_SUB_SUCCESS = 1;
    /** 获取订阅信息失败*/
    int QUERY_SUB_ERROR = 0;

    /** 订阅商品id*/
    String SUB_INFO = "sub_info";

    /** 调整默认广告*/
    String AD_FUNCTION = "ad_function";
    /** 广告位id*/
    String ADPOS_ID = "adpos_id";
    /** 广告id*/
    String AD_ID = "ad_id";
    /** 广告类型*/
    String AD_TYPE = "ad_type";
    /** 是否为平板*/
    String ISPAD = "is_pad";
    /** 广告地址*/
    String URL = "url";
    /** 游戏appid*/
    String APPID = "app_id";

    /** 智能回传 信息流*/
    String INFOFLOW = "info_flow";

    /** 广告状态*/
    String STATE = "state";

    /**
     * Values repeat in this group: AD_ENCOURAGE and IS_FINISH are both 4, and IS_ERROR and AD_LOAD
     * are both 5. A switch over these codes can use only one constant of each pair as a case
     * label.
     */
    int AD_ERROR = 0;
    int AD_SHOW = 1;
    int AD_CLOSE = 2;
    int AD_CLICK = 3;
    int AD_ENCOURAGE = 4;
    int IS_FINISH = 4;
    int IS_ERROR = 5;
    int AD_LOAD = 5;
    int AD_ENCOURAGE_ERROR = 6;
    int AD_SKIP = 7;

    /** 广告宽度*/
    String WIDTH = "width";
    /** 广告高度*/
    String HEIGHT = "height";
    /** 广告位置*/
    String LOCATION = "location";
    /** 广告x坐标*/
    String OFFSET_X = "offsetX";
    /** 广告y坐标*/
    String OFFSET_Y = "offsetY";

    /** 下载文件类型*/
    String DL_TYPE = "dl_type";
    /** 下载文件总大小*/
    String DL_MAX_SIZE = "max_size";
    /** 下载文件进度*/
    String DL_PROGRESS = "progress";

    /** 下载出错*/
    int DL_ERROR = 0;
    /** 开始下载*/
    int DL_START = 1;
    /** 正在下载*/
    int DL_ING = 2;
    /** 下载完成*/
    int DL_FINISH = 3;
}
