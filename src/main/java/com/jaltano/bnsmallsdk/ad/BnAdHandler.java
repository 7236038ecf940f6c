/*
 * Queues and serves ad preloads and ad shows for each ad position, with every state change made
 * inside handleMessage on the looper passed to the constructor. Each position id has one
 * AdLoaderInfo holding: requests waiting for the server's source list, loads in flight, pending
 * loads beyond the concurrency limit, shows waiting for an ad, and a time-stamped buffer of loaded
 * ads. A WHAT_PREPARE or WHAT_SHOW message goes into load. load either fetches the source list
 * through MainModel, which comes back as WHAT_ADINFOED, or tries the sorted sources in turn
 * through BnAdV3Helper, which comes back as WHAT_ADLOADED. Results are handed to callers in FIFO
 * order, and a waiting show is served from the buffer on the main looper.
 */
package com.jaltano.bnsmallsdk.ad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.ad.entity.AdObtainV2Entity;
import com.jaltano.bnsmallsdk.ad.entity.BaseAdEntity;
import com.jaltano.bnsmallsdk.ad.entity.BnLoadEntity;
import com.jaltano.bnsmallsdk.ad.entity.BnShowEntity;
import com.jaltano.bnsmallsdk.small.MainModel;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BnAdHandler extends Handler{

    /**
     * Codes 1 and 2 come from callers with a BnAdV3Request; codes 3 and 4 are posted back by this
     * class's own network and loader callbacks.
     */
    public static final int WHAT_PREPARE = 1;
    public static final int WHAT_SHOW = 2;
    public static final int WHAT_ADLOADED = 3;
    public static final int WHAT_ADINFOED =4;

    /**
     * At most two loads run at once per position; the rest wait in pending and start one at a time
     * as each WHAT_ADLOADED arrives.
     */
    public static final int ADLOAD_CONCURRENCY = 2;
    /**
     * A fetched source list is reused for 120000 ms (two minutes); after that, the next load
     * fetches it again.
     */
    public static final int REQUEST_TIMEOUT = 1000 * 60 *2;
    /**
     * A buffered ad older than 300000 ms (five minutes) is dropped by cleanTimeoutCache before any
     * buffer check or show.
     */
    public static final int CACHE_TIMEOUT = 1000 * 60 *5;

    /**
     * Keyed by position id and filled lazily by getInfo; no code here removes an entry.
     */
    private Map<String,AdLoaderInfo> infos = new HashMap<>();//广告位的对象

    public BnAdHandler(Looper looper){
        super(looper);
    }

    private void showLog(String msg){
        SmallLog.show("BnAdHandler",msg);
    }

    /**
     * Any id, even an unseen one, yields state, so messages for new positions start from empty
     * queues.
     */
    private AdLoaderInfo getInfo(String adposid){
        AdLoaderInfo info = infos.get(adposid);
        if (info == null){
            info = new AdLoaderInfo(adposid);
            infos.put(adposid,info);
        }
        return info;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what){
            case WHAT_PREPARE: {//预加载单个广告
                if(msg.obj instanceof BnAdV3Request){
                    BnAdV3Request request = (BnAdV3Request) msg.obj;
                    AdLoaderInfo info = getInfo( request.getAdposId());
                    load(info,request);
                }
            }
            break;
            case WHAT_SHOW:{//展示单个广告
                if(msg.obj instanceof BnAdV3Request){
                    BnAdV3Request request = (BnAdV3Request) msg.obj;
                    AdLoaderInfo info = getInfo( request.getAdposId());
                    // Expired entries are removed first, so the emptiness check below never serves
                    // an ad past CACHE_TIMEOUT.
                    cleanTimeoutCache(info);
                    if(info.buffer.isEmpty()){
                        //如果没有缓存,强制加载广告
                        info.shows.add(request);//加入展示队列中
                        // A new load starts only when waiting shows outnumber all loads already
                        // queued or running. Example: one preload in flight, then a show arrives:
                        // shows=1, loads=1, so 1 > 1 is false and the show waits for that
                        // preload's result. With nothing in flight, 1 > 0 and the show request
                        // itself is passed to load.
                        if(info.shows.size() > (info.loads.size() + info.pending.size() + info.requests.size())){//正在加载的数量<待展示的数量
                            //无需等待，立即加载广告
                            load(info,request);
                            return;
                        }

                    }else{
                        //如果有缓存,先缓存中取出展示
                        showAdFromCache(info,request);
                    }
                }
            }
            break;
            case WHAT_ADLOADED:{//广告加载完成
                if (msg.obj instanceof AdLoadResult){
                    AdLoadResult entity = (AdLoadResult)msg.obj;
                    AdLoaderInfo info = getInfo( entity.adposId);
                    // loadAd sends code 0 only after every source failed; a success carries
                    // BN_Constant.AD_LOAD.
                    if(entity.code == 0){//所有广告加载都失败
                        loadAdError(info,entity);
                    }else{
                        loadAdSuccess(info,entity);
                    }
                    // A finished load frees one concurrency slot, so exactly one pending request
                    // is started per result.
                    if(!info.pending.isEmpty()){//有等待加载的广告,开始加载
                        BnAdV3Request request = info.pending.get(0);
                        info.pending.remove(0);
                        load(info,request);
                    }
                }
            }
            break;
            case WHAT_ADINFOED:{//广告位信息拉取到了
                if(msg.obj instanceof AdHttpEntity){
                    AdHttpEntity entity = (AdHttpEntity)msg.obj;
                    AdLoaderInfo info = getInfo(entity.adposId);
                    // A position the server does not know comes back with no sources: a failure too.
                    if(entity.code == 1 && entity.adinfo != null && !entity.adinfo.isEmpty()){//广告位信息拉取成功
                        requestAdSuccess(info,entity);
                    }else {//广告位信息拉取失败
                        requestAdError(info,entity);
                    }
                }
            }
            break;
        }
    }

    /**
     * A request is refused once the buffer holds 10 unexpired ads; this reports 20041 and calls
     * the load callback with code 0. Without a fresh source list, the request is parked in
     * requests. Otherwise it runs if a concurrency slot is free and goes to pending if not.
     */
    private void load(AdLoaderInfo info,BnAdV3Request request){
        cleanTimeoutCache(info);//清除超时的缓存
        if(info.buffer.size() >= 10 ) {//短时间预加载广告过多
            showLog("the buffer greater than 10");
            StatisticsSdk.getInstance().uploadAdError(20041,"短时间加载广告过多，请稍后重试");
            if(request.getLoadCb()!=null){
                request.getLoadCb().onResult(0,"短时间加载广告过多，请稍后重试",null);//提示用户，短时间广告加载过多
            }
            return;
        }
        long currenttime = System.currentTimeMillis();
        // requestTime starts at 0 and adinfo at null, so the first load for a position always
        // fetches.
        if(info.adinfo == null || currenttime - info.requestTime > REQUEST_TIMEOUT){//广告位信息需要重新申请
            info.requests.add(request);
            showLog("wait to request");
            // Only the first parked request triggers a fetch. If three loads arrive before the
            // reply, requests grows to 3 but the server is called once.
            if(info.requests.size() == 1){//第一次等待请求广告位,开始申请
                requestAd(info.adposId);
            }

        }else{//广告位信息可用，开始加载广告
            if(info.loads.size() >= ADLOAD_CONCURRENCY ){//正在加载的广告数量大于并发数.等待
                info.pending.add(request);
                showLog("add ad to pending");
                return;
            }
            info.loads.add(request);
            loadAd(info.adposId,info.adinfo,request.getParams(),0);
        }
    }

    /**
     * The callback only wraps the reply into a WHAT_ADINFOED message, so queue state is never
     * touched off the handler's looper. A code other than 1 carries null data, which the handler
     * treats as failure.
     */
    private void requestAd(final String adposId){
        MainModel model = new MainModel();
        model.showAd(adposId, new MainModel.ShowAdCallBack() {
            @Override
            public void result(int code, String msg, List<AdObtainV2Entity> data) {
                showLog("request service result " + code);
                if(code == 1){
                    AdHttpEntity entity = new AdHttpEntity(adposId,data,code,msg);
                    sendMessage(obtainMessage(WHAT_ADINFOED,entity));
                }else {
                    AdHttpEntity entity = new AdHttpEntity(adposId,null,code,msg);
                    sendMessage(obtainMessage(WHAT_ADINFOED,entity));
                }
            }
        });
    }

    /**
     * Each failed fetch fails only the oldest parked request, reporting 20042 through its load
     * callback. If waiting shows are not outnumbered, it also fails the oldest waiting show. Any
     * requests still parked trigger another fetch, so they are retried one server call each.
     */
    private void requestAdError(AdLoaderInfo info,AdHttpEntity entity){
        // A show-triggered request is counted both in shows and in the load-side lists. Example:
        // requests=1, loads=0, pending=0, shows=1 gives 1 > 1 false, so the show fails too.
        if((info.requests.size() + info.loads.size() + info.pending.size()) > info.shows.size()){//等待加载的多于待展示的
            showLog("request error, show size < load");
            BnAdV3Request request = info.requests.get(0);
            info.requests.remove(0);
            if(request.getLoadCb()!=null){
                StatisticsSdk.getInstance().uploadAdError(20042,"请求服务器数据失败");
                request.getLoadCb().onResult(0,"请求服务器数据失败",null);//提示用户，请求服务器数据失败
            }
        }else {
            showLog("request error, show size > load");
            BnAdV3Request request = info.requests.get(0);
            info.requests.remove(0);
            if(request.getLoadCb()!=null){
                StatisticsSdk.getInstance().uploadAdError(20042,"请求服务器数据失败");
                request.getLoadCb().onResult(0,"请求服务器数据失败",null);//提示用户，请求服务器数据失败
            }
            BnAdV3Request requestShow = info.shows.get(0);
            info.shows.remove(0);
            if(requestShow.getShowCb()!=null){
                StatisticsSdk.getInstance().uploadAdError(20042,"请求服务器数据失败");
                requestShow.getShowCb().onResult(0,"请求服务器数据失败",null);//提示用户，请求服务器数据失败
            }
        }
        if(!info.requests.isEmpty()){//还有等待的请求,继续申请
            showLog("start next request");
            requestAd(info.adposId);
        }
    }

    /**
     * Stores the sorted list, stamps requestTime and records the top source's type, then replays
     * every parked request through load. Because adinfo is now set and fresh, load never appends
     * to requests during the loop. That lets the whole list be replaced afterward, including
     * requests that load rejected for a full buffer.
     */
    private void requestAdSuccess(AdLoaderInfo info,AdHttpEntity entity){
        //对广告位进行排序
        List<AdObtainV2Entity> data= sortDatas(entity.adinfo);
        info.adinfo = data;
        info.requestTime =System.currentTimeMillis();
        if(!data.isEmpty()){
            info. adtype =data.get(0).getType();
        }
        //重新进行实现
        for(int i = 0; i < info.requests.size();i++){
            load(info,info.requests.get(i));
        }
        info.requests = new ArrayList<>();
        showLog("clean all request");
    }

    /**
     * Tries the sources from index onward on the loader's callback thread, recursing to the next
     * index on each failure. Only the final outcome is posted as WHAT_ADLOADED. It reads only its
     * final arguments, so a later refresh that replaces info.adinfo does not change a chain
     * already running.
     */
    private void loadAd(final String adposId,final List<AdObtainV2Entity> requestData,final Map<String,Object> params,final int index){
        showLog("start load ad");
        AdObtainV2Entity adObtain = requestData.get(index);
        final BnLoadEntity loadEntity = new BnLoadEntity(adposId,adObtain,params);
        // One "req" event is uploaded per source tried, so a load that falls through three sources
        // reports three.
        StatisticsSdk.getInstance().uploadAd(loadEntity.getAdDaily(),"req");
        new BnAdV3Helper().loadAdFromType(loadEntity, new BnAdV3Helper.OnLoadAdListener() {
            @Override
            public void onResult(int code, String msg, BnLoadEntity resultEntity) {
                showLog("load ad result " + code + "  " + msg);
                if(code == BN_Constant.AD_LOAD){//预加载广告成功
                    StatisticsSdk.getInstance().uploadAd(resultEntity.getAdDaily(),"load");
                    AdLoadResult result = new AdLoadResult(code, msg, adposId, resultEntity);
                    sendMessage(obtainMessage(WHAT_ADLOADED, result));
                    return;
                }else{//预加载广告失败，加载下一条广告
                    resultEntity.setErrorExtra(code,msg);
                    StatisticsSdk.getInstance().uploadAd(resultEntity.getAdDaily(),"err");
                    int nextIndex = index + 1;
                    if(nextIndex < requestData.size()){
                        //继续下一个
                        loadAd(adposId,requestData,params,nextIndex);
                    }else {//没有可加载的数据
                        // The last source's entity travels with the failure so loadAdError can
                        // still build a show entity.
                        AdLoadResult result = new AdLoadResult(0, "本次请求的所有广告加载失败", adposId, resultEntity);
                        sendMessage(obtainMessage(WHAT_ADLOADED, result));
                    }
                }
            }
        });
    }


    //广告加载失败
    private void loadAdError(AdLoaderInfo info,AdLoadResult entity){
        // Results are paired with the oldest in-flight load, not with the load that actually
        // produced them. The same count rule as requestAdError decides whether the oldest waiting
        // show also fails.
        if((info.requests.size() + info.loads.size() + info.pending.size()) > info.shows.size()){//等待加载的多于待展示的
            showLog("load error, show size < load");
            BnAdV3Request request = info.loads.get(0);
            info.loads.remove(0);
            if(request.getLoadCb()!=null){
                request.getLoadCb().onResult(entity.code,entity.msg,entity.bnLoadEntity);
            }
        }else{
            //有展示,直接展示失败
            showLog("load error, show size > load");
            BnAdV3Request request = info.loads.get(0);
            info.loads.remove(0);
            if(request.getLoadCb()!=null){
                request.getLoadCb().onResult(entity.code,entity.msg,entity.bnLoadEntity);
            }
            BnAdV3Request requestShow = info.shows.get(0);
            info.shows.remove(0);
            if(requestShow.getShowCb()!=null){
                //构造假数据
                AdObtainV2Entity adObtainV2Entity = entity.bnLoadEntity.getAdObtainV2Entity();
                BnShowEntity showEntity = new BnShowEntity(info.adposId,adObtainV2Entity,requestShow.getParams(),null);
                requestShow.getShowCb().onResult(entity.code,entity.msg,showEntity);
            }
        }
    }

    /**
     * The result goes to the oldest in-flight load, if any, and the ad is buffered. A waiting show
     * then takes the oldest buffered ad, which is the one just added only if the buffer was empty
     * before.
     */
    private void loadAdSuccess(AdLoaderInfo info,AdLoadResult entity){
        if(!info.loads.isEmpty()){
            //回调结果
            BnAdV3Request request = info.loads.get(0);
            info.loads.remove(0);
            showLog("load callback");
            if(request.getLoadCb()!=null){
                request.getLoadCb().onResult(entity.code,entity.msg,entity.bnLoadEntity);
            }
        }
        //加入到缓冲中来
        long currenttime = System.currentTimeMillis();
        // loadedTime is the stamp cleanTimeoutCache measures against CACHE_TIMEOUT.
        CacheEntity cacheEntity = new CacheEntity(entity.bnLoadEntity.adObject,currenttime,entity.bnLoadEntity.getAdObtainV2Entity());
        info.buffer.add(cacheEntity);
        showLog("load result add to buffer");


        if(!info.shows.isEmpty()){//有等待的show
            BnAdV3Request request = info.shows.get(0);
            info.shows.remove(0);
            showLog("has wait show so showing");
            showAdFromCache(info,request);
        }
    }

    /**
     * Callers must ensure the buffer is non-empty: WHAT_SHOW checks it first, and loadAdSuccess
     * has just added an entry.
     */
    private void showAdFromCache(AdLoaderInfo info,BnAdV3Request request){
        CacheEntity entity = info.buffer.pollFirst();
        showAd(entity.adObtainV2Entity,request,entity.object);
    }

    /**
     * The show runs on the main looper. The catch covers only failures while creating the Handler
     * or posting; exceptions inside run happen later, outside it.
     */
    private void showAd(AdObtainV2Entity adObtain, BnAdV3Request bnAdV3Request, Object object) {
        showLog("start showing");
        final BnShowEntity bnShowEntity = new BnShowEntity(bnAdV3Request.getAdposId(),adObtain,bnAdV3Request.getParams(),object);
        try {
            //展示广告
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BnAdShowHelper.getInstance().showAd(bnShowEntity, new BnAdShowHelper.OnShowAdListener() {
                        @Override
                        public void onResult(int code, String msg, BnShowEntity bnShowEntity) {
                            showLog("showing result " + code + "  " + msg);
                            uploadShowAction(code,msg,bnShowEntity);
                            if (bnAdV3Request.getShowCb() != null) {
                                int callBackCode = code;
                                // Every code of 20000 or more reaches the caller as 0, for example
                                // 20033 becomes 0; lower codes such as show, click or close pass
                                // through unchanged.
                                if(code >= 20000){
                                    callBackCode = 0;
                                }
                                bnAdV3Request.getShowCb().onResult(callBackCode, msg, bnShowEntity);
                            }
                        }
                    });
                }
            });

        }catch(Throwable e){
            if (bnAdV3Request.getShowCb() != null) {//未知错误，展示失败
                bnAdV3Request.getShowCb().onResult(0,"广告展示失败，未知错误",bnShowEntity);
            }
            e.printStackTrace();
        }
    }

    /**
     * Maps show-helper codes to statistics event names. Close sends nothing, and a reward failure
     * is tagged 20033 before it is sent as "err". Codes above 20000 not matched by a case are sent
     * as "err" with their own code and message.
     */
    private void uploadShowAction(int code,String msg,BaseAdEntity entity){
        switch (code){
            case BN_Constant.AD_SHOW://展示
                StatisticsSdk.getInstance().uploadAd(entity.getAdDaily(),"view");
                break;
            case BN_Constant.AD_CLOSE://关闭
                break;
            case BN_Constant.AD_CLICK://点击
                StatisticsSdk.getInstance().uploadAd(entity.getAdDaily(),"click");
                break;
            case BN_Constant.AD_ENCOURAGE://奖励
                StatisticsSdk.getInstance().uploadAd(entity.getAdDaily(),"reward");
                break;
            case BN_Constant.AD_LOAD://加载
                StatisticsSdk.getInstance().uploadAd(entity.getAdDaily(),"load");
                break;
            case BN_Constant.AD_ENCOURAGE_ERROR://激励失败
                entity.setErrorExtra(20033,"激励失败");
                StatisticsSdk.getInstance().uploadAd(entity.getAdDaily(),"err");
                break;
            case BN_Constant.AD_SKIP://跳过
                StatisticsSdk.getInstance().uploadAd(entity.getAdDaily(),"skip");
                break;
            default:
                if(code>20000){
                    entity.setErrorExtra(code,msg);
                    StatisticsSdk.getInstance().uploadAd(entity.getAdDaily(),"err");
                }

                break;

        }
    }

    //清理不可用的缓存
    private void cleanTimeoutCache(AdLoaderInfo info){
        // The buffer is in load order, so the loop pops from the front until the first fresh
        // entry. Example: ads loaded 6 and 1 minutes ago; the first is popped and the second stops
        // the loop.
        long curtime = System.currentTimeMillis();
        while (!info.buffer.isEmpty()){
            long time = info.buffer.peekFirst().loadedTime;
            if(curtime - time > CACHE_TIMEOUT ){//缓存广告清除
                showLog("clean top cache");
                info.buffer.pop();
            }else{
                return;
            }
        }
    }

    /**
     * Puts sources with price_attribute 2 first, then 1, then all others, each group in descending
     * sort order; loadAd tries them in this order. On a tie the later source goes in front.
     * Example: sorts 3, 5, 5 in group 2 give [3], then [5,3], then [5b,5a,3].
     */
    private List<AdObtainV2Entity> sortDatas(List<AdObtainV2Entity> data){
        List<AdObtainV2Entity> topLevel = new ArrayList<AdObtainV2Entity>();
        List<AdObtainV2Entity> midLevel = new ArrayList<AdObtainV2Entity>();
        List<AdObtainV2Entity> lowLevel = new ArrayList<AdObtainV2Entity>();
        for (int i = 0;i<data.size();i++){
            AdObtainV2Entity adObtainV2Entity = data.get(i);
            if (adObtainV2Entity.getPrice_attribute()==2){//最高
                if(topLevel.size()==0){
                    topLevel.add(adObtainV2Entity);
                }else {
                    int position = seekPosition(topLevel,adObtainV2Entity.getSort());//寻找插入的位置
                    topLevel.add(position,adObtainV2Entity);
                }
            }else if(adObtainV2Entity.getPrice_attribute()==1){//次高
                if(midLevel.size()==0){
                    midLevel.add(adObtainV2Entity);
                }else {
                    int position = seekPosition(midLevel,adObtainV2Entity.getSort());//寻找插入的位置
                    midLevel.add(position,adObtainV2Entity);
                }
            }else {
                if(lowLevel.size()==0){
                    lowLevel.add(adObtainV2Entity);
                }else {
                    int position = seekPosition(lowLevel,adObtainV2Entity.getSort());//寻找插入的位置
                    lowLevel.add(position,adObtainV2Entity);
                }
            }
        }
        topLevel.addAll(midLevel);
        topLevel.addAll(lowLevel);
        return topLevel;
    }

    /**
     * 寻找插入的位置
     */
    private int seekPosition(List<AdObtainV2Entity> data,int sort){
        // Returns the first index whose sort is less than or equal to the given one, or the size
        // when all are larger, which keeps each list descending.
        for (int i=0;i<data.size();i++){
            if(sort >= data.get(i).getSort()){
                return i;
            }
        }
        return data.size();
    }

    /**
     * Queue state for one position, touched only from handleMessage paths.
     */
    private static class AdLoaderInfo{
        public String adposId;
        public List<AdObtainV2Entity> adinfo;//广告位信息
        public long requestTime;//广告位信息请求时间
        /**
         * A request may sit in shows and in one of requests, loads or pending at once; the count
         * comparisons above depend on that.
         */
        public List<BnAdV3Request> requests = new ArrayList<>();//暂存的request，用于请求结果后重新执行
        public List<BnAdV3Request> loads = new ArrayList<>();//加载中的广告
        public List<BnAdV3Request> pending = new ArrayList<>();//等待加载的广告
        public List<BnAdV3Request> shows = new ArrayList<>();//等待展示的广告
        /**
         * Oldest first; appended by loadAdSuccess and taken from the front by showAdFromCache and
         * cleanTimeoutCache.
         */
        public LinkedList<CacheEntity> buffer = new LinkedList<>();//广告缓冲区，已经加载的广告
        /**
         * Set from the type of the highest-ranked source on each successful fetch.
         */
        public int adtype;
        public AdLoaderInfo(String adposId){
            this.adposId = adposId;
        }
    }

    /**
     * One loaded ad object with its load time and the source it came from.
     */
    private static class CacheEntity{
        public Object object;
        public long loadedTime;
        public AdObtainV2Entity adObtainV2Entity;
        public CacheEntity(Object o,long loadedTime,AdObtainV2Entity adObtainV2Entity)
        {object = o;this.loadedTime = loadedTime;this.adObtainV2Entity = adObtainV2Entity;}
    }

    /**
     * In the paths here, a code of 0 means failure.
     */
    public interface LoadCallBack {
        void onResult(int code, String msg, BnLoadEntity bnLoadEntity);//code是错误码，msg是错误信息
    }

    public interface ShowCallBack {
        void onResult(int code, String msg, BnShowEntity bnAdEntity);//code是错误码，msg是错误信息
    }


    /**
     * code is BN_Constant.AD_LOAD on success, or 0 once every source failed.
     */
    private static class AdLoadResult{
        public int code;
        public String msg;
        public String adposId;
        public BnLoadEntity bnLoadEntity;
        public AdLoadResult(int code,String msg,String adposId,BnLoadEntity bnLoadEntity){
            this.code = code;
            this.msg = msg;
            this.adposId = adposId;
            this.bnLoadEntity = bnLoadEntity;
        }
    }
    //广告请求结果实体
    private static class AdHttpEntity{
        /**
         * code 1 with a non-empty adinfo counts as success in WHAT_ADINFOED; any other combination
         * goes to requestAdError.
         */
        public String adposId;
        public List<AdObtainV2Entity> adinfo;
        public int code;
        public String message;
        public AdHttpEntity(String adposId,List<AdObtainV2Entity> data,int code,String message){
            this.adposId = adposId;
            this.adinfo  = data;
            this.code = code;
            this.message = message;
        }
    }
}
