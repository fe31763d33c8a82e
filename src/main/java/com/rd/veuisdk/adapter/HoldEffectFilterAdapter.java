/*
 * Turns presses on the effect list into begin, end and revoke calls on the callback. Binding gives
 * each row image a new touch listener. A press on row 0 calls onRevoke at once; a press on rows 1
 * to 21 posts the shared BeginRunnable on mHandler. After the timeout it sets up EffectManager for
 * the row's folder and, if the folder exists, calls onTouchBegin. Release ends a begun effect or
 * drops the pending start, then asks mHandler to rebind the list. lastCheck, bTouchBeginEd and the
 * static filterInfo are shared by all rows, and setCallBack must come before the first press.
 */
package com.rd.veuisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rd.lib.utils.FileUtils;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;
import com.rd.veuisdk.demo.VideoEffectEditAloneActivity;
import com.rd.veuisdk.model.EffectFilterInfo;
import com.rd.veuisdk.utils.EffectManager;
import com.rd.veuisdk.utils.PathUtils;
import com.rd.veuisdk.utils.Utils;

import valberel.glitchvideoeditor.glitchvideoeffect.R;

import com.bumptech.glide.Glide;

import app.ads.AppConfig;

/**
 * Effect list for press-and-hold effects. Row 0 is the revoke entry. Holding any other row past
 * the long-press timeout starts the effect from folder <filter path>/<row>/ until the finger
 * lifts.
 */
public class HoldEffectFilterAdapter extends BaseRVAdapter<HoldEffectFilterAdapter.ViewHolder> {
    /**
     * Called without null checks on press and in run(), so it has to be set first.
     */
    public ICallBack mCallBack;
    public Activity mContext;
    public LayoutInflater mLayoutInflater;

    /**
     * Static, so every adapter instance sees the info of the last row that ran; each run replaces
     * it.
     */
    public static EffectFilterInfo filterInfo;
    public boolean enableMultiEffect = false;

    /**
     * The last started row's folder, kept without the trailing slash that the info's path gets.
     */
    public String rootPath;

    public HoldEffectFilterAdapter(Activity context) {
        mContext = context;
    }


    @Override
    public int getItemCount() {
        // The row count follows the static effect array, so adding a thumbnail there adds a row
        // and a folder index.
        return VideoEffectEditAloneActivity.effect.length;
    }


    public void setCallBack(boolean enable, ICallBack callBack) {
        enableMultiEffect = enable;
        mCallBack = callBack;
    }

    @Override
    public void onBindViewHolder(final ViewHolder vh, final int position) {
        // Row 0 never loads a thumbnail and always shows the revoke icon and caption.
        if (position == 0) {
            vh.mImageView.setImageResource(R.drawable.effect_revoke);
            vh.mText.setText(R.string.effect_filter_revoke);
            // A new listener on every bind, so a recycled holder never keeps an earlier row's
            // position.
            VHTouchListener touchListener = new VHTouchListener();
            touchListener.setPosition(0);
            vh.mImageView.setOnTouchListener(touchListener);
        } else {
            // a holder that showed row 0 drops its revoke caption
            vh.mText.setText(null);
            VHTouchListener touchListener = new VHTouchListener();
            touchListener.setPosition(position);
            vh.mImageView.setOnTouchListener(touchListener);
            // The thumbnail comes from the same static array whose length sets the row count,
            // indexed by row.
            Glide.with(mContext).load(VideoEffectEditAloneActivity.effect[position]).into(vh.mImageView);
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Made once from the first parent's context and reused for every row.
        if (mLayoutInflater == null)
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        // Not attached here, because the list adds the row view itself; every row uses this
        // layout, whatever the view type.
        View view = mLayoutInflater.inflate(R.layout.effect_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The no-arg Handler binds to the looper of the thread that builds the adapter, so 0x28a
     * refreshes run there. Each refresh rebinds every row and gives it a new touch listener.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x28a) {
                notifyDataSetChanged();
            }
        }
    };
    /**
     * Made on the first press and reused for every row; only mHandler posts and removes it.
     */
    public BeginRunnable mBeginRunnable;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mText;
        public ImageView mImageView;

        public ViewHolder(View v) {
            super(v);
            mText = (TextView) Utils.$(v, R.id.tvItemCaption);
            mImageView = (ImageView) Utils.$(v, R.id.ivItemImage);
        }
    }

    public interface ICallBack {
        VirtualVideo getThumbVirtualVideo();

        VirtualVideoView getPlayer();

        void onTouchBegin(View view, EffectFilterInfo info);

        void onTouchEnd(View view);

        void onTouchBeginEarser();

        void onTouchEndEarser();

        void onItemClick(int pos);

        void onRevoke();
    }

    /**
     * 触发行为开始
     *
     * @param v
     */
    private void onTouchBeginImp(View v, EffectFilterInfo filterInfo) {
        // This overwrites the lastCheck value that run() has just set. After a started effect it
        // is -100; it keeps the row only when the effect folder was missing. Setting bTouchBeginEd
        // makes the next UP or CANCEL call onTouchEnd.
        lastCheck = -100;
        bTouchBeginEd = true;
        mCallBack.onTouchBegin(v, filterInfo);
    }

    /**
     * 效果选择同步变量定义
     */
    public boolean bTouchBeginEd;

    /**
     * Deferred start of a held effect, posted on ACTION_DOWN and removed on an early UP or CANCEL,
     * so a short tap never starts an effect. One instance is reused for all rows.
     */
    public class BeginRunnable implements Runnable {
        /**
         * Set by setPosition just before each post, and read when run fires.
         */
        public int position;
        public View mView;

        private BeginRunnable() {
            position = 0;
        }

        public void setPosition(int pos, View view) {
            position = pos;
            mView = view;
        }

        @Override
        public void run() {
            lastCheck = position;
            // Row 0 is revoke and has no effect folder.
            if (position < 1) {
                // Returns before filterInfo is replaced, so the static info still holds the
                // previous row's.
                return;
            }

            // A fresh info each run; only its local path is set afterwards.
            filterInfo = new EffectFilterInfo("", "", "", 100, "");

                // Row 3 gives <filter path>/3/. The effect starts only when that folder exists;
                // otherwise the callback hears nothing.
                rootPath = PathUtils.getRdFilterPath() + "/" + (position);
                filterInfo.setLocalPath(rootPath+ "/");
                // EffectManager is set up with the row's info and the player before the folder
                // check, so that happens even when the folder is missing.
                EffectManager.getInstance().init(mContext, filterInfo,mCallBack.getPlayer(), "");
                if (FileUtils.isExist(filterInfo.getLocalPath())) {
                    onTouchBeginImp(mView, filterInfo);
                }


        }
    }

    /**
     * Attached to the row image at bind; position is the row it was bound for.
     */
    public class VHTouchListener implements View.OnTouchListener {
        public int position;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int vhPos = position;
            int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                //开始行为执行，按下时间判定
                bTouchBeginEd = false;
                // Drops a start still pending from an earlier press, so only the latest row can
                // begin.
                if (mBeginRunnable != null) {
                    mHandler.removeCallbacks(mBeginRunnable);
                } else {
                    mBeginRunnable = new BeginRunnable();
                }
                if (position==0){
                    // Revoke fires on press for row 0, with no wait, and that row never posts a
                    // start.
                    mCallBack.onRevoke();
                }
                // Only rows 1 to 21 are held effects. Rows past 21 in the effect array get the
                // listener but never post a start.
                if (position >= 1 && position <= 21) {
                    // Records the row at press time, so it changes even for a tap too short to
                    // start anything.
                    AppConfig.index=position;
                    mBeginRunnable.setPosition(vhPos, view);
                    // If the platform timeout is 500 ms, a 300 ms press is released first, and the
                    // UP branch removes this post.
                    mHandler.postDelayed(mBeginRunnable, ViewConfiguration.getLongPressTimeout());
                }
                // Consuming DOWN is what makes the view deliver the matching UP or CANCEL.
                return true;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Every release clears the checked row, whether or not an effect began.
                lastCheck = -100;
                //停止行为执行
                if (bTouchBeginEd) {
                    // Cleared before the callback so a later UP or CANCEL for this press can't end
                    // the effect twice.
                    bTouchBeginEd = false;
                    if(position>=1){
                        mCallBack.onTouchEnd(view);
                    }else {
                        mCallBack.onRevoke();
                    }

                } else if (mBeginRunnable != null) {
                    // Released before the timeout: the pending start is dropped, so nothing
                    // begins.
                    mHandler.removeCallbacks(mBeginRunnable);
                }
                // Rebinds all rows after every release.
                mHandler.sendEmptyMessage(0x28a);
            }
            // MOVE and any other action aren't consumed.
            return false;
        }

        public void setPosition(int pos) {
            position = pos;
        }
    }
}
