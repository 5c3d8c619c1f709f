/*
 * Provides the search box and search button for the parent search screen, and turns input into
 * searches passed to an OnButtonClickListener. A search can start from the button, from the
 * keyboard's search, done or next action or Enter key, or from a picked autocomplete suggestion,
 * and each path ends in doSearch. doSearch falls back to the hint word for empty input and refuses
 * searches once searchCountLimit is reached, until a timer started in onViewCreated resets the
 * counter every searchTimeLimit seconds. The autocomplete adapter must be set before the view is
 * created. It also requests a short link in the background and shows it in a label when one comes
 * back.
 */
package com.quamevan.player.search;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.player.MrwDwz;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.search.adapter.AutoCompleteTvAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.altevia.player.db.search.DBSearchManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 这个fragment向searchFragment提供一个编辑框和一个搜索按钮；接收searchFragment的客户输入操作指令
 */
public class SearchBarInputFragment extends Fragment implements View.OnClickListener {

    private AutoCompleteTextView tv_auto;
    AutoCompleteTvAdapter adapter = null;
    private TextView mDoSearch_tv;
    /**
     * The last trimmed text of the field, kept up to date by the text watcher. It outlives the
     * view and is put back into the field in onCreateView.
     */
    private String search_wrods = "";
    /**
     * Default word from the "str_title" argument, shown as the hint and searched when the field is
     * empty.
     */
    private String hint_wrods = "";
    /**
     * The word of the previous button search; the button ignores an immediate repeat of it.
     */
    private String lastSearchWord = "";
    private OnButtonClickListener onButtonClickListener; //监听按钮的点击事件
    private EditextClearListener mEditextClearListener;
    private ImageView bt_back;

    /**
     * With these values, at most three searches can start between two resets of searchCount, which
     * happen every 30 seconds.
     */
    private int searchTimeLimit = 30;  //30秒内只允许做searchCountLimit 次查询操作。
    private int searchCountLimit = 3;
    /**
     * Incremented only after a search is handed to the listener, and set back to 0 on each timer
     * tick.
     */
    private AtomicInteger searchCount = new AtomicInteger(0);
    private Disposable disSearchLimit = null;
    private TextView mFlagShortUrlTv;

    /**
     * With flag 0, stores the word in the search history through DBSearchManager; other flag
     * values do nothing. getContext() is read when run executes, not when the object is built.
     */
    private class MyRunnable implements Runnable {
        private String search_wrods;
        private int flag;

        @Override
        public void run() {
            if (flag == 0) {//入库
                DBSearchManager.updateSearchHistory(getContext(), search_wrods);
            }
        }

        public MyRunnable(int flag, String search_wrods) {
            this.flag = flag;
            this.search_wrods = search_wrods;
        }
    }

    public SearchBarInputFragment() {

    }

    /**
     * Must be called before onCreateView, the only place the adapter is attached to the field.
     */
    public void setAdapter(AutoCompleteTvAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search_input_layout, null);
        tv_auto = (AutoCompleteTextView) view.findViewById(R.id.et_fragment_search_input);
        mDoSearch_tv = (TextView) view.findViewById(R.id.tv_do_search);
        bt_back = (ImageView) view.findViewById(R.id.bt_back);

        mDoSearch_tv.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        if (tv_auto != null && adapter != null) {
            tv_auto.setAdapter(adapter);
        }

        Bundle bundle = getArguments();
        // The hint is replaced only when the argument is present and non-empty.
        if (bundle != null && bundle.getString("str_title") != null && bundle.getString("str_title").length() > 0) {
            String hint_wrods = bundle.getString("str_title");
            this.hint_wrods = hint_wrods;

            tv_auto.setHint(this.hint_wrods);
        }

        if (tv_auto != null) {
            tv_auto.addTextChangedListener(new TextChangeLinsener());
            tv_auto.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Index 2 of the compound drawables is the right-hand one, where the text
                    // watcher places the clear icon.
                    Drawable drawable = tv_auto.getCompoundDrawables()[2];
                    if (null != drawable) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            float eventX = event.getRawX();
                            // 右侧清除图标左边缘的位置
                            int clearIconLeft = tv_auto.getRight() - tv_auto.getPaddingRight() - drawable.getBounds().width();
                            // A touch released at or to the right of that edge counts as a tap on
                            // the icon. The clear listener then resets the field's look and
                            // returns to the previous fragment.
                            if (eventX >= clearIconLeft) {
                                if (mEditextClearListener != null) {
                                    mEditextClearListener.updaEditextUI(tv_auto, R.drawable.ic_search_gray);
                                    mEditextClearListener.goBackLastFragment();
                                }
                            }
                        }
                    }
                    // Returning false lets the field still handle the touch as usual.
                    return false;
                }
            });

            tv_auto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Enter is matched only on key down, so one press does not search twice, once
                    // on down and once on up.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH
                            || actionId == EditorInfo.IME_ACTION_DONE
                            || actionId == EditorInfo.IME_ACTION_NEXT
                            || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {

                        doSearch(tv_auto.getText().toString().trim());
                        setSelecttionLocation(tv_auto);
                        tv_auto.clearFocus();

                    }
                    // Returning false leaves the action to the default handling as well.
                    return false;
                }
            });
            tv_auto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the field's text when the suggestion is picked; the suggestion object
                    // itself is not used.
                    search_wrods = tv_auto.getText().toString().trim();
                    doSearch(search_wrods);
                }
            });
            // The field starts with no clear icon; the text watcher adds it once text is typed.
            tv_auto.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // Restores the word typed before the view was recreated, with the cursor at its end.
        if (search_wrods != null && !search_wrods.isEmpty()) {
            tv_auto.setText(search_wrods);
            setSelecttionLocation(tv_auto);
            tv_auto.clearFocus();
        }
        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //这里限制查询的次数
        if (disSearchLimit != null) {
            // Disposes a timer left from an earlier view, so recreating the view does not leave
            // two timers running.
            disSearchLimit.dispose();
        }
        // interval(0, ...) fires at once and then every searchTimeLimit seconds, each time setting
        // the counter back to 0. Errors go to LogUtil.e.
        disSearchLimit = Observable.interval(0, searchTimeLimit, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((aLong) -> searchCount.set(0), LogUtil::e);

        //addFlag
        mFlagShortUrlTv = view.findViewById(R.id.tv_flag_short_url);
        // The label is filled only when the layout contains it.
        if (mFlagShortUrlTv != null) {
            addShortUrlFlag(mFlagShortUrlTv);
        }
    }

    private void addShortUrlFlag(TextView view) {
        // Changes to the label are posted to a Handler on the main looper, so they run on the UI
        // thread whichever thread delivers these callbacks.
        MrwDwz.Companion.createShortUrl(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("----创建短链接出错: ", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Unsuccessful responses and empty bodies are dropped without a log entry.
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    if (null != responseBody) {
                        try {
                            String jsonString = responseBody.string();
                            MrwDwz.UrlResponse urlRes = new Gson()
                                    .fromJson(jsonString, MrwDwz.UrlResponse.class);
                            // An empty err field means success. The url is then shown through the
                            // tips_of_short_url string.
                            if (TextUtil.isEmpty(urlRes.getErr())) {
                                String shortUrl = urlRes.getUrl();
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.setVisibility(View.VISIBLE);
                                        view.setText(TextUtil.getString(R.string.tips_of_short_url,
                                                shortUrl));
                                    }
                                });
                            } else {
                                LogUtil.e("----创建短链接出错: ", urlRes.getErr());
                            }
                        } catch (JsonParseException e) {
                            LogUtil.e("----解析短链接返回出错: ", e.getMessage());
                        } catch (Exception e) {
                            LogUtil.e("----创建短链接出错: ", e.getMessage());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_do_search) {
            String input_str=tv_auto.getText().toString().trim();
            // Empty input is replaced by the hint word, and the field is cleared so the hint
            // shows.
            if (TextUtil.isEmpty(input_str)) {
                input_str = hint_wrods;
                tv_auto.setText("");
                tv_auto.setHint(input_str);
            }
            // An immediate repeat of the last button search is ignored. The word is recorded only
            // while under the limit. For example, after "a", "b" and "c" in one window the count
            // is 3, so pressing for "d" shows the limit message without recording "d", and "d" can
            // be tried again after the reset.
            if (!lastSearchWord.equals(input_str)) {
                if (searchCount.get() < searchCountLimit) {
                    lastSearchWord = input_str;
                }
                doSearch(input_str);
            }

        } else if (v.getId() == R.id.bt_back) {
            if (onButtonClickListener != null) {
                onButtonClickListener.doBack();
            }
        }
    }

    private void doSearch(String input_str) {
        // 在这里执行搜索之前先检查一下查询次数是否超限。
        if (searchCount.get() >= searchCountLimit) {
            ToastUtils.show(R.string.search_limit);
            return;
        }
        //如果是空的就搜索默认词
        if (TextUtil.isEmpty(input_str)) {
            input_str = hint_wrods;
            tv_auto.setText("");
            tv_auto.setHint(input_str);
        }
        //执行搜索
        if (onButtonClickListener != null && !TextUtil.isEmpty(input_str)) {
            // History is written before results are requested. The count rises only here, so
            // rejected or invalid input does not use up the limit.
            onButtonClickListener.insertData(input_str);
            onButtonClickListener.getResultList(input_str);
            searchCount.incrementAndGet();
        } else {
            // Reached when no listener is set or when both the input and the hint are empty.
            ToastUtils.show(R.string.invalid_input);
        }

    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.onButtonClickListener = listener;

    }

    /**
     * 这个监听器提供给外部调用者和SearchBarInputFragment通信确认行为
     */
    public interface OnButtonClickListener {
        //按搜索词获取结果列表
        void getResultList(String input_str);

        //把搜索词插入到本地数据库作为本地搜索记录
        void insertData(String input_str);

        /**
         * 执行返回动作
         */
        void doBack();

    }

    public AutoCompleteTextView getEditText() {
        // Gives the owner the field itself; it is null before onCreateView has run.
        return tv_auto;
    }

    private class TextChangeLinsener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon is added when text appears; emptying the field does not remove it
            // here.
            if (s.length() > 0) {
                tv_auto.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.ic_clear), null);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps search_wrods in step with the field, so onCreateView can restore it.
            search_wrods = tv_auto.getText().toString().trim();
        }
    }

    /**
     * 调整光标至最末尾
     */
    public static void setSelecttionLocation(EditText editText) {
        if (editText != null) {
            // Places the cursor after the last character.
            editText.setSelection(editText.getText().length());
        }
    }


    public interface EditextClearListener {
        void updaEditextUI(EditText editText, int drawalbleResId);

        void goBackLastFragment();
    }

    public void setEditextClearListener(EditextClearListener editextClearListener) {
        this.mEditextClearListener = editextClearListener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the reset timer together with the view; onViewCreated starts a new one.
        if (null != disSearchLimit) {
            disSearchLimit.dispose();
        }
    }
}
