/*
 * Shows one album's contents as a three-column grid. show() packs the album id, the title and a
 * "type_discover" value of 1 into a Bundle and opens the discovery detail activity with it, and
 * newInstanceAlbumDetailFragment attaches such a bundle as arguments. When the view is created,
 * the id is read from the arguments first, then the list is built. Layout comes from a
 * GridLayoutManager whose span sizes the adapter decides, items come from AlbumDetailProvider, and
 * views come from AlbumDetPresenter. When the view is destroyed, Glide's memory cache is cleared.
 */
package com.quamevan.player.discovery;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.discovery.presenter.albumdetails.AlbumDetPresenter;
import com.quamevan.player.discovery.presenter.albumdetails.AlbumDetailAdapter;
import com.quamevan.player.discovery.provider.AlbumDetailProvider;
import com.bumptech.glide.Glide;

public class AlbumDetailFragment extends BaseFragment {
    public static final String BUNDLE_KEY_ALBUM_ID = "albumId";
    public static final String BUNDLE_KEY_DETAIL_TITLE = "detailTitle";
    private Toolbar toolbar;
    RecyclerView recyclerView;
    /**
     * Stays -1 when the fragment has no arguments or the bundle lacks the album id key.
     */
    private Long albumId = -1l;

    public interface GoBackListener {
        void doBack();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_album_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initView, because initList passes albumId into AlbumDetailProvider's
        // constructor; in the other order the provider would get -1.
        initBundleData();
        initView(view);
    }

    public static void show(Context context, String title, Long albumId) {
        Bundle bundle = new Bundle();
        bundle.putInt("type_discover", 1);
        // putLong unboxes albumId, so a null Long throws NullPointerException here.
        bundle.putLong(BUNDLE_KEY_ALBUM_ID, albumId);
        bundle.putString(BUNDLE_KEY_DETAIL_TITLE, title);
        UtilBase.startActivity(context, UtilBase.getDiscoveryDetailActivity(), bundle, false);
    }

    public static AlbumDetailFragment newInstanceAlbumDetailFragment(Bundle bundle) {
        AlbumDetailFragment msfragment = new AlbumDetailFragment();
        msfragment.setArguments(bundle);
        return msfragment;
    }

    private void initBundleData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            albumId = bundle.getLong(BUNDLE_KEY_ALBUM_ID, -1);
        }
    }

    private void initView(View view) {
        StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.white);
        recyclerView = initViewById(R.id.recyv_album_detail, view);
        initList();
    }

    private void initList() {
        // Three columns: an item whose span size is 3 fills a whole row, and one whose span size
        // is 1 takes a third of it.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is final so the anonymous SpanSizeLookup below can capture it.
        final AlbumDetailAdapter adapter = new AlbumDetailAdapter(new AlbumDetPresenter(recyclerView), new AlbumDetailProvider(albumId));
        recyclerView.setAdapter(adapter);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Hands each adapter position straight to the adapter, so column width follows
                // whatever the adapter reports for that position.
                return adapter.getSpanSize(position);
            }
        });
    }

    public interface SpanSizeLookupInterFace {
        int getSpanSize(int itemType);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops Glide's in-memory bitmaps once this grid's views are gone; later loads have to
        // decode again.
        Glide.get(getContext()).clearMemory();
    }
}
