/*
 * Shows a film's short profile (actor, category, description) next to an ad slot. showPref posts a
 * sticky PrefEvent and then adds or replaces a fresh instance in the given container. Once the new
 * fragment has its views it subscribes and receives that event on the main thread. It then fills
 * the description directly and loads actor and category from the film database on an I/O thread.
 * Only one lookup is kept alive at a time through filmInfoDisposable, which is disposed when the
 * view goes away, together with the event subscription.
 */
package com.quamevan.player.play;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.ColorUtil;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ad.controller.AdCallback;
import com.quamevan.player.common.ad.controller.VideoBrefAdCtr;
import com.quamevan.player.common.widget.ExpandableTextViewComment;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.FilmMain;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPlayBrefFragment extends BaseFragment {
    private FrameLayout adContainer;
    private TextView actorText;
    private TextView categoryText;
    private ExpandableTextViewComment expandableTextView;
    /**
     * Created once per fragment instance in showAd and reused on later calls.
     */
    private VideoBrefAdCtr videoBrefAdCtr;
    /**
     * Handle to the running actor/category lookup; it is replaced on each new PrefEvent and
     * cleared in onDestroyView.
     */
    private Disposable filmInfoDisposable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_play_bref, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any existing registration is dropped first. Registering again only after the views are
        // looked up matters because a sticky PrefEvent can be delivered as soon as the fragment
        // subscribes, and initViewInfo writes into these views.
        unregisterEventBus();
        // categoryText gets the view with id video_pref_actor and actorText the one with id
        // video_pref_category, so category text lands in the former and actor text in the latter.
        categoryText = (TextView) view.findViewById(R.id.video_pref_actor);
        expandableTextView = (ExpandableTextViewComment) view.findViewById(R.id.video_pref_expandable_text);
        actorText = (TextView) view.findViewById(R.id.video_pref_category);
        adContainer = (FrameLayout) view.findViewById(R.id.video_pref_ad);

        registerEventBus();
        showAd();
    }

    private void showAd() {
        if (videoBrefAdCtr == null) {
            videoBrefAdCtr = new VideoBrefAdCtr();
        }

        // Without a context the fragment is detached, so no ad is requested.
        if (getContext() == null) {
            return;
        }
        videoBrefAdCtr.showAd(getContext(), adContainer, new AdCallback() {
            @Nullable
            @Override
            public Object doSomething(String action, Object... objects) {
                // On either close action the ad container is removed from its parent. Any other
                // action is ignored, and the callback always returns null.
                if (action.equals("onClosed") || action.equals("onAdClosed")) {
                    ViewGroup adContainerParent = (ViewGroup) adContainer.getParent();
                    adContainerParent.removeView(adContainer);
                }
                return null;
            }
        });
    }

    private void initViewInfo(FilmMain filmMain) {
        // A null film leaves the views as they are.
        if (filmMain != null) {
            final String filmID = filmMain.getFilm_id();
            final int tipColor = ColorUtil.getColor(R.color.video_play_tip);
            final int tipContentColor = ColorUtil.getColor(R.color.video_play_tip_content);
            // Disposing the previous lookup keeps an older, slower result from overwriting the
            // text for the film now shown.
            if (filmInfoDisposable != null) {
                filmInfoDisposable.dispose();
            }
            filmInfoDisposable = Observable.create(new ObservableOnSubscribe<FilmDBUtil.FilmInfo>() {
                @Override
                public void subscribe(ObservableEmitter<FilmDBUtil.FilmInfo> emitter) throws Exception {
                    // Emits one FilmInfo: the query runs on an I/O thread and the result is
                    // delivered on the main thread. Any exception goes to the error consumer and
                    // is only logged.
                    emitter.onNext(FilmDBUtil.getVideoInfo(getContext(), filmID, null));
                }
            }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FilmDBUtil.FilmInfo>() {
                    @Override
                    public void accept(FilmDBUtil.FilmInfo filmInfo) throws Exception {
                        CharSequence actorStr = TextUtil.getTextWithTip(TextUtil.getString(R.string.actor) + ": ", filmInfo.getActor(), tipColor, tipContentColor);
                        // When the formatted text is empty, the localized unknown string is shown
                        // instead.
                        actorText.setText(TextUtil.isEmpty(actorStr) ? TextUtil.getString(R.string.unknown) : actorStr);

                        CharSequence categoryStr = TextUtil.getTextWithTip(TextUtil.getString(R.string.category) + ": ", filmInfo.getCategory(), tipColor, tipContentColor);
                        categoryText.setText(TextUtil.isEmpty(categoryStr) ? TextUtil.getString(R.string.unknown) : categoryStr);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable);
                    }
                });

            // The description comes from the FilmMain itself, so it appears without waiting for
            // the database lookup; a null result hides the expandable view.
            SpannableStringBuilder prefText = TextUtil.getTextWithTip(TextUtil.getString(R.string.pref) + ": ", filmMain.getDetail(), tipColor, tipContentColor);
            if (prefText != null) {
                expandableTextView.setText(prefText);
            } else {
                expandableTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gradient cache shared by all instances, built on the first getColor call.
     */
    private static List<Integer> colors = null;

    /**
     * Maps a score to one color of a 100-step gradient through three fixed colors. The score is
     * multiplied by 10 and truncated to pick the step; for example, 7.56 gives (int) 75.6 = 75.
     */
    int getColor(double score) {
        int[] cs = new int[]{
            Color.parseColor("#01d009"),
            Color.parseColor("#f7e11e"),
            Color.parseColor("#e12016")
        };
        if (colors == null) {
            colors = ColorUtil.getLineGradientColors(cs, 100);
        }

        return ColorUtil.getColor(colors, (int) (score * 10));
    }

    /**
     * The container must be non-null; a null fragmentManager returns before anything is posted.
     * The sticky event goes out before the transaction so the new fragment finds it when it
     * subscribes. If the container already has children the new fragment replaces them, otherwise
     * it is added; commit is asynchronous, so the fragment starts later.
     */
    public static void showPref(FilmMain filmMain, ViewGroup container, FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        EventBus.getDefault().postSticky(new PrefEvent(filmMain));
        if (container.getChildCount() > 0) {
            fragmentManager.beginTransaction().replace(container.getId(), new VideoPlayBrefFragment()).commit();
        } else {
            fragmentManager.beginTransaction().add(container.getId(), new VideoPlayBrefFragment()).commit();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventReceive(PrefEvent event) {
        initViewInfo(event.filmMain);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing and disposing here keep events and lookup results from reaching views that
        // no longer exist.
        unregisterEventBus();
        if (filmInfoDisposable != null) {
            filmInfoDisposable.dispose();
            filmInfoDisposable = null;
        }
    }

    /**
     * Sticky carrier of the film to show; EventBus keeps the latest one for fragments that
     * subscribe later.
     */
    public static class PrefEvent {
        public FilmMain filmMain;

        public PrefEvent(FilmMain filmMain) {
            this.filmMain = filmMain;
        }
    }
}
