/*
 * Tracks orders after payment on a background looper until the server reports them paid or polling
 * gives up. A WHAT_QUERY message checks the order number and asks the server about that one order.
 * The answer returns as WHAT_FRIST_RESULT, which either reports success or adds the order to
 * orderQueue. While the queue has entries, WHAT_RQUEST_AGAIN fires every LOOP_TIME ms to fetch the
 * order list, and WHAT_RQUEST_RESULT matches that list against the queue, reports paid orders,
 * drops orders polled 90 times and reschedules. Server callbacks come back as messages, so
 * orderQueue is read and changed only inside handleMessage on this handler's thread.
 */
package com.jaltano.bnsmallsdk.buy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.buy.entity.BnPayRequestEntity;
import com.jaltano.bnsmallsdk.buy.entity.BnPayResultEntity;
import com.jaltano.bnsmallsdk.buy.model.BnPayModel;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.ArrayList;
import java.util.List;

public class BnQueryOrderHandler extends Handler {

    /**
     * Delay between polls in milliseconds; with the 90-sweep limit an order is given up after
     * about 900 seconds.
     */
    public static final int LOOP_TIME = 10000; // 轮询时间 10秒

    public static final int WHAT_QUERY = 1; // 支付完成后开始查询
    public static final int WHAT_FRIST_RESULT = 2;
    public static final int WHAT_RQUEST_AGAIN = 3;
    public static final int WHAT_RQUEST_RESULT = 4;

    /**
     * Orders still waiting for a paid result; each entry's loop count rises by one per sweep in
     * queryFailOrder().
     */
    private List<BnPayRequestEntity> orderQueue = new ArrayList<>();

    public BnQueryOrderHandler(Looper looper) {
        super(looper);
    }

    private void showLog(String msg) {
        SmallLog.show("BnQueryOrderHandler", msg);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case WHAT_QUERY:
                // instanceof also rejects a null obj, so a malformed message is dropped with no
                // callback.
                if (msg.obj instanceof BnPayRequestEntity) {
                    query((BnPayRequestEntity) msg.obj);
                }
                break;
            case WHAT_FRIST_RESULT:
                if (msg.obj instanceof QueryResultEntity) {
                    queryOrderFristResult((QueryResultEntity) msg.obj);
                }
                break;
            case WHAT_RQUEST_AGAIN:
                queryFailOrder();
                break;
            case WHAT_RQUEST_RESULT:
                if (msg.obj instanceof QueryResultEntity) {
                    queryOrdersResult((QueryResultEntity) msg.obj);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 查询订单前的准备工作
     * @param bnPayRequestEntity
     */
    private void query(BnPayRequestEntity bnPayRequestEntity) {
        if (bnPayRequestEntity == null) {
            return;
        }
        // Without an order number there is nothing to poll, so the listener gets failure code 8
        // straight away.
        if (bnPayRequestEntity.getBnOrderResultEntity() == null || TextUtils.isEmpty(bnPayRequestEntity.getBnOrderResultEntity().getOrder_sn())) {
            callBackError(bnPayRequestEntity, "获取订单号失败");
            return;
        }
        queryOrder(bnPayRequestEntity);
    }

    private void callBackError(final BnPayRequestEntity bnPayRequestEntity, final String msg) {
        // Posted to the main looper so the failure is reported on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bnPayRequestEntity.getOnPayListener() != null) {
                    bnPayRequestEntity.getOnPayListener().result(8, msg, bnPayRequestEntity.getBnPayResultEntity());
                }
            }
        });
    }

    /**
     * 请求订单
     *
     * @param bnPayRequestEntity
     */
    private void queryOrder(final BnPayRequestEntity bnPayRequestEntity) {
        String bnOrderId = bnPayRequestEntity.getBnOrderResultEntity().getOrder_sn();
        BnPayModel bnPayModel = new BnPayModel();
        // The outcome is wrapped and sent back as a message so it is processed on this handler's
        // thread, next to orderQueue.
        bnPayModel.queryOrder(bnOrderId, new BnPayModel.OnQueryCallBack() {
            @Override
            public void result(int code, String msg, List<BnPayResultEntity> bnPayResultEntities) {
                showLog("query order result " + code);
                QueryResultEntity queryResultEntity = new QueryResultEntity(code, msg, bnPayRequestEntity, bnPayResultEntities);
                sendMessage(obtainMessage(WHAT_FRIST_RESULT, queryResultEntity));
            }
        });
    }

    /***
     * 查询订单结果
     *
     * @param queryResultEntity 订单结果
     */
    private void queryOrderFristResult(QueryResultEntity queryResultEntity) {
        try {
            if (queryResultEntity == null || queryResultEntity.bnPayRequestEntity == null) {
                return;
            }

            // 查询订单成功
            if (queryResultEntity.code == 1
                    && queryResultEntity.results != null
                    && !queryResultEntity.results.isEmpty()) {
                List<BnPayResultEntity> bnPayResultEntities = queryResultEntity.results;
                for (int i = 0;i < bnPayResultEntities.size(); i++) {

                    // 订单匹配，支付成功
                    if (bnPayResultEntities.get(i).getC2() != null && bnPayResultEntities.get(i).getC2().equals(queryResultEntity.bnPayRequestEntity.getBnOrderResultEntity().getOrder_sn())) {
                        queryResultEntity.bnPayRequestEntity.updateOrderData(bnPayResultEntities.get(i));
                        queryResultEntity.bnPayRequestEntity.getOnPayListener().result(2, "支付成功", queryResultEntity.bnPayRequestEntity.getBnPayResultEntity());
                        return;
                    }
                }
            }

            // 若查询订单失败或者订单不匹配，进入订单轮询等待队列
            orderQueue.add(queryResultEntity.bnPayRequestEntity);
            // Only the first queued order starts the poll chain; orders added later join the chain
            // already running.
            if (orderQueue.size() == 1) {
                sendMessageDelayed(obtainMessage(WHAT_RQUEST_AGAIN), LOOP_TIME);
            }

        }catch (Throwable e){
            e.printStackTrace();
            // Any exception while matching or queueing is reported as code 8 rather than leaving
            // the caller with no answer.
            queryResultEntity.bnPayRequestEntity.getOnPayListener().result(8, "查询订单错误", queryResultEntity.bnPayRequestEntity.getBnPayResultEntity());
        }
    }

    /**
     * 轮询失败的订单
     */
    private void queryFailOrder() {
        if (orderQueue == null || orderQueue.isEmpty()) {
            showLog("the fail order is null");
            return;
        }

        // 是否需要去请求服务器
        boolean isNeedRquest = false;
        try {
            for (int i = 0; i < orderQueue.size(); i++) {
                BnPayRequestEntity bnPayRequestEntity = orderQueue.get(i);
                // Every queued order's count rises each sweep, even when no request is sent this
                // time.
                bnPayRequestEntity.addLoopTimes();
                // 前12次每次都请求，之后每6次请求一次
                if (bnPayRequestEntity.getLoopTimes() <= 12) {
                    // Example: counts 1 to 12 each request, after that only 18, 24, 30 and so on;
                    // one order below 13 is enough to make this sweep query for the whole queue.
                    isNeedRquest = true;
                }else if (bnPayRequestEntity.getLoopTimes() % 6 == 0) {
                    isNeedRquest = true;
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        // No order is due, so this sweep only advances the counts and schedules the next one.
        if (!isNeedRquest) {
            sendMessageDelayed(obtainMessage(WHAT_RQUEST_AGAIN), LOOP_TIME);
            return;
        }

        // 重新请求订单
        BnPayModel bnPayModel = new BnPayModel();
        // No order id is passed; queryOrdersResult() matches the returned list against every
        // queued order.
        bnPayModel.queryOrder(new BnPayModel.OnQueryCallBack() {
            @Override
            public void result(int code, String msg, List<BnPayResultEntity> results) {
                showLog("query order result " + code);
                // The request entity is null because this result covers the whole queue, not one
                // order.
                QueryResultEntity queryResultEntity = new QueryResultEntity(code, msg, null, results);
                sendMessage(obtainMessage(WHAT_RQUEST_RESULT, queryResultEntity));
            }
        });

    }

    /***
     * 查询订单结果
     *
     * @param queryResultEntity 订单结果
     */
    private void queryOrdersResult(QueryResultEntity queryResultEntity) {
        if (queryResultEntity == null) {
            return;
        }
        // 查询订单成功
        if (queryResultEntity.code == 1) {
            // 匹配等待队列订单支付是否成功
            if (orderQueue == null || orderQueue.isEmpty()) {
                showLog("the fail orders is null");
                return;
            }
            List<BnPayResultEntity> bnPayResultEntities = queryResultEntity.results;
            if (bnPayResultEntities != null && !bnPayResultEntities.isEmpty()) {
                for (int i = 0;i < bnPayResultEntities.size(); i++) {
                    // 在支付列表中，判断是否某个订单付款了
                    for (int j = 0; j < orderQueue.size(); j++) {
                        // An order with no number keeps orderNum null, which equals() never
                        // matches, so it stays queued until the 90-sweep limit.
                        String orderNum = null;
                        if (orderQueue.get(j) != null && orderQueue.get(j).getBnOrderResultEntity() != null) {
                            orderNum = orderQueue.get(j).getBnOrderResultEntity().getOrder_sn();
                        }
                        if (bnPayResultEntities.get(i) != null && bnPayResultEntities.get(i).getC2() != null && bnPayResultEntities.get(i).getC2().equals(orderNum)) {
                            BnPayRequestEntity requestEntity = orderQueue.get(j);
                            requestEntity.updateOrderData(bnPayResultEntities.get(i));

                            BnPayResultEntity bnPayResultEntity = requestEntity.getBnPayResultEntity();

                            requestEntity.getOnPayListener().result(2, "支付成功", bnPayResultEntity);

                            // Removing and then breaking keeps the inner index valid; each server
                            // entry settles at most one queued order.
                            orderQueue.remove(requestEntity);
                            break;
                        }
                    }
                }
            }
        }

        // 更新轮询列表，若存在轮询订单，继续轮询
        if (orderQueue == null || orderQueue.isEmpty()) {
            return;
        }

        // 轮询次数达到90次的订单停止查询，回调失败并移出队列
        try {
            for (int i = 0; i < orderQueue.size(); i++) {
                BnPayRequestEntity bnPayRequestEntity = orderQueue.get(i);
                // Example: an order queued after its first query reaches 90 on its 90th sweep,
                // about 900 seconds later, and gets code 8.
                if (bnPayRequestEntity.getLoopTimes() >= 90) {
                    bnPayRequestEntity.getOnPayListener().result(8, "订单查询失败", bnPayRequestEntity.getBnPayResultEntity());
                    orderQueue.remove(i);
                    // Step back so the element shifted into slot i is checked as well.
                    i--;
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        // Rescheduled even after a failed request, so the orders stay queued and keep counting. A
        // sweep that empties the queue ends the chain, so the next queued order starts a new one.
        if (!orderQueue.isEmpty()) {
            sendMessageDelayed(obtainMessage(WHAT_RQUEST_AGAIN), LOOP_TIME);
        }
    }


    /**
     * Carries a server answer from a BnPayModel callback into a handler message;
     * bnPayRequestEntity is set for a single-order query and null for a queue-wide sweep.
     */
    public static class QueryResultEntity {
        int code;
        String msg;
        BnPayRequestEntity bnPayRequestEntity;
        List<BnPayResultEntity> results;

        public QueryResultEntity(int code, String msg, BnPayRequestEntity bnPayRequestEntity, List<BnPayResultEntity> results) {
            this.code = code;
            this.msg = msg;
            this.bnPayRequestEntity = bnPayRequestEntity;
            this.results = results;
        }
    }
}
