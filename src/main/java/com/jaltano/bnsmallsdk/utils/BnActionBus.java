/*
 * Runs a chain of callbacks one after another, then calls the finish callback once the queue is
 * empty. Each callback decides when the chain moves on by calling next on the bus it receives.
 * Actions run in the order they were added.
 */
package com.jaltano.bnsmallsdk.utils;

import java.util.LinkedList;

public class BnActionBus {

    private LinkedList<OnActionListener> actions;

    private OnActionFinish onActionFinish;

    public static BnActionBus build() {
        return new BnActionBus();
    }

    public BnActionBus() {
        this.actions = new LinkedList<>();
    }

    public BnActionBus addAction(OnActionListener onActionListener) {
        // push inserts at the head while next and start take from the tail, so the first action
        // added runs first: adding A then B gives the list [B, A], and A runs first.
        this.actions.push(onActionListener);
        return this;
    }

    public BnActionBus addFinish(OnActionFinish onActionFinish) {
        this.onActionFinish = onActionFinish;
        return this;
    }

    public void next() {
        if (actions == null || actions.isEmpty()) {
            finish();
        } else {
            // Each action is removed before it runs, so an action that never calls next stops the
            // chain and finish is never reached.
            actions.pollLast().onAction(this);
        }
    }


    /**
     * Behaves exactly like next; a bus with no actions goes straight to the finish callback.
     */
    public void start() {
        if (actions == null || actions.isEmpty()) {
            finish();
        } else {
            actions.pollLast().onAction(this);
        }
    }


    private void finish() {
        if (onActionFinish != null) {
            onActionFinish.onFinish();
        }
    }


    public interface OnActionListener {
        void onAction(BnActionBus actionBus);
    }

    public interface OnActionFinish {
        void onFinish();
    }
}
