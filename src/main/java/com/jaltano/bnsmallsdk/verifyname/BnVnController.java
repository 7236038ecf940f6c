/*
 * Runs one real-name verification flow at a time and reports its outcome to the listener given to
 * start. start picks one of three paths from the RealName config. If the switch is off or there is
 * no config, the flow ends at once with result 0. If the user is already verified, the flow goes
 * to the minor check. Otherwise the verification dialog opens, and after a successful server reply
 * the same minor check decides between result 1 and result 2. The isStart flag, the stored
 * listener and the dialog reference are shared across these asynchronous steps. end resets the
 * flag and closes the dialog, and start refuses new runs until end has been called.
 */
package com.jaltano.bnsmallsdk.verifyname;

import android.app.Activity;

import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 *
 * 处理当前实名认证的具体逻辑处理
 *
 */
public class BnVnController {

    // 当前的实名认证操作是否在进行中
    private AtomicBoolean isStart;
    // 实名认证开关的配置信息
    private InitEntity.RealName data;
    // 当前实名认证的 Dialog
    private BnVerifyNameDialogFragment bnVerifyNameDialogFragment;
    // 当前实名认证回调接口
    private BnVerifyNameImpl.OnVerifyNameListener onVerifyNameListener;

    public BnVnController(InitEntity.RealName data) {
        this.data = data;
        isStart = new AtomicBoolean(false);
    }

    private void showLog(String text){
        SmallLog.show(BnVnController.class.getSimpleName(),text);
    }

    /**
     *
     * 实名认证开始的入口
     *
     */
    public void start(final Activity activity, final BnVerifyNameImpl.OnVerifyNameListener onVerifyNameListener){
        // compareAndSet lets only one caller move the flag from false to true. A second start
        // while a run is active gets result 0, and the listener and dialog of the first run are
        // left untouched.
        if(!isStart.compareAndSet(false,true)){// 当前已经有实名认证在进行中了
            showLog("verify name now");
            onVerifyNameListener.onResult(0,"当前正在实名认证，请勿重复执行实名认证操作。");
            return;
        }
        // Stored because the dialog callbacks finish later and report through this field, not
        // through the parameter.
        this.onVerifyNameListener = onVerifyNameListener;
        if(data != null){
            if(data.getState() == 0){// 实名认证开关关闭
                showLog("verify name over, switch is close");
                onVerifyNameListener.onResult(0,"不需要进行实名认证。");
                end();
            }else if(data.getIs_realname() == 1){// 当前用户已经做过实名认证了
                showLog("the user have done verify name, but child protect");
                // For an already verified user, an adult still gets result 0 ("already verified").
                // A minor gets result 2, but only after acknowledging the protection prompt.
                startChildProtect(activity, data.getAdult(), new BnVerifyNameImpl.OnChildProtectListener() {
                    @Override
                    public void onResult(int result, String message) {
                        showLog("the child protect result is " + result);
                        if(result == 1){
                            onVerifyNameListener.onResult(0,"该账号已实名，请勿重复实名认证。");
                        }else{
                            onVerifyNameListener.onResult(2,"当前用户未成年。");
                        }
                        end();
                    }
                });
            }else{// 执行实名认证操作
                openVerifyNameView(activity);
            }
        }else{// 没有实名认证配置，按开关关闭处理
            showLog("verify name over, no config");
            onVerifyNameListener.onResult(0,"不需要进行实名认证。");
            end();
        }
    }

    private void openVerifyNameView(final Activity activity){
        showLog("will start show verify name dialog");
        bnVerifyNameDialogFragment = BnVerifyNameDialogFragment.newInstance();
        if(!bnVerifyNameDialogFragment.isAdded()){
            // Only two outcomes end the flow here: result 1 with an entity, through
            // afterVerifyName, and result 2 from the cancel button. Result 1 without an entity,
            // and result 0, only show a toast and leave the dialog open so the user can submit
            // again.
            bnVerifyNameDialogFragment.setBnVerifyNameListener(new BnVerifyNameListener() {

                @Override
                public void result(int result, String message, BnVerifyNameEnitity realData) {
                    showLog("the verify name result is " + result + " " + message);
                    if(result == 1){
                        if(realData != null){
                            // The form dialog closes before the minor check, so the protection
                            // prompt appears on its own.
                            closeVnDialog();
                            afterVerifyName(activity, realData.getAdult());
                        }else{
                            ToastUtils.show("更新实名认证信息失败，请稍后重试。");
                        }
                    }else if(result == 2){
                        onVerifyNameListener.onResult(2,"实名认证取消");
                        end();
                    }else{
                        ToastUtils.show("实名认证失败，请稍后重试。");
                    }
                }
            });
            bnVerifyNameDialogFragment.show(activity.getFragmentManager(),"verify_name");
        }
    }

    /**
     * Maps the minor check onto the final outcome. An adult gets result 1 and a success toast, and
     * a minor gets result 2. In both cases end then clears the running flag.
     */
    private void afterVerifyName(final Activity activity,int adult){
        startChildProtect(activity, adult, new BnVerifyNameImpl.OnChildProtectListener() {
            @Override
            public void onResult(int result, String message) {
                showLog("the child protect result is " + result + " after verify name");
                if(result == 1){
                    onVerifyNameListener.onResult(1,"实名认证成功");
                    ToastUtils.show("实名认证成功。");
                }else {
                    onVerifyNameListener.onResult(2,"当前用户未成年。");
                }
                end();
            }
        });
    }

    /**
     * adult == 0 marks a minor. That case shows the protection prompt and reports 2 only when the
     * user confirms it. Any other value is treated as adult and reports 1 immediately, on the same
     * call stack.
     */
    private void startChildProtect(final Activity activity,int adult,final BnVerifyNameImpl.OnChildProtectListener onChildProtectListener){
        if(adult == 0){// 未成年，需要弹出未成年保护
            new BnChildProtectHelper().startChildProtect(activity, new BnChildProtectHelper.OnChildProtectListener() {
                @Override
                public void result() {
                    showLog("click sure from child protect");
                    onChildProtectListener.onResult(2, "用户未成年");
                }
            });
        }else{// 成年了
            showLog("the user is adult");
            onChildProtectListener.onResult(1,"用户已成年");
        }
    }

    public void end(){
        showLog("verify name end");
        // compareAndSet(true,false) leaves the flag false if it is already false, so end can run
        // more than once. The dialog field itself is not cleared.
        isStart.compareAndSet(true,false);
        closeVnDialog();
    }

    /**
     * Does nothing until a dialog has been opened at least once.
     */
    private void closeVnDialog(){
        if(bnVerifyNameDialogFragment != null){
            bnVerifyNameDialogFragment.onClose();
        }
    }

}
