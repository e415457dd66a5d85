/*
 * Pushes remote configuration values into the localStorage of the game-center H5 page. initCloud
 * builds an off-screen WebView with the same settings as MainActivity's and loads the configured
 * https page. It runs loadCloud when the page finishes, reaches 100% progress, or a 3.5 s timer
 * expires, guarded by the static isCloudLoaded flag. loadCloud reads each key from CloudManager
 * and substitutes a default where a numeric value is invalid. It escapes the values and writes
 * them with setItem calls keyed by the config names.
 */
package com.jalnenor;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import core.cloud.CloudManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SylatecCloud {

    /**
     * Each constant is both the CloudManager config name and the localStorage key that loadCloud
     * writes, so changing one changes what the page reads.
     */
    public static final String SYLATEC_GAMECENTER_INVITE_AWARD_NUM = "XH6C80d";//邀请有礼 奖励值 配置名称
    public static final String SYLATEC_GAMECENTER_INVITE_AWARD_ICON = "vMJMaA";//邀请有礼 奖励图片 配置名称
    public static final String SYLATEC_GAMECENTER_INVITE_INITIAL_TITLE_ICON = "QPcpcoG";//邀请有礼 奖励初始标题图片 配置名称
    public static final String SYLATEC_GAMECENTER_INVITE_REWARD_TITLE_ICON = "wFnfTz";//邀请有礼 奖励标题图片 配置名称
    public final static String SYLATEC_GAMECENTER_ENTRY_INVITE_GUIDE_ICON = "nPBH917";//邀请有礼 引导图片 配置名称
    public final static String SYLATEC_GAMECENTER_ENTRY_INVITE_GUIDE_TIME = "rPjyUz5";//邀请有礼 引导时间 配置名称
    public final static String SYLATEC_GAMECENTER_ENTRY_INVITE_GUIDE_FREQUENCY = "uHstZrU";//邀请有礼 引导频率 配置名称
    public final static String SYLATEC_GAMECENTER_ENTRY_INVITE_APPLINKS = "e265qB";//邀请入口 applinks 配置名称
    public final static String SYLATEC_GAMECENTER_ENTRY_INVITE_REPORT = "oZQUpi";//邀请入口 report 配置名称
    public final static String SYLATEC_GAMECENTER_VIDEO_ADID = "7BK1Ud";//视频弹出广告id(splash封面/video广告) 配置名字
    public final static String SYLATEC_GAMECENTER_VIDEO_LIST_TYPE = "RaxbVgF";//列表样式 配置名称
    public final static String SYLATEC_GAMECENTER_GAMEOVER_ADID = "waYg8KD";//游戏结束广告List广告id 配置名称
    public final static String SYLATEC_GAMECENTER_BOX_SHOW_TIME = "dPkleB6";//宝箱开启时显示广告的次数 配置名称
    public final static String SYLATEC_GAMECENTER_GAME_FACEBOOK = "8aVnJFy";//广发公众号跳转路径 配置名称
    public final static String SYLATEC_GAMECENTER_ENTRY_LOGOBUTTON_ENABLE = "gV6FKc";//商城logo按钮开关 配置名称
    public final static String SYLATEC_GAMECENTER_GAMEOVER_RECOMMEND = "qatEyV1";//游戏推广 配置名称
    public final static String SYLATEC_GAMECENTER_ENTRY_BOX_AWARD = "y9Ew52";//签到奖励图片上面的文案 配置名称
    public final static String SYLATEC_GAMECENTER_HOME_MISSION_AWARD = "7PXswh7";//首页头部金币数上方的文案 配置名字
    public static final String SYLATEC_GAMECENTER_INVITE_RECOMMENT_BANNER = "cuP74t";// 游戏推广头部banner资源
    public static final String SYLATEC_GAMECENTER_AD_INTERFACE_CFG = "bP2SxYU"; // connected广告 预下载阈值 拼接接口地址
    public static final String SYLATEC_GAMECENTER_VIDEO_INTERFACE_CFG = "KGkFxbq"; // 视频广告 预下载阈值 拼接接口地址
    public static final String SYLATEC_GAMECENTER_BOX_INTERVAL = "AGcTku"; // 宝箱开启间隔
    public static final String SYLATEC_GAMECENTER_BOX_TIMES = "GHVeFEC"; // 宝箱开启次数

    /**
     * Read by initCloud and MainActivity to choose the page URL. It is not written to
     * localStorage.
     */
    public static final String SYLATEC_GAMECENTER_H5_LINKS = "raiibms";//H5 链接

    private static final String TAG = "SylatecCloud";

    /**
     * Static, so it is shared by every initCloud call. It is reset to false at each start and set
     * true by the first page-finished or 100% progress callback.
     */
    private static boolean isCloudLoaded = false;

    public static void initCloud(final Context context) {

        final WebView mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCacheMaxSize( 8 * 1024 * 1024 );
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        String cacheDirPath = context.getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        mWebView.getSettings().setDatabaseEnabled(true);
        // A configured link is used only if it is non-empty and starts with "https://". Anything
        // else, a cleartext link too, falls back to the built-in page.
        String webUrl = CloudManager.getConfig(SYLATEC_GAMECENTER_H5_LINKS,"https://games.gamehost.example/index.html");
        if(!TextUtils.isEmpty(webUrl) &&  webUrl.startsWith("https://")){
            mWebView.loadUrl(webUrl);
        }else{
            mWebView.loadUrl("https://games.gamehost.example/index.html");
        }
        isCloudLoaded = false;
//        如果3.5秒之后，还没有 finished 或者进度100 ，则强制加载
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This path leaves isCloudLoaded false, so a page-finished or 100% event arriving
                // after 3.5 s calls loadCloud again and rewrites the same keys.
                if( !isCloudLoaded ){
                    loadCloud(mWebView);
                }
            }
        },3500);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view,String
                    url) {
                super.onPageFinished(view, url);
                Log.e(TAG, "onPageFinished: " );
                // The flag is set after loadCloud. On old API levels loadCloud reloads the page,
                // and the flag stops that reload's finish from pushing again.
                if( !isCloudLoaded ){
                    loadCloud(view);
                }
                isCloudLoaded = true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // This callback and onPageFinished can both fire for one load, and the shared flag
                // limits the push to one.
                if( newProgress == 100 ){
                    Log.e(TAG, "onProgressChanged: 100" );
                    if( !isCloudLoaded ){
                        loadCloud(view);
                    }
                    isCloudLoaded = true;
                }
            }
        });
    }
    /**
     * Collects every value in valueMap first, then emits one script, so the page gets all keys in
     * a single evaluation. Keys without a numeric check pass through as received. Icon and link
     * keys use the literal text NULL as their getConfig default.
     */
    private static void loadCloud(WebView view){
        Map<String,String> valueMap = new HashMap<>();

        //邀请有礼 奖励值
        String inviteAwardNum = CloudManager.getConfig(SYLATEC_GAMECENTER_INVITE_AWARD_NUM,"500");
        // isNumeric rejects empty, signed and decimal text. So -1 or 2.5 become 500, while 750 is
        // kept.
        if(isNumeric( inviteAwardNum ) ){
            valueMap.put(SYLATEC_GAMECENTER_INVITE_AWARD_NUM, inviteAwardNum);
        }else{
            valueMap.put(SYLATEC_GAMECENTER_INVITE_AWARD_NUM, "500");
        }

//            邀请有礼 奖励图片
        String inviteAwardIcon = CloudManager.getConfig(SYLATEC_GAMECENTER_INVITE_AWARD_ICON,"NULL");
        valueMap.put(SYLATEC_GAMECENTER_INVITE_AWARD_ICON, inviteAwardIcon);
//            邀请有礼 奖励初始标题图片
        String inviteInitialTitleIcon = CloudManager.getConfig(SYLATEC_GAMECENTER_INVITE_INITIAL_TITLE_ICON,"NULL");
        valueMap.put(SYLATEC_GAMECENTER_INVITE_INITIAL_TITLE_ICON, inviteInitialTitleIcon);
//            邀请有礼 奖励标题图片
        String inviteRewardTitleIcon = CloudManager.getConfig(SYLATEC_GAMECENTER_INVITE_REWARD_TITLE_ICON,"NULL");
        valueMap.put(SYLATEC_GAMECENTER_INVITE_REWARD_TITLE_ICON, inviteRewardTitleIcon);
        //邀请有礼 引导图标
        String inviteGuideIcon = CloudManager.getConfig(SYLATEC_GAMECENTER_ENTRY_INVITE_GUIDE_ICON,"NULL");
        valueMap.put(SYLATEC_GAMECENTER_ENTRY_INVITE_GUIDE_ICON, inviteGuideIcon);
        //邀请有礼引导时间
        String inviteGuideTime = CloudManager.getConfig(SYLATEC_GAMECENTER_ENTRY_INVITE_GUIDE_TIME,"5");
        if(isNumeric( inviteGuideTime ) ){
            valueMap.put(SYLATEC_GAMECENTER_ENTRY_INVITE_GUIDE_TIME, inviteGuideTime);
        }else{
            valueMap.put(SYLATEC_GAMECENTER_ENTRY_INVITE_GUIDE_TIME, "5");
        }
        //邀请有礼引导频率
        String inviteGuideFrequency = CloudManager.getConfig(SYLATEC_GAMECENTER_ENTRY_INVITE_GUIDE_FREQUENCY,"0");
        valueMap.put(SYLATEC_GAMECENTER_ENTRY_INVITE_GUIDE_FREQUENCY, inviteGuideFrequency);
        // 邀请入口 applinks 配置
        String entryInviteApplinks = CloudManager.getConfig(SYLATEC_GAMECENTER_ENTRY_INVITE_APPLINKS,"NULL");
        valueMap.put(SYLATEC_GAMECENTER_ENTRY_INVITE_APPLINKS, entryInviteApplinks);
        // 邀请入口 report 配置
        String entryInviteReport = CloudManager.getConfig(SYLATEC_GAMECENTER_ENTRY_INVITE_REPORT,"NULL");
        valueMap.put(SYLATEC_GAMECENTER_ENTRY_INVITE_REPORT, entryInviteReport);
        // 视频弹出广告id
        String videoAdId = CloudManager.getConfig(SYLATEC_GAMECENTER_VIDEO_ADID,"75011256");
        valueMap.put(SYLATEC_GAMECENTER_VIDEO_ADID, videoAdId);
        // 列表样式
        String videoListType = CloudManager.getConfig(SYLATEC_GAMECENTER_VIDEO_LIST_TYPE,"1");
        valueMap.put(SYLATEC_GAMECENTER_VIDEO_LIST_TYPE, videoListType);

        // 游戏结束广告List广告id
        String endAdId = CloudManager.getConfig(SYLATEC_GAMECENTER_GAMEOVER_ADID,"75011255");
        valueMap.put(SYLATEC_GAMECENTER_GAMEOVER_ADID, endAdId);
        //游戏推广
        String recommendGame = CloudManager.getConfig(SYLATEC_GAMECENTER_GAMEOVER_RECOMMEND, "0");
        valueMap.put(SYLATEC_GAMECENTER_GAMEOVER_RECOMMEND, recommendGame);
        // 宝箱开启时显示广告
        String boxShowAdId = CloudManager.getConfig(SYLATEC_GAMECENTER_BOX_SHOW_TIME,"1");
        // Same rule as above: any value that is not all digits becomes 1.
        if(isNumeric( boxShowAdId ) ){
            valueMap.put(SYLATEC_GAMECENTER_BOX_SHOW_TIME, boxShowAdId);
        }else{
            valueMap.put(SYLATEC_GAMECENTER_BOX_SHOW_TIME, "1");
        }
        // 广发公众号跳转路径
        String facebookPath = CloudManager.getConfig(SYLATEC_GAMECENTER_GAME_FACEBOOK, "NULL");
        valueMap.put(SYLATEC_GAMECENTER_GAME_FACEBOOK, facebookPath);
        // 游戏推广头部banner资源
        String recommendBanner = CloudManager.getConfig(SYLATEC_GAMECENTER_INVITE_RECOMMENT_BANNER,"NULL");
        valueMap.put(SYLATEC_GAMECENTER_INVITE_RECOMMENT_BANNER, recommendBanner);
        //商城logo按钮开关
        String gameShopLogoButton = CloudManager.getConfig(SYLATEC_GAMECENTER_ENTRY_LOGOBUTTON_ENABLE, "1");
        valueMap.put(SYLATEC_GAMECENTER_ENTRY_LOGOBUTTON_ENABLE, gameShopLogoButton);
        // connected广告 预下载阈值 拼接接口地址
        String adServer = CloudManager.getConfig(SYLATEC_GAMECENTER_AD_INTERFACE_CFG, "https://ads.gamehost.example");
        valueMap.put(SYLATEC_GAMECENTER_AD_INTERFACE_CFG, adServer);
        // 视频广告 预下载阈值 拼接接口地址
        String videoServer = CloudManager.getConfig(SYLATEC_GAMECENTER_VIDEO_INTERFACE_CFG, "https://video.gamehost.example");
        valueMap.put(SYLATEC_GAMECENTER_VIDEO_INTERFACE_CFG, videoServer);
        // 宝箱开启间隔
        String boxInterval = CloudManager.getConfig(SYLATEC_GAMECENTER_BOX_INTERVAL, "1800");
        valueMap.put(SYLATEC_GAMECENTER_BOX_INTERVAL, boxInterval);

        // 宝箱开启次数
        String boxTimes = CloudManager.getConfig(SYLATEC_GAMECENTER_BOX_TIMES, "5");
        if(isNumeric( boxTimes ) ){
            valueMap.put(SYLATEC_GAMECENTER_BOX_TIMES, boxTimes);
        }else{
            valueMap.put(SYLATEC_GAMECENTER_BOX_TIMES, "5");
        }
        //签到宝箱上面的提示
        String entryBoxAward = CloudManager.getConfig(SYLATEC_GAMECENTER_ENTRY_BOX_AWARD, "500");
        if(isNumeric( entryBoxAward ) ){
            valueMap.put(SYLATEC_GAMECENTER_ENTRY_BOX_AWARD, entryBoxAward);
        }else{
            valueMap.put(SYLATEC_GAMECENTER_ENTRY_BOX_AWARD, "500");
        }
        //首页 奖励值上面的提示
        String homeMissionAward = CloudManager.getConfig(SYLATEC_GAMECENTER_HOME_MISSION_AWARD, "1000");
        if(isNumeric( homeMissionAward ) ){
            valueMap.put(SYLATEC_GAMECENTER_HOME_MISSION_AWARD, homeMissionAward);
        }else{
            valueMap.put(SYLATEC_GAMECENTER_HOME_MISSION_AWARD, "1000");
        }
        // On API 19 and above the whole map becomes one script run by evaluateJavascript. For
        // example, a single entry key with value 5 gives window.localStorage.setItem('key','5');
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StringBuilder localStorageBuilder = new StringBuilder();
            Set<String> keys = valueMap.keySet();
            // HashMap iteration order is unspecified. That does not matter here, because every key
            // is distinct and each setItem stands alone.
            for( String key: keys ){
                localStorageBuilder.append("window.localStorage.setItem('");
                // Keys are appended unescaped. They are the class constants.
                localStorageBuilder.append(key);
                localStorageBuilder.append("','");
                // If getConfig returned null, escapeJs would return null and the builder would
                // append the text null.
                localStorageBuilder.append(escapeJs(valueMap.get(key)));
                localStorageBuilder.append("');");
            }


            view.evaluateJavascript( localStorageBuilder.toString(),null);
            Log.e(TAG, "onPageFinished: evaluateJavascript"  );
        }else {
            // Below API 19 the same calls are wrapped in one javascript: URL that runs an
            // immediately invoked function, and the page is then reloaded.
            StringBuilder localStorageBuilder = new StringBuilder();
            localStorageBuilder.append("javascript:(function(){ var localStorage = window.localStorage; ");
            Set<String> keys = valueMap.keySet();
            for( String key: keys ){
                localStorageBuilder.append("localStorage.setItem('");
                localStorageBuilder.append(key);
                localStorageBuilder.append("','");
                localStorageBuilder.append(escapeJs(valueMap.get(key)));
                localStorageBuilder.append("');");
            }
            localStorageBuilder.append(" })()");
            view.loadUrl(localStorageBuilder.toString());
            view.reload();
        }
    }

    // 转义后可安全放入单引号 JavaScript 字符串
    private static String escapeJs(String value){
        if(value == null){
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes are not doubled again.
        // A value ending in a backslash would otherwise escape the closing quote. Line breaks
        // become \n and \r so the quoted literal stays on one line.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * True only for non-empty text whose every char passes Character.isDigit, which also accepts
     * non-ASCII digits. For example, 1800 passes, while empty, +5, 1,000 and 0x10 fail. There is
     * no length limit.
     */
    private static boolean isNumeric(String str){
        if(TextUtils.isEmpty(str)){
            return false;
        }
        for (int i = 0; i < str.length(); i++){
            if (!Character.isDigit(str.charAt(i))){
                return false;
            }
        }
        return true;
    }
}
