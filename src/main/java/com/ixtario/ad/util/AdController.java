/*
 * Loads one ad at a time on a single background thread, passes the result back to the main thread,
 * and binds it into a view group the caller supplies. create must run on the main thread. It
 * either replays a recent successful result or starts a fresh load, and each load replaces the
 * current AdHolder, so results from older loads are dropped. A loaded-result runnable reports
 * success or failure to the listener. bindViewData hands the container to the current holder,
 * which fills images and texts, wires click and close handlers, reports exposure once an image has
 * a drawable and passes the visibility check, and then runs a per-second skip countdown that
 * closes the ad.
 */
package com.ixtario.ad.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtario.ad.core.ContentUrl;
import com.ixtario.ad.core.ImageLoader;
import com.ixtario.ad.core.MaterialUrl;
import com.ixtario.ad.core.XPandAdAgent;
import com.ixtario.ad.core.XPandAdData;
import com.ixtario.ad.core.XPandErr;
import com.ixtario.ad.core.XpandAdListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class handles ad loading process and data binding.
 */

public class AdController {
    /**
     * Holds the most recent load's state. Every loadNewAd replaces it, and loadAd compares it by
     * identity so that only a result meant for it is applied.
     */
    private AdHolder _adHolder = null;
    private XpandAdListener listener = null;
    /**
     * Created lazily on the first create call. Because create checks the main thread first, this
     * Handler binds to the main looper, and every load callback is posted through it.
     */
    private Handler handler;
    private Util util = new Util();
    private String userAgent;
    /**
     * Wall-clock time in ms when the last load started. 0 means no load yet, which forces a load
     * in create.
     */
    private long lastCreateTime = 0;
    /**
     * Future of the latest submitted load. A newer load cancels it without interrupting, so a load
     * that is already running still finishes, but the holder check drops its result.
     */
    private Future<Boolean> loadTask;
    // Single background thread used for loading ads.
    private ExecutorService single = Executors.newSingleThreadExecutor();

    /**
     * Creates an ad.
     *
     * @param context The context.
     * @param listener The listeners use to listen to ad loading status.
     * @param imageLoader The image loader.
     */
    public final void create(Context context, String adId, XpandAdListener listener, ImageLoader imageLoader) {
        // Delegates with forceNew false, so a successful ad loaded less than 30 minutes ago is
        // replayed instead of fetched again.
        create(context, adId, listener, imageLoader, false);
    }

    /**
     * Creates a new ad or re-displays an old one.
     *
     * @param forceNew <code>true</code> to skip the recent-creation check; a new load is then posted to the handler.
     */
    public final void create(Context context, String adId, XpandAdListener listener, ImageLoader imageLoader, Boolean forceNew) {
        XPandLog.d(">>>>> 开始创建广告");
        // Throws IllegalStateException off the main thread before any state is touched. This also
        // guarantees that the Handler created below uses the main looper.
        verifyMainThread();
        XPandLog.d(">>>>> 成功启动广告创建任务");
        if (context == null) {
            listener.onAdFailed(new XPandErr(ErrorCodes.NO_CONTAINER, "Context must not be null!"));
            return;
        }
        if (handler == null)
            handler = new Handler();

        // The user agent is read once per controller and reused for every later load.
        if (userAgent == null)
            userAgent = util.getUserAgent(context);
        this.listener = listener;

        // Clears the views bound by the previous holder before a new or replayed ad is shown.
        if (_adHolder != null)
            _adHolder.resetResources();

        // With forceNew, before any load, or after 1,800,000 ms (30 minutes) since the last load,
        // a new load starts, and it is posted first when forceNew is true. Otherwise a cached ad
        // with adCode 0 is replayed through the handler. Only when there is no such ad does a new
        // load start.
        if (forceNew || lastCreateTime == 0 || (System.currentTimeMillis() - lastCreateTime) > 1800000L) {
            loadNewAd(forceNew, handler, adId, listener, imageLoader, userAgent);
        } else if (_adHolder != null && _adHolder.adData != null && _adHolder.adData.c == 0) {
            // Replay goes through the handler, so the listener hears back only after create
            // returns, just as with a fresh load.
            handler.post(new ADLoadedRunnable(_adHolder.adData, listener));
        } else {
            loadNewAd(forceNew, handler, adId, listener, imageLoader, userAgent);
        }
    }

    private void loadNewAd(boolean postLoad, Handler handler, String adId, XpandAdListener listener, ImageLoader imageLoader, String userAgent) {
        // Set when the load starts, not when it succeeds. A failed or still pending load inside
        // the 30-minute window still leads to a new load in create, because the new holder has no
        // data with c equal to 0.
        lastCreateTime = System.currentTimeMillis();
        // The new holder must exist before loadAd runs, since loadAd captures _adHolder as the
        // target the result has to match.
        _adHolder = new AdHolder(adId, listener, imageLoader);
        XPandLog.d(">>>>> 启动获取广告任务");
        // Cancel previous one
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        // With postLoad true, the submit waits for the handler's next turn and loadTask is
        // assigned later on the main thread. With false, the load is submitted at once.
        if (postLoad) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadTask = loadAd(adId);
                }
            });
        } else {
            loadTask = loadAd(adId);
        }
    }

    //Load ad in background
    private Future<Boolean> loadAd(final String aid) {
        // Captured on the main thread; the result is applied only while this holder is current.
        final AdHolder target = _adHolder;
        // The single-thread executor runs loads one after another in submission order. A queued
        // load that was cancelled earlier never runs.
        return single.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    // The fetch runs on the executor thread. Any Throwable from it, or from
                    // posting below, becomes an EX_GET_AD failure posted to the listener that is
                    // current at that moment.
                    final XPandAdData data = util.getAd(XPandAdAgent.getAppContext(), aid, userAgent);
                    XPandLog.d(">>>>> 开始处理广告结果");
                    // The data goes only to the holder that started this load, and only if that
                    // holder is still current when the result reaches the main thread.
                    if (target != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Identity check on the main thread: if create started another
                                // load in between, _adHolder has changed and this result is
                                // discarded. The listener used is the controller's field as read
                                // when this runnable runs.
                                if (target == _adHolder) {
                                    // Stored before the callback, so a later create can replay it
                                    // and bindViewData can bind it.
                                    target.adData = data;
                                    new ADLoadedRunnable(data, listener).run();
                                }
                            }
                        });

                    }
                    // true means only that the fetch returned without throwing, whether or not it
                    // carried an ad.
                    return true;
                } catch (Throwable e) {
                    XPandLog.e(e);
                    handler.post(new ADFailedRunnable(listener));
                    return false;
                }
            }
        });
    }

    private void verifyMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Expected to be called on the main thread but"
                    + " was " + Thread.currentThread().getName());
        }
    }

    /**
     * Runs on the main thread and turns fetched data into listener callbacks. A null listener logs
     * and stops. Null data gives ERR_RETURN. A deep-link ad whose package is not installed, or
     * whose check throws, gives NO_AD. c equal to 0 is success, and any other c is reported as the
     * error.
     */
    private final class ADLoadedRunnable implements Runnable {
        private XPandAdData _adData;
        private XpandAdListener listener;
        private Util util = new Util();

        public ADLoadedRunnable(XPandAdData data, XpandAdListener listener) {
            _adData = data;
            this.listener = listener;
        }

        public void run() {
            XPandLog.d(">>>>> 处理广告结果");
            if (listener == null) {
                XPandLog.e(new IllegalStateException("No listener is specified!"));
                return;
            }

            if (_adData == null) {
                listener.onAdFailed(new XPandErr(ErrorCodes.ERR_RETURN, "No ad return!"));
                return;
            }

            try {
                // The install check applies only when both the deep link and its package are set.
                // Data with just one of them passes.
                if (_adData.deeplink != null && _adData.deeplinkpackage != null) {
                    if (!util.isInstalled(XPandAdAgent.getAppContext(), _adData.deeplinkpackage)) {
                        listener.onAdFailed(new XPandErr(ErrorCodes.NO_AD, "No ad return!"));
                        return;
                    }
                }
            } catch (Exception ex) {
                listener.onAdFailed(new XPandErr(ErrorCodes.NO_AD, "No ad return!"));
                return;
            }

            // On success the listener gets onADLoaded first and then the four onAdViewBind calls
            // from showAd.
            if (_adData.c == 0) {
                XPandLog.d(">>>>> 开始创建广告");
                listener.onADLoaded(_adData);

                showAd(_adData);

            } else {
                XPandLog.d(">>>>> 广告异常", _adData.c, _adData.d);

                // Reset cached server time
                if (_adData.c == 112) {
                    XPandAdAgent.serverTime = 0L;
                    XPandAdAgent.lastGetTime = 0L;
                }
                // Every nonzero c, 112 included, ends here, with c as the error code and d as the
                // message.
                listener.onAdFailed(new XPandErr(_adData.c, _adData.d));
            }
        }

        /**
         * Offers the same ad four ways: single image with single text, single image with the full
         * tcs list, the full mcs list with single text, and both full lists.
         */
        private void showAd(XPandAdData adData) {
            listener.onAdViewBind(util.getSingleAdImage(adData),
                    util.getSingleText(adData));
            listener.onAdViewBind(util.getSingleAdImage(adData),
                    adData.tcs);
            listener.onAdViewBind(adData.mcs,
                    util.getSingleText(adData));
            listener.onAdViewBind(adData.mcs,
                    adData.tcs);
        }
    }

    private final class ADFailedRunnable implements Runnable {
        private XpandAdListener listener;

        public ADFailedRunnable(XpandAdListener listener) {
            this.listener = listener;
        }

        public void run() {
            // Always EX_GET_AD with an empty message. The listener was captured on the executor
            // thread when the load threw.
            listener.onAdFailed(new XPandErr(ErrorCodes.EX_GET_AD, ""));
        }
    }


    /**
     * Binds ad data to the view group. You should call this method after
     * successful loading.
     *
     * @param viewGroup The viewgroup laying out the ad view.
     * @param addClicks Whether add click listeners to views whose content
     *                  description is "IXTARIO_CLICK_FLAG", or to the view group
     *                  itself if there are none.
     */
    public final void bindViewData(ViewGroup viewGroup, boolean addClicks) {
        // With a null container the failure reaches the listener only if create has set one.
        // Otherwise the call is ignored, and before any create there is no holder to bind.
        if (viewGroup == null) {
            if (listener != null)
                listener.onAdFailed(new XPandErr(ErrorCodes.NO_CONTAINER,
                        "The ad container 'viewGroup' must not be null!"));
            return;
        }
        if (_adHolder != null)
            _adHolder.bindViewData(viewGroup, addClicks);
    }

    /**
     * Close current ad.
     */
    public final void closeAd() {
        // Does nothing before the first load. Otherwise the current holder stops its timers and
        // lets the listener decide whether to clear the views.
        if (_adHolder != null)
            _adHolder.closeAd();
    }

    /**
     * Per-load state: listener, image loader, fetched data and the views found in the bound
     * container. It serves as its own pre-draw listener for exposure and as its own Runnable for
     * one countdown step, so adding, removing and posting all use this same instance.
     */
    final static class AdHolder implements
            ViewTreeObserver.OnPreDrawListener, Runnable {

        /**
         * Shared by all holders, so each holder gets a distinct id starting at 1, which becomes
         * the container's tag when bound.
         */
        private static AtomicInteger idGen = new AtomicInteger();
        private String adId;
        private XpandAdListener listener;
        private ImageLoader imageLoader;

        private int id = idGen.incrementAndGet();
        /**
         * Makes bindData a no-op until resetResources clears it again.
         */
        private boolean binded = false;
        private XPandAdData adData = null;
        /**
         * Non-null only while a countdown is active. It is set and nulled under the holder's
         * monitor, and the Timer thread reads it under that same monitor.
         */
        private Handler skipHandler = null;
        /**
         * Main-looper handler for the fallback close that bindViewData schedules when a skip
         * progress bar exists.
         */
        private Handler timeOutHandler = new Handler(Looper.getMainLooper());
        private Util util = new Util();
        private Timer timer;
        private ReentrantLock skipTimerLock = new ReentrantLock();
        ViewHolder holder = new ViewHolder();

        public AdHolder(String adId, XpandAdListener listener, ImageLoader imageLoader) {
            this.adId = adId;
            this.listener = listener;
            this.imageLoader = imageLoader;
        }

        /**
         * Each slot is looked up by the agent's view ids, and an id that is not found leaves that
         * slot null so its steps below are skipped. The order matters: resetResources calls
         * stopTimer, which removes the timeout, so the timeout must be scheduled after the reset,
         * and data is bound last.
         */
        void bindViewData(ViewGroup viewGroup, Boolean addClicks) {
            holder.viewGroup = viewGroup;

            holder.image = (ImageView) viewGroup.findViewById(XPandAdAgent.mcsImage);
            holder.icon = (ImageView) viewGroup.findViewById(XPandAdAgent.mcsIcon);
            holder.image1 = (ImageView) viewGroup.findViewById(XPandAdAgent.mcsImage1);
            holder.image2 = (ImageView) viewGroup.findViewById(XPandAdAgent.mcsImage2);
            holder.image3 = (ImageView) viewGroup.findViewById(XPandAdAgent.mcsImage3);

            holder.title = (TextView) viewGroup.findViewById(XPandAdAgent.tcsTitle);
            holder.subtitle = (TextView) viewGroup.findViewById(XPandAdAgent.tcsSubtitle);
            holder.description = (TextView) viewGroup.findViewById(XPandAdAgent.tcsDescription);
            holder.appName = (TextView) viewGroup.findViewById(XPandAdAgent.tcsAppName);
            holder.pkgName = (TextView) viewGroup.findViewById(XPandAdAgent.tcsPackageName);
            holder.adSkipProgress = (ProgressBar) viewGroup.findViewById(XPandAdAgent.skipDelayProgress);
            holder.adSkipText = viewGroup.findViewById(XPandAdAgent.skipText);
            holder.adSkip = viewGroup.findViewById(XPandAdAgent.skip);
            holder.closeBtn = viewGroup.findViewById(XPandAdAgent.closeBtn);
            holder.adFlag = viewGroup.findViewById(XPandAdAgent.adFlag);
            viewGroup.setTag(id);

            // Clear data
            resetResources();

            if (addClicks) {
                ArrayList<View> clickableViews = new ArrayList<>();
                // Matches descendants by content-description text. If none match, the whole
                // container becomes the click target.
                viewGroup.findViewsWithText(clickableViews,
                        "IXTARIO_CLICK_FLAG",
                        View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

                if (clickableViews.size() == 0) {
                    // use viewGroup
                    addAdClickView(viewGroup);
                } else {
                    // use specified views
                    for (View v : clickableViews) {
                        addAdClickView(v);
                    }
                }
            }

            // The close button, skip text and skip progress bar all lead to closeAd.
            if (holder.closeBtn != null) {
                holder.closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeAd();
                    }
                });
            }
            if (holder.adSkipText != null) {
                holder.adSkipText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeAd();
                    }
                });
            }

            if (holder.adSkipProgress != null) {
                // Fallback close fires after the bar's max plus 2 seconds; for example, max 5
                // gives (5 + 2) * 1000 = 7000 ms. startSkipTimer removes it once the countdown
                // begins, and stopTimer removes it on close or reset.
                timeOutHandler.postDelayed(timeOutRunnable, (holder.adSkipProgress.getMax() + 2) * 1000);
                holder.adSkipProgress.setClickable(true);
                holder.adSkipProgress.setFocusable(true);
                holder.adSkipProgress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeAd();
                    }
                });
            }
            // Exposure listeners are attached before bindData, so a draw after an image loads can
            // report exposure.
            addImageExposure();
            bindData(viewGroup);
        }

        /**
         * Closes the ad if no countdown has replaced it before the fallback delay ends.
         */
        private Runnable timeOutRunnable = new Runnable() {
            public void run() {
                closeAd();
            }
        };

        /**
         * Used by resetResources, so the close button stays hidden until showAdReadyUI runs after
         * exposure.
         */
        private void hideAdReadyUI() {
            if (holder.closeBtn != null) {
                holder.closeBtn.setVisibility(View.INVISIBLE);
            }

            if (holder.adFlag != null) {
                holder.adFlag.setVisibility(View.INVISIBLE);
            }

            hideSkipUI();
        }

        /**
         * Reached from onPreDraw after exposure is reported. It shows close, tells the listener
         * the ad is displayed, then starts the countdown.
         */
        private void showAdReadyUI() {
            if (holder.closeBtn != null) {
                holder.closeBtn.setVisibility(View.VISIBLE);
            }

            listener.onAdDisplay();

            // Start Timer at this time
            startSkipTimer();
        }

        private void hideSkipUI() {
            if (holder.adSkipProgress != null) {
                holder.adSkipProgress.setVisibility(View.INVISIBLE);
            }
            if (holder.adSkip != null) {
                holder.adSkip.setVisibility(View.INVISIBLE);
            }

            if (holder.adSkipText != null) {
                holder.adSkipText.setVisibility(View.INVISIBLE);
            }
        }

        // Show skip related UI
        private void showSkipUI() {
            if (holder.adSkipProgress != null) {
                holder.adSkipProgress.setVisibility(View.VISIBLE);
            }
            if (holder.adSkip != null) {
                holder.adSkip.setVisibility(View.VISIBLE);
            }

            if (holder.adSkipText != null) {
                holder.adSkipText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Nulls skipHandler under the lock first, so a Timer tick that reads it afterwards posts
         * nothing. The Timer and the timeout are always stopped; pending ticks are removed only
         * if a handler existed.
         */
        private void stopTimer() {
            synchronized (this) {
                Handler tmp = skipHandler;
                skipHandler = null;
                if (timer != null)
                    timer.cancel();

                if (tmp != null) {
                    tmp.removeCallbacks(AdHolder.this);
                }
                timeOutHandler.removeCallbacks(timeOutRunnable);
            }
        }

        // Counts the skip progress bar down once per second.
        private void startSkipTimer() {
            // A new Handler binds to the caller's looper. It is reached from onPreDraw on the main
            // thread, so the countdown steps run there.
            synchronized (this) {
                skipHandler = new Handler();
            }

            // Without a progress bar no countdown runs and no fallback timeout was scheduled, so
            // the ad stays until a button or the caller closes it.
            if (holder.adSkipProgress == null)
                return;

            showSkipUI();
            if (timer != null)
                timer.cancel();

            // The bar starts full, and run() lowers it by one per tick.
            holder.adSkipProgress.setProgress(holder.adSkipProgress.getMax());
            // The countdown takes over from the fallback close.
            timeOutHandler.removeCallbacks(timeOutRunnable);

            timer = new Timer();
            // The first tick comes after 1000 ms and then every 1000 ms. Each tick posts this
            // holder to skipHandler, so the view change happens on the main thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Once progress is 0 the timer cancels itself, but this last tick still posts
                    // one more step.
                    if (holder.adSkipProgress.getProgress() == 0) {
                        timer.cancel();
                    }
                    synchronized (AdHolder.this) {
                        try {
                            if (skipHandler != null)
                                skipHandler.post(AdHolder.this);
                        } catch (Exception e) {
                            XPandLog.e(e);
                        }
                    }
                }
            }, 1000, 1000);
        }

        /**
         * One countdown step on the main thread. With max 3 the steps go 3 to 2, then 2 to 1, and
         * at 1 the bar is set to 0 and closeAd runs, so the ad closes about max seconds after the
         * countdown starts.
         */
        public void run() {
            if (holder.adSkipProgress == null)
                return;
            if (holder.adSkipProgress.getProgress() == 1) {
                holder.adSkipProgress.setProgress(0);
                closeAd();
            } else {
                holder.adSkipProgress.setProgress(
                        holder.adSkipProgress.getProgress() - 1);
            }
        }

        // Close ad.
        void closeAd() {
            // Timers are stopped before the listener hears of the close. If onAdClosed returns
            // false, the holder also clears its views; true leaves them as they are.
            stopTimer();
            hideSkipUI();
            XPandLog.d("---------- onAdClosed ----------");
            if (!listener.onAdClosed())
                resetResources();
        }

        /**
         * Clicks do nothing until adData is set. Then the data handles the click with this view
         * and the ad id, and the listener is told afterwards.
         */
        private void addAdClickView(View view) {
            view.setClickable(true);
            view.setFocusable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adData != null) {
                        adData.onAdClick(view, view.getContext(), adId);
                        listener.onAdClicked();
                    }
                }
            });
        }

        /**
         * binded is set only after the null-data check, so a bind with no data reports NO_AD and
         * can be tried again on the next bindViewData.
         */
        private void bindData(ViewGroup viewGroup) {
            if (binded)
                return;

            try {

                XPandAdData customAdData = adData;
                if (customAdData == null) {
                    listener.onAdFailed(new XPandErr(ErrorCodes.NO_AD,
                            "No ad data to be bound"));
                    return;
                }
                binded = true;

                // If user only defines one image view but got multiple images,
                // just use one of them.
                if (holder.image != null && holder.image1 == null
                        && holder.image2 == null && holder.image3 == null) {
                    // When image is the only image slot, the helper's single chosen image goes
                    // into it whatever its material name. If none is found, EX_AD_INFO ends
                    // binding before the icon and the texts are filled.
                    MaterialUrl murl = util.getSingleAdImage(customAdData);
                    if (murl == null) {
                        listener.onAdFailed(new XPandErr(ErrorCodes.EX_AD_INFO,
                                "Failed to load ad image!"));
                        return;
                    }

                    String url = murl.url;
                    // Passes measured sizes, which are 0 if the view has not been measured yet.
                    imageLoader.loadImage(customAdData, holder.image, url, holder.image.getMeasuredWidth(),
                            holder.image.getMeasuredHeight(), true);
                } else {
                    // Always read material 'image'
                    loadImageIfExists(holder.image, "image");
                }
                // These slots are filled only from materials with a matching name. A slot with no
                // match keeps the bitmap that resetResources cleared.
                loadImageIfExists(holder.icon, "icon");
                loadImageIfExists(holder.image1, "image1");
                loadImageIfExists(holder.image2, "image2");
                loadImageIfExists(holder.image3, "image3");

                // When only the title or only the description is defined,
                // fill it with the single matching text.
                if (holder.title != null && holder.subtitle == null && holder.description == null) {
                    ContentUrl cUrl = util.getSingleTitle(customAdData);
                    if (cUrl != null)
                        holder.title.setText(cUrl.text);
                    else
                        holder.title.setText("");
                } else if (holder.description != null && holder.subtitle == null && holder.title == null) {
                    ContentUrl cUrl = util.getSingleText(customAdData);
                    if (cUrl != null)
                        holder.description.setText(cUrl.text);
                    else
                        holder.description.setText("");
                } else {
                    // Always read 'title', 'description'
                    fillText(holder.title, "title");
                    // In the mixed case each view takes the tcs entry named exactly title or
                    // description. A view with no match keeps the empty text set by
                    // resetResources.
                    fillText(holder.description, "description");
                }

                // Optional fields
                fillText(holder.subtitle, "subtitle");
                fillText(holder.appName, "appname");
                fillText(holder.pkgName, "packagename");

                // The ad flag appears as soon as data is bound, before exposure is reported.
                if (holder.adFlag != null)
                    holder.adFlag.setVisibility(View.VISIBLE);

                // With image views, exposure is reported by the pre-draw listener.
                if (holder.image == null && holder.image1 == null
                        && holder.image2 == null && holder.image3 == null) {
                    // No way of ad expose tracking. So just report here.
                    customAdData.reportExposure(viewGroup);
                }

            } catch (Throwable e) {
                // Any Throwable during binding, including one from the image loader, becomes
                // FAILED_BIND_DATA. binded stays true, so later binds are skipped until
                // resetResources runs.
                listener.onAdFailed(new XPandErr(ErrorCodes.FAILED_BIND_DATA,
                        e.getMessage()));
            }
        }

        /**
         * The first tcs entry whose name matches exactly wins. A null view, null data or null tcs
         * leaves the view unchanged.
         */
        private void fillText(TextView textView, String name) {
            if (textView == null || adData == null
                    || adData.tcs == null)
                return;
            for (ContentUrl c : adData.tcs) {
                if (c.name.equals(name)) {
                    textView.setText(c.text);
                    break;
                }
            }
        }

        /**
         * Runs before each draw of any watched image view's tree. Once the data says exposure was
         * reported, the listeners are removed. Until then, the first existing slot is checked for
         * a drawable and for the visibility rule before exposure is reported and the ready UI is
         * shown. Returning true never cancels a draw.
         */
        @Override
        public boolean onPreDraw() {
            // Report image exposure
            if (adData != null && adData.isReportedExposure()) {
                // Remove listeners
                removeImageExposure();
            } else {
                // Now get inspectee
                ImageView inspectee = getValidImage();

                if (inspectee != null) {
                    if (adData != null && inspectee.getDrawable() != null) {
                        if (util.hasStandardVisibleRec(inspectee)
                                && adData != null) {
                            adData.reportExposure(inspectee);
                            showAdReadyUI();
                        }
                    }
                }
            }
            return true;
        }

        // Find a valid image view
        private ImageView getValidImage() {
            // Priority is image, image1, image2, image3, then icon. Only the first existing slot
            // is inspected, even when another slot holds the drawn image.
            ImageView inspectee = null;
            if (holder.image != null)
                inspectee = holder.image;
            else if (holder.image1 != null)
                inspectee = holder.image1;
            else if (holder.image2 != null)
                inspectee = holder.image2;
            else if (holder.image3 != null)
                inspectee = holder.image3;
            else if (holder.icon != null)
                inspectee = holder.icon;
            return inspectee;
        }

        private void addImageExposure() {
            // The holder itself is registered here, and removeImageExposure removes that same
            // instance from the same five slots.
            ImageView[] views = new ImageView[]{holder.image, holder.image1,
                    holder.image2, holder.image3, holder.icon};

            for (ImageView imageView : views) {
                if (imageView != null)
                    imageView.getViewTreeObserver().addOnPreDrawListener(this);
            }
        }

        private void removeImageExposure() {
            ImageView[] views = new ImageView[]{holder.image, holder.image1,
                    holder.image2, holder.image3, holder.icon};

            for (ImageView imageView : views) {
                if (imageView != null) {
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
            }
        }

        private void loadImageIfExists(ImageView imageView, String name) {
            // Unlike fillText, every material with a matching name starts a load, so duplicate
            // names load into the same view in turn.
            if (adData == null || adData.mcs == null)
                return;
            if (imageView == null)
                return;

            for (MaterialUrl m : adData.mcs) {
                if (m.name.equals(name)) {
                    imageLoader.loadImage(adData, imageView, m.url, imageView.getMeasuredWidth(),
                            imageView.getMeasuredHeight(), true);
                }
            }

        }

        /**
         * Drops a posted countdown step but leaves the Timer running; stopTimer does both.
         */
        void releaseSkip() {
            if (skipHandler != null)
                skipHandler.removeCallbacks(this);
        }

        /**
         * Returns the holder to unbound: clears bitmaps and texts, detaches exposure listeners,
         * hides the ready and skip UI, and stops the timers and the fallback close. Click and
         * close listeners and the container tag stay set.
         */
        void resetResources() {
            binded = false;
            releaseSkip();

            if (holder.image != null)
                holder.image.setImageBitmap(null);
            if (holder.image1 != null)
                holder.image1.setImageBitmap(null);
            if (holder.image2 != null)
                holder.image2.setImageBitmap(null);
            if (holder.image3 != null)
                holder.image3.setImageBitmap(null);
            if (holder.icon != null)
                holder.icon.setImageBitmap(null);
            if (holder.title != null)
                holder.title.setText("");
            if (holder.subtitle != null)
                holder.subtitle.setText("");
            if (holder.description != null)
                holder.description.setText("");
            if (holder.appName != null)
                holder.appName.setText("");
            if (holder.pkgName != null)
                holder.pkgName.setText("");

            removeImageExposure();
            hideAdReadyUI();
            stopTimer();
            hideSkipUI();
        }
    }

    /**
     * Plain slots for the views found in the bound container. Each stays null when its id is
     * absent.
     */
    static class ViewHolder {
        private ViewGroup viewGroup = null;

        private ImageView image = null;
        private ImageView icon = null;
        private ImageView image1 = null;
        private ImageView image2 = null;
        private ImageView image3 = null;

        private TextView title = null;
        private TextView subtitle = null;
        private TextView description = null;
        private TextView appName = null;
        private TextView pkgName = null;

        private ProgressBar adSkipProgress = null;
        private View adSkipText = null;
        private View adSkip = null;
        private View closeBtn = null;

        private View adFlag = null;
    }

}
