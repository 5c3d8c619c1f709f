/*
 * Shows one film's comments in a RecyclerView, followed by a single "more" row. initData loads on
 * the io scheduler: it reads a CommentVideoBean through DBFilmManager, fetches the first 20
 * comments through CommentManager.getComments and, if any came back, appends the "more" label as a
 * String. On the main thread it swaps the shown list, reports the row count through
 * NotifyCommentUi and redraws. Each row's view type comes from the class of its element, and
 * tapping the "more" row opens a CommentMoreFragment for the stored CommentVideoBean.
 */
package com.quamevan.player.comment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.comment.more.CommentMoreFragment;
import com.quamevan.player.common.CommentVideoBean;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.widget.CircleImageView;
import com.quamevan.player.common.widget.ExpandableTextViewComment;
import com.quamevan.player.play.R;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.umeng.analytics.MobclickAgent;
import com.altevia.player.db.film.DBFilmManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoCommentAdapter extends RecyclerView.Adapter {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_ITEM_COMMENT = 1;
    private static final int TYPE_ITEM_MORE = 2;
    private FragmentManager fragmentManager;

    /**
     * Holds CommentInfoBean rows and, at most once and always last, a String for the "more" row;
     * only replaced on the main thread.
     */
    List<Object> data = new ArrayList<>();
    private Context context;

    private NotifyCommentUi notifyCommentUi;

    /**
     * Receives the row count including the "more" row: 20 comments give 21, and no comments give
     * 0.
     */
    public interface NotifyCommentUi {
        void notifyUi(int n);
    }

    /**
     * Written by the worker in initData and read when the "more" row is tapped, so the fragment
     * gets the bean of the latest load that has run.
     */
    private CommentVideoBean mCommentVideoBean = null;

    public VideoCommentAdapter(Context context, Long realFilmId, FragmentManager fragmentManager, NotifyCommentUi notifyUi) {
        this.context = context;
        this.notifyCommentUi = notifyUi;
        this.fragmentManager = fragmentManager;
        // The first load starts as soon as the adapter exists; initData can be called again later
        // for another film.
        initData(realFilmId);
    }

    private Disposable initDispose;
    /**
     * Disposes the previous load first, so only the latest realFilmId's result reaches the UI.
     */
    public void initData(final Long realFilmId) {
        if (initDispose != null) {
            initDispose.dispose();
        }
        initDispose = Observable.create(new ObservableOnSubscribe<List<Object>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Object>> e) throws Exception {
                mCommentVideoBean = DBFilmManager.getCommentVideoInfo(context, realFilmId);
                // A new list is filled here; the shown one is swapped for it on the main thread.
                List<Object> list = data;
                if (mCommentVideoBean != null) {
                    // Page 0 with 20 rows; further comments come only through the fragment opened
                    // from the "more" row.
                    List<CommentInfoBean> tmp = CommentManager.getComments(mCommentVideoBean.videoName, mCommentVideoBean.directors, mCommentVideoBean.actors, mCommentVideoBean.year, 0, 20);
                    list = new ArrayList<Object>(tmp);
                    // The "more" row is added only when at least one comment came back, so an
                    // empty result shows no rows.
                    if (list.size() > 0) {
                        //添加一个更多评论
                        list.add(TextUtil.getString(R.string.get_more_comment));
                    }
                }
                e.onNext(list);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Object>>() {
                    @Override
                    public void accept(List<Object> objects) throws Exception {
                        // Swapping on the main thread keeps getItemCount and the bind calls from
                        // seeing a list replaced mid-layout.
                        data = objects;
                        notifyUi(objects);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the shown list is left as it was and no row count is
                        // reported.
                        MobclickAgent.reportError(UtilBase.getAppContext(), throwable);
                        LogUtil.e(throwable);
                    }
                });

    }


    private void notifyUi(List<Object> data) {
        if (notifyCommentUi != null) {
            notifyCommentUi.notifyUi(data != null ? data.size() : 0);
        }
        // The row count may differ from the last load's, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The element's class decides the row: a String is the "more" label, and anything else
        // binds as a comment.
        if (data.get(position) instanceof CommentInfoBean) {
            return TYPE_ITEM_COMMENT;
        }
        if (data.get(position) instanceof String) {
            return TYPE_ITEM_MORE;
        }
        return TYPE_ITEM_COMMENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View v = null;
        if (viewType == TYPE_ITEM_COMMENT) {
            v = LayoutInflater.from(context).inflate(R.layout.item_comment_layout, parent, false);
            viewHolder = new CommentItemHolder(v);
        } else if (viewType == TYPE_ITEM_MORE) {
            v = LayoutInflater.from(context).inflate(R.layout.item_comment_more_layout, parent, false);
            viewHolder = new CommentMoreHolder(v);
        }
        // The view type always comes from getItemViewType, which returns one of the two codes, so
        // one of the branches above runs.
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Both the holder type and the element type must match before casting, so a mismatched
        // pair binds nothing.
        if (viewHolder instanceof CommentItemHolder && data.get(position) instanceof CommentInfoBean) {
            final CommentItemHolder holder = (CommentItemHolder) viewHolder;
            // The weak reference lets the pending image load finish without holding the avatar
            // view strongly.
            final WeakReference<CircleImageView> weakReference = new WeakReference<>(holder.img_head_comment);
            final String imageUrl = ((CommentInfoBean) data.get(position)).avatar_url;
            // The placeholder goes in first so a recycled view does not show the previous row's
            // avatar while the new one loads.
            weakReference.get().setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_head_place_holder));
            // The tag guards against a recycled view receiving an image loaded for an earlier item
            weakReference.get().setTag(imageUrl);
            GlideUtils.load(context,imageUrl,new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    // If the holder was rebound to another row in the meantime, its tag holds the
                    // other URL and this result is dropped.
                    if (weakReference.get() != null && weakReference.get().getTag() != null && weakReference.get().getTag().equals(imageUrl)) {
                        weakReference.get().setImageDrawable(resource);
                    }
                }
            },ContextCompat.getDrawable(context, R.drawable.ic_head_place_holder));

            holder.tv_commentator.setText(((CommentInfoBean) data.get(position)).commentator);
            holder.tv_create_time.setText(((CommentInfoBean) data.get(position)).create_time);
            holder.tv_comment.setText(((CommentInfoBean) data.get(position)).comment);

        } else if (viewHolder instanceof CommentMoreHolder && data.get(position) instanceof String) {
            CommentMoreHolder holder = (CommentMoreHolder) viewHolder;
            // Shows the label text that initData appended as the last element.
            holder.tv.setText(data.get(position).toString());
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the bean from the latest load that has run at tap time, not at bind
                    // time.
                    CommentMoreFragment commentMoreFragment = CommentMoreFragment.newInstance(mCommentVideoBean);
                    commentMoreFragment.showAllowingStateLoss(fragmentManager, "");
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Guards against a null list; in the code here data only ever holds a list.
        return data != null ? data.size() : 0;
    }


    /**
     * Looks up the comment row's views once, so binding does not repeat findViewById for each row.
     */
    class CommentItemHolder extends RecyclerView.ViewHolder {
        CircleImageView img_head_comment;
        TextView tv_commentator;
        TextView tv_create_time;
        ExpandableTextViewComment tv_comment;

        CommentItemHolder(View view) {
            super(view);
            img_head_comment = (CircleImageView) view.findViewById(R.id.img_head_comment);
            tv_commentator = (TextView) view.findViewById(R.id.tv_commentator);
            tv_create_time = (TextView) view.findViewById(R.id.tv_create_time);
            tv_comment = (ExpandableTextViewComment) view.findViewById(R.id.tv_comment);
        }
    }

    /**
     * Holds the single label of the "more" row, which also receives the click listener.
     */
    class CommentMoreHolder extends RecyclerView.ViewHolder {
        TextView tv;

        CommentMoreHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.tv_get_more);
        }
    }
}
