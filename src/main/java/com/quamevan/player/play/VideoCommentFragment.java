/*
 * Hosts the comment list for one film, whose id comes from the fragment arguments and can later be
 * switched by a RelatedEvent. onCreate subscribes to the event bus and reads the id, onCreateView
 * builds the RecyclerView around a VideoCommentAdapter, and onDestroy unsubscribes. The adapter
 * reports its comment count through the NotifyCommentUi callback, which switches between the list
 * and a no-data panel.
 */
package com.quamevan.player.play;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.PaperFragmentBase;
import com.quamevan.player.comment.CommentInfoBean;
import com.quamevan.player.comment.VideoCommentAdapter;
import com.quamevan.player.common.RecyclerViewSpaceItemDecoration;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.filter.RelatedEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoCommentFragment extends PaperFragmentBase {
    RecyclerView recyvComment;
    List<CommentInfoBean> data = new ArrayList<>();
    VideoCommentAdapter videoCommentAdapter = null;
    /**
     * Null when the fragment has no arguments. Bundle.getLong returns 0 when arguments exist but
     * carry no filmId.
     */
    private Long filmId = null;
    RelativeLayout viewNoData;
    TextView tvNoData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_comment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribing here, before the view exists, means a RelatedEvent can arrive while
        // videoCommentAdapter is still null; onEventMain handles that by only storing the id.
        registerEventBus();
        Bundle bundle = getArguments();
        if (bundle != null) {
            filmId = bundle.getLong("filmId");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }

    private void initView(View view) {
        recyvComment = (RecyclerView) view.findViewById(R.id.recyv_comment);
        // The callback uses viewNoData and recyvComment, which are assigned further down in this
        // method. A positive size shows the list and refreshes it, and zero or less shows the
        // no-data panel instead.
        videoCommentAdapter = new VideoCommentAdapter(getContext(), filmId, getChildFragmentManager(), new VideoCommentAdapter.NotifyCommentUi() {
            @Override
            public void notifyUi(int size) {
                if (size > 0) {
                    viewNoData.setVisibility(View.GONE);
                    recyvComment.setVisibility(View.VISIBLE);
                    videoCommentAdapter.notifyDataSetChanged();
                } else {
                    viewNoData.setVisibility(View.VISIBLE);
                    recyvComment.setVisibility(View.GONE);
                }
            }
        });
        viewNoData = (RelativeLayout) view.findViewById(R.id.view_no_dota);
        tvNoData = (TextView) view.findViewById(R.id.tv_no_data);
        // The no-data message is a format string filled with the localized word for comment.
        String str = TextUtil.getString(R.string.no_data_comment);
        str = String.format(str, TextUtil.getString(R.string.comment));
        tvNoData.setText(str);
        recyvComment.setLayoutManager(new LinearLayoutManager(getContext()));
        // Nested scrolling is off, so the list does not scroll on its own inside a scrolling
        // parent.
        recyvComment.setNestedScrollingEnabled(false);

        int dimension = (int) getContext().getResources().getDimension(R.dimen.margin_20);
        RecyclerViewSpaceItemDecoration recyclerViewSpaceItemDecoration = new RecyclerViewSpaceItemDecoration(0, 0, 0, dimension);
        recyvComment.addItemDecoration(recyclerViewSpaceItemDecoration);
        recyvComment.setItemAnimator(new DefaultItemAnimator());
        recyvComment.setAdapter(videoCommentAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(RelatedEvent event) {
        // Only action 4 with a non-null, non-negative realFilmId switches films: 0 is accepted and
        // -1 is ignored. filmId is updated even when the adapter does not exist yet, so a later
        // initView builds it with the new id.
        if (event.action == 4) {
            if (event.realFilmId != null && event.realFilmId >= 0) {
                filmId = event.realFilmId;
                if (videoCommentAdapter != null)
                    videoCommentAdapter.initData(event.realFilmId);
            }
        }
    }
}
