/*
 * Shows a dialog at the bottom of the screen with a grid of share platforms taken from setData.
 * Tapping a platform marks the choice, closes the dialog and passes that platform, the extra
 * string and the listener to BnShareSdk.share. Cancelling without a choice reports CODE_ERROR with
 * an empty platform name. setData and setOnShareLitsener have to be called before the dialog is
 * shown, because init binds the grid to dataList and cancel and share use the listener.
 */
package com.jaltano.bnsmallsdk.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.bnsmallsdk.BN_Constant;
import com.jaltano.bnsmallsdk.BnR;
import com.jaltano.bnsmallsdk.base.BaseDialogFragment;
import com.jaltano.bnsmallsdk.share.entity.ShareViewEntity;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.UIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享面板：从底部滑出，列出可用的分享平台，点击后关闭面板并分享到该平台；
 * 不选平台返回时告知分享失败。
 */
public class BnShareDialogFragment extends BaseDialogFragment {

    /** 按 ShareViewEntity.type 排列的图标 */
    private static final String[] SHARE_ICONS = {
            BnR.drawable.bn_share_wx, BnR.drawable.bn_share_pyq,
            BnR.drawable.bn_share_qq, BnR.drawable.bn_share_qzone};

    private String extra;
    /**
     * Starts as an empty list so the adapter shows an empty grid, rather than failing, if setData
     * was never called.
     */
    private List<ShareViewEntity> dataList = new ArrayList<>();
    private OnShareLitsener onShareLitsener;
    /** 已选了分享平台 */
    private boolean isChoose = false;

    private void showLog(String msg) {
        SmallLog.show("BnShareDialogFragment", msg);
    }

    public void setData(String extra, List<ShareViewEntity> dataList) {
        this.extra = extra;
        this.dataList = dataList;
    }

    public void setOnShareLitsener(OnShareLitsener onShareLitsener) {
        this.onShareLitsener = onShareLitsener;
    }

    @Override
    protected int getLayoutId() {
        return UIManager.getLayout(getActivity(), BnR.layout.bn_dialog_share_main);
    }

    @Override
    protected int getStyleId() {
        return UIManager.getStyle(getActivity(), BnR.style.bn_animate_dialog_vertical);
    }

    @Override
    protected void init() {
        super.init();
        GridView gvShare = contentView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_gv));
        gvShare.setAdapter(new ShareAdapter());
        // position indexes dataList directly, so the list passed to setData must not change while
        // the dialog is open.
        gvShare.setOnItemClickListener((parent, view, position, id) -> share(dataList.get(position)));
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        // Bottom gravity with full width and wrap height gives the sheet look; the slide animation
        // comes from the style in getStyleId.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void share(ShareViewEntity entity) {
        showLog("choose share " + entity.name);
        // Set before onClose so that onCancel, if it runs during the close, does not report a
        // failure for a share that did start.
        isChoose = true;
        // The Activity is taken before onClose and passed on, so BnShareSdk gets it even though
        // the dialog is closed first.
        Activity activity = getActivity();
        onClose();
        BnShareSdk.getInstance().share(activity, entity, extra, onShareLitsener);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A missing listener means nothing is reported; the platform name is empty because none
        // was chosen.
        if (!isChoose && onShareLitsener != null) {
            showLog("share cancel");
            onShareLitsener.result("", BN_Constant.CODE_ERROR, extra, UIManager.getText(BnR.string.bn_tips_share_fail));
        }
    }

    private class ShareAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and text and icon are set again on every call so it shows
            // the current item.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(UIManager.getLayout(getActivity(), BnR.layout.bn_item_share), parent, false);
            }
            ShareViewEntity entity = dataList.get(position);
            TextView tvName = convertView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_tv));
            ImageView ivIcon = convertView.findViewById(UIManager.getID(getActivity(), BnR.id.bn_iv));
            tvName.setText(entity.name);
            // The icon comes from the entity's type through SHARE_ICONS; a type outside 0 to 3
            // throws here.
            ivIcon.setImageResource(UIManager.getDrawable(getActivity(), SHARE_ICONS[entity.type]));
            return convertView;
        }
    }
}
