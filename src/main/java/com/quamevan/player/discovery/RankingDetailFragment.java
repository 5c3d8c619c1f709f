/*
 * Shows a ranking list for one top type in a three-column grid, with a loading indicator and a
 * no-network panel. show() packs the type, the title and a "type_discover" value of 2 for the
 * discovery detail activity, and the type is read back from the arguments before the list is
 * built. initList runs when the view is created and again on each tap of the notify text. It shows
 * loading and checks the network, then either switches to the no-network panel or builds a new
 * layout manager, adapter and decoration and starts a reload. The adapter ends the loading state
 * through its stopLoading callback.
 */
package com.quamevan.player.discovery;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.common.DimensUtil;
import com.quamevan.player.common.NetUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.common.widget.XItemDecoration;
import com.quamevan.player.discovery.presenter.rankingdetails.RankingDetPresenter;
import com.quamevan.player.discovery.presenter.rankingdetails.RankingDetailAdapter;
import com.quamevan.player.discovery.provider.RankingDetailProvider;
import com.quamevan.player.loading.LoadingBaseFragment;
import com.bumptech.glide.Glide;

public class RankingDetailFragment extends LoadingBaseFragment {

    public static final String BUNDLE_KEY_TOP_TYPE = "top_type";
    public static final String BUNDLE_KEY_DETAIL_TITLE = "detailTitle";
    /**
     * getInt below falls back to this current value, so 0 remains when the arguments or the key
     * are missing.
     */
    private Integer topType = 0;
    private RecyclerView recyclerView;
    private RelativeLayout rlNoNetWork;
    private TextView notifyBt;
    /**
     * Passed to each new RankingDetailAdapter as its limit argument; 12 splits into four full rows
     * of three span-1 items.
     */
    private int limit = 12;

    public interface GoBackListener {
        void doBack();
    }

    public interface SpanSizeLookupInterFace {
        int getSpanSize(int itemType);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ranking_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBundleData();
        initView(view);
    }

    private void initBundleData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            topType = bundle.getInt(BUNDLE_KEY_TOP_TYPE, topType);
        }
    }

    private void initView(View view) {
        StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.white);
        recyclerView = initViewById(R.id.recy_list, view);
        rlNoNetWork = (RelativeLayout) view.findViewById(R.id.rl_no_net_work);
        notifyBt = (TextView) view.findViewById(R.id.tv_notify);
        // Tapping retries the whole list build, and that rechecks the network first.
        notifyBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initList();
            }
        });


        initList();
    }

    private void initList() {
        // Shown before the network check, so the offline path must dismiss it itself, as it does
        // just below.
        showLoading(TextUtil.getString(R.string.loading_resources));
        // When offline, no adapter is built: loading is dismissed at once, the list is hidden and
        // the no-network panel is shown until the user taps to retry.
        if (!NetUtil.Companion.isNetworkAvailable()) {
            dismissLoading();
            recyclerView.setVisibility(View.GONE);
            rlNoNetWork.setVisibility(View.VISIBLE);
            return;
        }
        // Reverses what the offline branch did, in case an earlier attempt left the panel showing.
        recyclerView.setVisibility(View.VISIBLE);
        rlNoNetWork.setVisibility(View.GONE);
        // Each call creates a new layout manager and adapter; the setLayoutManager and setAdapter
        // calls below replace the ones from any earlier attempt.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        final RankingDetailAdapter adapter =
                new RankingDetailAdapter(getContext(), new RankingDetailProvider(topType),
                        new RankingDetPresenter(recyclerView), limit, new RankingDetailAdapter.NotifyLoadingUI() {

                    @Override
                    public void stopLoading() {
                        // Called back by the adapter, so the loading view stays up until the
                        // adapter decides loading is over.
                        dismissLoading();
                    }
                });
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Turns the position into a view type first, then asks for that type's span; for
                // example, a type that reports 3 fills a full row of the three columns.
                return adapter.getSpanSize(adapter.getItemViewType(position));
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // One all-zero special item is reused for positions 0 and 1, so those first two items get
        // none of the regular divider spacing.
        XItemDecoration.SpecialItem specialItem = new XItemDecoration.SpecialItem(0, 0, 0, 0, 0);
        XItemDecoration itemDecoration = new XItemDecoration(RecyclerView.VERTICAL, 0, (int) DimensUtil.getDimen(R.dimen.discover_detail_video_divider),
                (int) DimensUtil.getDimen(R.dimen.discover_detail_video_divider), 0, 0).setIfAddLeftStartDecoration(true)
                .addSpecialItem(specialItem, 0).addSpecialItem(specialItem, 1);
        // The last item gets its own special spacing, built from discover_detail_video_divider.
        itemDecoration.setEndSpecialItem(new XItemDecoration.SpecialItem(0,
                (int) DimensUtil.getDimen(R.dimen.discover_detail_video_divider), 0, 0, -1));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        // The adapter gets the RecyclerView only after it is attached, just before reload starts
        // filling it.
        adapter.setRecyclerView(recyclerView);
        adapter.reload();
    }

    /**
     * Uses "type_discover" 2 to mark the ranking screen. Like the album variant, it also puts
     * the title in the bundle. Unboxing a null topType throws NullPointerException.
     */
    public static void show(Context context, String topTitle, Integer topType) {
        Bundle bundle = new Bundle();
        bundle.putInt("type_discover", 2);
        bundle.putInt(BUNDLE_KEY_TOP_TYPE, topType);
        bundle.putString(BUNDLE_KEY_DETAIL_TITLE, topTitle);
        UtilBase.startActivity(context, UtilBase.getDiscoveryDetailActivity(), bundle, false);
    }

    /**
     * Wraps a bundle, such as one built by show(), as the arguments that initBundleData later
     * reads.
     */
    public static RankingDetailFragment newInstanceRankDetailFragment(Bundle bundle) {
        RankingDetailFragment msfragment = new RankingDetailFragment();
        msfragment.setArguments(bundle);
        return msfragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears Glide's in-memory cache when the grid's views are destroyed, the same as in the
        // album detail screen.
        Glide.get(getContext()).clearMemory();
    }

}
