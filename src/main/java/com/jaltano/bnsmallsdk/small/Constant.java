/*
 * Declares the SDK's shared constants: storage folder names, JSON and request field keys, config
 * file paths, server endpoint URLs, result and request codes, ad channel ids and vibration levels.
 * Fields in an interface are implicitly public static final, and every value here is a
 * compile-time constant. Java copies such constants into each class that uses them, so changing a
 * value means recompiling those classes too. The nested Channel interface groups the channel init
 * result codes.
 */
package com.jaltano.bnsmallsdk.small;

/**
 * filename 操作常量类
 *
 */

public interface Constant {

    String SKDV="sdkv";//sdk当前版本

    String FILENAME_TOUTIAOAD="toutiaoAd";//json 存储文件夹
    String FILENAME_JALTANO = "jaltano";//父文件夹
    String FILENAME_UPDATE = "update";//更新依赖文件夹
    /**
     * These paths repeat the literal "jaltano" rather than building on FILENAME_JALTANO, so
     * renaming the parent folder does not carry over to them.
     */
    String FILENAME_SYNCACHE ="jaltano/syncache";//异步请求返回值文件夹
    String FILENAME_USER = "jaltano/user";//用户信息文件夹
    String FILENAME_USERINFO = "userinfo";
    String FILENAME_LOGIN = "login";
    String FILENAME_LOG = "log";
    /**
     * Unlike the other folder names, this one starts with a slash, so it reads as a path suffix
     * rather than a standalone segment.
     */
    String FILENAME_AD = "/Ad";

    String FILENAME_AD_BNFLOAT = "jaltano/Ad/bnfloat";
    String FILENAME_DAILY = "jaltano/daily";

    String FILENAME_AD_REWARD = "jaltano/Ad/reward";


    /**
     * Holds the same string as FILENAME_USERINFO, just as LOGIN matches FILENAME_LOGIN. Equal
     * strings match each other as map keys, but changing one constant does not change the other.
     */
    String USERINFO = "userinfo";

    String LIMITTIME="limitTime";
    String SHOWTIME="showTime";

    String NAME = "name";
    String HTTP="http";
    String HTTPS="https";
    String TEL = "tel";
    String ID_CARD = "id_card";
    String ID = "id";

    String PRODUCT_NAME = "commodity";
    String CP_ORDER_ID = "cp_trade_sn";
    String PRODUCT_ID = "commodity_id";

    String APP_ID = "app_id";
    String AppID="AppID";
    String AppName="AppName";
    String CODE = "code";
    String ERR = "err";
    String MSG = "msg";
    String STATE = "state";
    String DATE = "data";
    String REQ="req";

    String TYPE = "type";
    String TIME = "time";
    String EXTRA = "extra";

    String PACKGENAME ="packgeName";
    String RID = "rid";
    String AND_ID ="and_id";
    String CHANNEL = "channel";
    String GV = "gv";
    String ICON = "icon";
    /**
     * The CP_ and CODE_ pairs both use 0 for error and 1 for success, so either pair tests the
     * same int.
     */
    int CP_ERROR = 0;
    int CP_SUCCESS = 1;
    int CODE_ERROR = 0;
    int CODE_SUCCESS = 1;

    /**
     * These are relative paths. The permission config sits under a different root folder than the
     * two bnsdk configs.
     */
    String PATH_bn_config="bnsdk/config/bn_config.json";
    String PATH_app_log_config="bnsdk/config/app_log_config.json";

    String PATH_permission_config="yhsdk/config/permission_config.json";

    String URL_HTTP_BASE = "https://qd.lightgame.example";

    String URL_HTTP_DAILY_BASE = "https://tjqd.lightgame.example";

    String URL_INIT = URL_HTTP_BASE + "/light-game-api/initial";//初始化域名
    String URL_ORDER = URL_HTTP_BASE + "/light-game-api/unified-order";//请求下单
    String URL_PRODUCT_LIST=URL_HTTP_BASE+"/light-game-api/get-currency";//获取商品列表
    String URL_SEND_PRODUCT=URL_HTTP_BASE+"/light-game-api/notify-order";//通知1
    String URL_AD = URL_HTTP_BASE + "/light-game-api/ads/obtain";//新广告
    String URL_AD_V2=URL_HTTP_BASE+"/light-game-api/ads/obtain-v2";
    String URL_REAL_NAME = URL_HTTP_BASE + "/light-game-api/user/real-name-verification";//实名认真
    String URL_QUERY_ORDER = URL_HTTP_BASE + "/light-game-api/push-olog";//查询订单
    /**
     * Both date-persistence constants hold the same address, so the URL alone does not tell a
     * query from a save.
     */
    String URL_GET_SERIALIZE = URL_HTTP_BASE + "/light-game-api/date-persistence";//服务器同步存储（查询）
    String URL_SAVE_SERIALIZE = URL_HTTP_BASE + "/light-game-api/date-persistence";//服务器同步存储（存储）
    String URL_GET_SERVICETIME = URL_HTTP_BASE + "/light-game-api/service-time";//服务器授时
    String URL_USER_RECORD = URL_HTTP_BASE + "/light-game-api/renew/user-record";//上传客户端用户信息
    String URL_SHARE = URL_HTTP_BASE + "/light-game-api/share/info";//获取分享信息
    String URL_HTTP_GOLD = URL_HTTP_BASE + "/light-game-api/act-user/gold";
    String ADPOS_ID = "adpos_id";
    String SERVER_ID = "server";
    String LIFEID = "lifeid";
    String LOGIN = "login";
    String RL = "rl";
    String RN = "rn";
    String BN_ORIENTATION = "orientation";
    String BN_SWITCH_CSJ_SDK = "BN_SWITCH_CSJ_SDK";
    String COVER = "cover";

    String AD_ID = "ad_id";
    String REWARD_AD_DATA="reward_ad_data";
    String AD_DATA = "ad_data";
    String CLICK = "click";
    String LOAD = "load";
    String VIEW = "view";
    String DUR = "dur";
    String AD_TYPE = "ad_type";
    String ADUNION_ID = "adunion_id";
    String ADUNION_ADID = "adunion_adid";
    String DN = "dn";
    String PLAY_TIMES = "play_times";
    String PAY_TYPE = "pay_type";
    /**
     * Upload ad types are plain ints: 2 for splash and 1 for interstitial.
     */
    int UPLOAD_AD_TYPE_SPLASH=2;//开屏
    int UPLOAD_AD_TYPE_MOVE=1;//插屏
    String UPLOAD_EVENT="event";//点击,加载,展示
    /**
     * UPLOAD_TYPE, UPLOAD_EXTRA and UPLOAD_DUR hold the same strings as TYPE, EXTRA and DUR.
     */
    String UPLOAD_TYPE="type";
    String UPLOAD_EXTRA="extra";
    String UPLOAD_DUR="dur";
    String UPLOAD_AD="ad";
    String UPLOAD_ADUNION="adunion";
    String UPLOAD_ADUNIONAD="adunionad";
    String UPLOAD_SHARESUCC="sharesucc";
    String UPLOAD_SHAREREQ="sharereq";
    String UPLOAD_REQ_TIME="req_time";
    String UPLOAD_REPORT_TIME="report_time";


    String BN_BUNDLE = "bn_bundle";//传值BUNDLE
    String BN_FILE_KEY_ISSIGNUP="isSignUp";
    String BN_KEY_VERIFY = "verify";
    String BN_KEY_NAMD = "namd";
    String BN_KEY_AMOUNT = "amount";
    String AMOUNT = "money";
    String OS = "os";
    String OSV = "osv";
    String IMEI = "imei";
    String ST = "st";
    String UID = "uid";


    String GOLD="gold";




    /**
     * These result codes overlap. CP_CHILD, SHOP_ERROR and VN_CLOSE are all 2, and SHOP_LOGIN and
     * VN_ERROR are both 0, so a received int only has meaning alongside the callback it came from.
     */
    int CP_CHILD=2;//交给厂商sdk判断
    int SHOP_COLOSE=1;//关闭
    int SHOP_ERROR=2;//支付失败
    int VN_ERROR=0;
    int VN_SUCCESS=1;
    int VN_CLOSE=2;
    int SHOP_LOGIN=0;//未登录

    String COPY_WEB = "copy";//剪切板第三方sdk回调
    String COLOSE_WEB = "pclose";//第三方关闭
    String CHGPWD_WEB = "chgpwd";
    String WEIXIN = "weixin";//微信
    String GO_WEB = "go";//切换账号参数
    String FLY_WEB = "fly";//退出登录
    String INTERCEPT="f23ed13e";


    /**
     * Request codes are written in hex: 0x32 is 50, 0x1A1 is 417, and 0x33 to 0x35 are 51 to 53.
     * All five are distinct, so a result callback can tell which request returned.
     */
    int INSTALL_REQUEST=0x32;//安装返回码
    int INSTALL_CP_REQUEST=0x1A1;//安装返回码
    int INTENT_WX=0x33;//打开微信
    int INTENT_PHOTO=0x34;//照相机
    int INTENT_OUT=0x35;


    String SKIP = "skip";
    String REWARD="reward";
    String VIDEO = "video";

    int BNQD_UPLOAD_ERROR_LOGIC = 11;
    int BNQD_UPLOAD_ERROR_HTTP = 12;


    String IS_TOU_TIAO_SDK = "BN_IS_TOU_TIAO_SDK";
    String IS_GDT_SDK = "BN_IS_GDT_SDK";
    String IS_XIAO_MI_SDK = "BN_IS_XIAO_MI_SDK";


    String MF_APPID="BN_SMALL_APP_ID";

    String MF_JH_CHANNEL = "JUNHAI Channel";


    /**
     * bjdk包名
     **/
    String CHANNEL_CLASS_NAME = "com.jaltano.channel.ChannelSdkManager";


    /**
     * Because the interface is nested, it is implicitly static and is referenced as
     * Constant.Channel. NO_CHANNEL is -2, outside the 0/1 init results, so it cannot be mistaken
     * for either.
     */
    interface Channel {
        int C_INIT_SUCCESS = 1;

        int C_INIT_ERROR = 0;

        int NO_CHANNEL = -2;
    }

    /**
     * The ad channel ids run from 1 to 5 with no repeats.
     */
    int BN_AD_CHANNEL_CSJ = 1;
    int BN_AD_CHANNEL_GDT = 2;
    int BN_AD_CHANNEL_BN = 3;
    int BN_AD_CHANNEL_FACEBOOK = 4;
    int BN_AD_CHANNEL_GOOGLE = 5;
    String BN_SWITCH_FACEBOOK_SDK = "BN_SWITCH_FACEBOOK_SDK";
    String BN_SWITCH_GOOGLE_SDK = "BN_SWITCH_GOOGLE_SDK";
    String BN_SWITCH_GDT_SDK = "BN_SWITCH_GDT_SDK";

    /**
     * The vibration levels are 1, 255 and 127. All three fit in one unsigned byte, and
     * VIBRATE_JUST sits midway between the weak and strong values.
     */
    int VIBRATE_WEAK = 0x01;
    int VIBRATE_STRONG = 0xFF;
    int VIBRATE_JUST = 0x7F;


    //model
    String CONTENT = "content";

    //db order
    String DB_PRODUCT_ID = "product_id";
    /**
     * Holds the same "user_id" string as USER_ID, and DB_TIME repeats TIME's "time".
     */
    String DB_UID = "user_id";
    String DB_ORDER_ID = "order_id";
    String DB_TIME = "time";
    String DB_ORDER_STATE = "order_state";

    String N_ORDER_ID = "orderId";
    String N_PRODUCT_ID = "productId";
    String N_PACKAGE_NAME = "packageName";
    String N_TOKEN = "token";
    String NOTIFY_URL = "notify_url";
    String U_ORDER_INFO = "u_order_info";

    String OAID = "oaid";
    String DEVICE_ID = "device_id";
    String USER_ID = "user_id";
    String SIGN = "sign";
    String ROLE_ID = "role_id";
    String ROLE_NAME = "role_name";
    String ORDER_SN = "order_sn";

    String BN_SMALL_SECRET = "BN_SMALL_SECRET";

    String SA_GR = "sa_gr";

    String LEAVE_TIME = "leave_time";//广告 参数


    String BN_SMALL_BUGLY_ID = "BN_SMALL_BUGLY_ID";


    String BN_SMALL_LOG_LEVEL = "BN_SMALL_LOG_LEVEL";
    String BNSYCVERSION = "bnsycVERSION";//存储版本号
    String BN_SMALL_UID = "small_uid";
    String BN_SMALL_UID_KEYS = "BN_SMALL_UID_KEYS";
    String BN_SMALL_UID_SIGN = "BN_SMALL_UID_SIGN";
     String WFTMINI = "wftmini";//wft 小程序
}
