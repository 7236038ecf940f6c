/*
 * Real-name verification runs through one lazily created instance. init builds a BnVnController
 * from the RealName config, and startVerifyName and endVerifyName forward to that controller.
 * Calls made before init do nothing. Later init calls keep the first controller and its config.
 */
package com.jaltano.bnsmallsdk.verifyname;

import android.app.Activity;

import com.jaltano.bnsmallsdk.small.entity.InitEntity;

/**
 * 提供当前的实名认证类
 *
 */
public class BnVerifyName implements BnVerifyNameImpl {

    private static volatile BnVerifyName bnVerifyName;
    private BnVnController bnVnController;

    /**
     * Double-checked locking. The volatile field makes the instance created inside the lock
     * visible to threads that skip the lock.
     */
    public static BnVerifyName getInstance() {
        if (bnVerifyName == null) {
            synchronized (BnVerifyName.class) {
                if (bnVerifyName == null) {
                    bnVerifyName = new BnVerifyName();
                }
            }
        }
        return bnVerifyName;
    }

    /**
     *
     * 实名认证的初始化的方法
     *
     */
    public void init(InitEntity.RealName data) {
        if (bnVnController == null) {
            bnVnController = new BnVnController(data);
        }
    }

    @Override
    public void startVerifyName(Activity activity, OnVerifyNameListener onVerifyNameListener) {
        if (bnVnController != null) {
            bnVnController.start(activity, onVerifyNameListener);
        }
    }

    @Override
    public void endVerifyName() {
        if (bnVnController != null) {
            bnVnController.end();
        }
    }
}
