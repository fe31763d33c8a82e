/*
 * Backs the horizontal list of tap effects. Binding gives row 0 a touch listener that revokes on
 * press. Every other row gets a click listener that reads effect folder row+21 through
 * EffectManager and, when that folder exists, reports the row to the callback. The callback and
 * the last-built EffectFilterInfo are static, so the host screen reads filterInfo right after
 * onItemClick. Every touch release posts a message to mHandler, which rebinds all rows. The
 * bTouchBeginEd flag decides whether a release ends a started effect or only cancels the pending
 * BeginRunnable.
 */
package com.rd.veuisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

/**
 * Effect list for single-tap effects. Row 0 is revoke, and row p applies folder <filter
 * path>/(p+21)/, continuing the numbering after the 21 held effects of HoldEffectFilterAdapter.
 */
public class TapEffectFilterAdapter extends BaseRVAdapter<TapEffectFilterAdapter.ViewHolder> {
    /**
     * Static, so the last setCallBack from any instance serves all instances, including click
     * listeners already bound.
     */
    public static ICallBack mCallBack;
    /**
     * Used as the Context for EffectManager init and as the Glide owner, so image loads follow
     * this activity's lifecycle.
     */
    public Activity mContext;
    /**
     * Created from the first parent in onCreateViewHolder and then reused for every later row.
     */
    public LayoutInflater mLayoutInflater;
    /**
     * Static and shared by all instances; it is replaced on every tap or start.
     */
    public static EffectFilterInfo filterInfo;
    public boolean enableMultiEffect = false;

    /**
     * Holds the folder of the effect chosen last, without the trailing slash; both the click
     * handler and BeginRunnable overwrite it.
     */
    public String rootPath;

    public TapEffectFilterAdapter(Activity context) {
        mContext = context;
    }


    @Override
    public int getItemCount() {
        // The row count follows the static effectClick array.
        return VideoEffectEditAloneActivity.effectClick.length;
    }


    /**
     * Must run before any row is touched, because both the click and the touch handlers
     * dereference the static mCallBack without a check.
     */
    public void setCallBack(boolean enable, ICallBack callBack) {
        enableMultiEffect = enable;
        mCallBack = callBack;
    }

    @Override
    public void onBindViewHolder(final ViewHolder vh, final int position) {
        // Row 0 revokes on press through VHTouchListener, not on click.
        if (position == 0) {
            vh.mImageView.setImageResource(R.drawable.effect_revoke);
            vh.mText.setText(R.string.effect_filter_revoke);
            VHTouchListener touchListener = new VHTouchListener();
            touchListener.setPosition(0);
            vh.mImageView.setOnTouchListener(touchListener);
        } else {
            // Rows other than 0 use a click listener, not a touch listener, so they act on release
            // with no long-press delay; a holder that showed row 0 drops its revoke listener and
            // caption.
            vh.mImageView.setOnTouchListener(null);
            vh.mText.setText(null);
            vh.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A fresh info on each tap, so its filterId starts at -1 until EffectManager
                    // finds config.json in the folder.
                    filterInfo = new EffectFilterInfo("", "", "", 100, "");
                    // Row 1 gives folder 22, and row 2 gives folder 23.
                    rootPath = PathUtils.getRdFilterPath() + "/" + (position+21);
                    // The trailing slash stays in the path that FileUtils.isExist checks and that
                    // EffectManager joins with config.json.
                    filterInfo.setLocalPath(rootPath + "/");
                    // This must come before onItemClick, because the activity builds its
                    // EffectInfo from TapEffectFilterAdapter.filterInfo.getFilterId().
                    EffectManager.getInstance().init(mContext, filterInfo, mCallBack.getPlayer(), "");
                    // onItemClick receives the row, not the folder number. It fires only when the
                    // folder exists, but EffectManager init has already run with the new info
                    // either way.
                    if (FileUtils.isExist(filterInfo.getLocalPath())) {
                        mCallBack.onItemClick(position);

                    }
                }
            });

            // The thumbnail comes from effectClick at the same index, so that array's order sets
            // the images as well as the row count.
            Glide.with(mContext).load(VideoEffectEditAloneActivity.effectClick[position]).into(vh.mImageView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mLayoutInflater == null)
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        View view = mLayoutInflater.inflate(R.layout.effect_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The no-arg Handler binds to the looper of the thread that builds the adapter. Each 0x28a
     * message rebinds every row and replaces its listeners.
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
     * Created on the first DOWN and then shared by every row's touch listener in this adapter;
     * only removeCallbacks is applied to it here.
     */
    public BeginRunnable mBeginRunnable;

    /**
     * Finds the caption and the image once per inflated row, so binding does not search the view
     * tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mText;
        public ImageView mImageView;

        public ViewHolder(View v) {
            super(v);
            mText = (TextView) Utils.$(v, R.id.tvItemCaption);
            mImageView = (ImageView) Utils.$(v, R.id.ivItemImage);
        }
    }

    /**
     * Implemented by the host screen. getPlayer is called on every effect choice, and onItemClick
     * runs only after the static filterInfo has been refilled.
     */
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
        // This overwrites the lastCheck value that run() has just set, so it keeps the row only
        // when the folder was missing. bTouchBeginEd makes the next UP or CANCEL call onTouchEnd.
        lastCheck = -100;
        bTouchBeginEd = true;
        mCallBack.onTouchBegin(v, filterInfo);
    }

    /**
     * 效果选择同步变量定义
     */
    public boolean bTouchBeginEd;

    /**
     * Deferred start of a held effect. One instance is reused and removed again on each new DOWN
     * or an early release.
     */
    public class BeginRunnable implements Runnable {
        /**
         * The row whose effect run() starts, and the view passed on to onTouchBegin.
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
                return;
            }

            // A new info on each run, as in the click handler, so a folder without config.json
            // leaves filterId at -1.
            filterInfo = new EffectFilterInfo("", "", "", 100, "");
            // Here the folder index is the position itself, with no +21 offset; position 3 gives
            // /3/.
            rootPath = PathUtils.getRdFilterPath() + "/" + (position);
            filterInfo.setLocalPath(rootPath + "/");
            EffectManager.getInstance().init(mContext, filterInfo, mCallBack.getPlayer(), "");
            // The effect starts only when the folder exists. Otherwise bTouchBeginEd stays false,
            // and the next release only removes the runnable.
            if (FileUtils.isExist(filterInfo.getLocalPath())) {
                onTouchBeginImp(mView, filterInfo);
            }
        }
    }

    public class VHTouchListener implements View.OnTouchListener {
        /**
         * Set by setPosition at bind time; 0 marks the revoke row.
         */
        public int position;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            // DOWN here only clears a pending start and revokes on row 0; it posts no delayed
            // start.
            if (action == MotionEvent.ACTION_DOWN) {
                // Cleared so that a release before any start does not call onTouchEnd.
                bTouchBeginEd = false;
                if (mBeginRunnable != null) {
                    // Removing a start left from an earlier press keeps at most one start queued.
                    mHandler.removeCallbacks(mBeginRunnable);
                } else {
                    mBeginRunnable = new BeginRunnable();
                }
                if (position == 0) {
                    mCallBack.onRevoke();
                }
                // Consuming DOWN is what makes the view deliver the matching UP or CANCEL.
                return true;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Reset on every release, so lastCheck no longer names a held row.
                lastCheck = -100;
                //停止行为执行
                if (bTouchBeginEd) {
                    bTouchBeginEd = false;
                    // Rows from 1 up end their held effect; row 0 revokes instead.
                    if (position >= 1) {
                        mCallBack.onTouchEnd(view);
                    } else {
                        mCallBack.onRevoke();
                    }

                } else if (mBeginRunnable != null) {
                    mHandler.removeCallbacks(mBeginRunnable);
                }
                // Rebinds all rows after every release.
                mHandler.sendEmptyMessage(0x28a);
            }
            // Returning false for MOVE, UP and CANCEL lets the view's own handling see them too.
            return false;
        }

        public void setPosition(int pos) {
            position = pos;
        }
    }
}
