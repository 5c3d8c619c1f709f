/*
 * Bottom dialog that lists every comment of one video. newInstance stores the video in the
 * arguments. onViewCreated reads it back and hands the list and refresh views to a new
 * CommentListManager, which starts loading at once. onStart sizes the window to the full screen
 * width and 70% of its height, anchored at the bottom. The close button, the back key and a touch
 * outside all dismiss it.
 */
package com.quamevan.player.comment.more;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.quamevan.player.common.CommentVideoBean;
import com.quamevan.player.common.widget.BaseDialogFragment;
import com.quamevan.player.play.R;

public class CommentMoreFragment extends BaseDialogFragment {
    /**
     * Key of the serialized video in the arguments bundle.
     */
    private static final String BUNDLE_KEY_VIDEO = "commentVideoBean";

    public static CommentMoreFragment newInstance(CommentVideoBean commentVideoBean) {
        CommentMoreFragment fragment = new CommentMoreFragment();
        // The video info is kept in the arguments, so a recreated dialog has it too, and handed to
        // the list manager once the view exists.
        fragment.setCommentVideoInfo(commentVideoBean);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_comment_more, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyViewCommentAll = (RecyclerView) view.findViewById(R.id.recy_view_comment_more);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_comment_more);
        btClose = (ImageView)view.findViewById(R.id.imgv_comment_close);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Needs arguments set through newInstance or setCommentVideoInfo; getArguments() is null
        // otherwise, and this line would throw.
        mCommentVideoBean = (CommentVideoBean) getArguments().getSerializable(BUNDLE_KEY_VIDEO);
        // Each view creation builds its own manager, which is referenced only by the listeners it
        // registers on these views.
        final CommentListManager commentListManager = new CommentListManager();
        commentListManager.initRecyclerView(getContext(), recyViewCommentAll, swipeRefreshLayout, mCommentVideoBean);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.CommentMoreDialog) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
            }
            @Override
            public boolean onTouchEvent(@NonNull MotionEvent event) {
                return super.onTouchEvent(event);
            }
        };
        // Touching outside cancels the dialog, and setCancelable lets the back key dismiss it.
        dialog.setCanceledOnTouchOutside(true);
        setCancelable(true);
        if (dialog.getWindow() == null) {
            return dialog;
        }
        return dialog;
    }

    //重写onStart方法
    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // On a 1080 x 1920 screen this gives a 1080 x 1344 window.
        int widthLcd = (int) (dm.widthPixels * 1.0f);
        int heightLcd = (int) (dm.heightPixels * 0.7f);
        Window dialogWindow = getDialog().getWindow();
        // Applied in onStart because the dialog window exists by then, and any size set earlier
        // would be replaced.
        dialogWindow.setLayout(widthLcd, heightLcd);
        dialogWindow.setGravity(Gravity.BOTTOM);
    }

    /**
     * Replaces the whole arguments bundle, so only the video entry is kept.
     */
    public void setCommentVideoInfo(CommentVideoBean commentVideoBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_VIDEO, commentVideoBean);
        setArguments(bundle);
    }
    private RecyclerView recyViewCommentAll;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView btClose;
    private CommentVideoBean mCommentVideoBean = null;

    public void onDestroyView() {
        super.onDestroyView();
    }
}
