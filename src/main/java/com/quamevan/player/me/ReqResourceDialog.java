/*
 * Shows a dialog where the user types a video title and picks a channel to request a missing
 * video. In onCreate a background thread loads channel names and ids from the database into
 * channelMap and presets channelId to the film channel. Radio changes then update channelId from
 * that map. The submit button, the keyboard action or Enter call doRequest, which dismisses the
 * dialog, checks the input, rejects titles already stored in the "sharedpsearchwords" preferences,
 * and asks the database on an io thread whether the request is viable. Only result 2 sends the
 * request through ReqResourceUtil, and an "OK" reply stores the title with its channel id so the
 * same title is refused next time.
 */
package com.quamevan.player.me;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quamevan.player.base.R;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.utils.KeyboardUtils;
import com.quamevan.player.common.widget.BaseDialogFragment;
import com.quamevan.player.utils.ReqResourceUtil;
import com.altevia.player.db.film.DBFilmManager;
import com.altevia.player.db.film.bean.Channel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReqResourceDialog extends BaseDialogFragment implements View.OnClickListener {
    private EditText ediReqName;
    private RadioGroup mRadioGroup;
    private Button btSubmit, btCancel;
    private ImageButton closeBt;
    /**
     * Volatile because the loader thread and the main-thread radio listener both write it, and
     * doRequest reads it; -1 means no channel is known yet, and doRequest refuses to send in that
     * case.
     */
    private volatile Long channelId = -1L;
    /**
     * Synchronized because the loader thread fills it while the radio listener may read it; keys
     * are channel names compared with radio button labels, so a label with no matching name leaves
     * channelId unchanged.
     */
    private Map<String, Long> channelMap = Collections.synchronizedMap(new HashMap<String, Long>());
    private Disposable disposable;
    private String videoName;
    /**
     * Input length at which afterTextChanged shows the upper-limit toast; the text is not cut,
     * only warned about.
     */
    private int limit = 30;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before the view exists so the map is usually filled by the time the user picks a
        // channel.
        initChannelData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_request_resource, container, false);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  //去除默认的黑色边框背景
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题
        initView(rootView);

        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With cancelable off, the back key does not close the dialog; it closes only through the
        // buttons or doRequest.
        setCancelable(false);
        // The null check skips this call when no dialog has been created yet.
        if (getDialog() != null)
            getDialog().setCanceledOnTouchOutside(false);
        return super.onCreateDialog(savedInstanceState);
    }

    public void initChannelData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Channel> list = DBFilmManager.getChannel(getContext());
                for (Channel channel : list) {
                    channelMap.put(channel.getName(), channel.getId());
                }
                // Matches the film radio button checked by default in initView; if no channel has
                // the film name, channelId stays -1 until the user picks a channel that is in the
                // map.
                Long filmId = channelMap.get(TextUtil.getString(R.string.film));
                if (filmId != null) {
                    channelId = filmId;
                }
            }
        }).start();

    }

    private void initView(View view) {
        mRadioGroup = (RadioGroup) view.findViewById(R.id.radg_channel_item);
        btSubmit = (Button) view.findViewById(R.id.bt_submit);
        btSubmit.setOnClickListener(this);
        btCancel = (Button) view.findViewById(R.id.bt_cancel);
        btCancel.setOnClickListener(this);
        closeBt = (ImageButton) view.findViewById(R.id.img_bt_close);
        closeBt.setOnClickListener(this);
        ediReqName = (EditText) view.findViewById(R.id.edi_req_name);
        ediReqName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, Send, Next, or an Enter key-down all submit; returning false lets the
                // editor also run its default handling for the action.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                    doRequest();
                }
                return false;
            }
        });
        ediReqName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With limit 30, the 30th character shows the toast, and every later edit while
                // the length is still 30 or more shows it again.
                if (s.length() >= limit)
                    ToastUtils.show(TextUtil.getString(R.string.the_upper_limit_of_input));
            }
        });
        // Checked before the listener is set, so this initial check does not run it; the film
        // channel id comes from initChannelData instead.
        mRadioGroup.check(R.id.rabt_channel_film);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // view is the root passed to initView; the checked button's label is used as the
                // channelMap key.
                RadioButton rbt = view.findViewById(checkedId);
                String txt = rbt.getText().toString();
                if (!TextUtil.isEmpty(txt) && channelMap.containsKey(txt)) {
                    channelId = channelMap.get(txt);
                }
            }
        });


    }


    @Override
    public void dismiss() {
        // An IllegalStateException from the framework dismiss is logged instead of thrown, so
        // callers such as doRequest go on to their next step.
        try {
            super.dismiss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_submit) {
            KeyboardUtils.hideSoftInput(ediReqName);
            doRequest();
        } else if (view.getId() == R.id.bt_cancel) {
            KeyboardUtils.hideSoftInput(ediReqName);
            dismiss();
        } else if (view.getId() == R.id.img_bt_close) {
            KeyboardUtils.hideSoftInput(ediReqName);
            dismiss();
        }
    }

    /**
     * Reads the title, validates it, and runs the duplicate check, viability query and network
     * request in that order; each outcome is reported with a toast.
     */
    private void doRequest() {
        // Before the view exists ediReqName is null, and videoName keeps its previous value.
        if (ediReqName != null)
            videoName = ediReqName.getText().toString().trim();
        dismiss();
        // channelId is unboxed for the comparison with -1.
        if (TextUtil.isEmpty(videoName) || channelId == -1) {
            ToastUtils.show(TextUtil.getString(R.string.request_info_defect));
            return;
        }
        // Disabled to block repeat submissions; each branch below enables it again, and result 2
        // leaves that to the network callback.
        btSubmit.setEnabled(false);
        // Keys in this preferences file are titles saved after a successful report, so a title
        // already present is refused without any query.
        if (SharedPreferencesUtil.instance("sharedpsearchwords").isContainsKey(getContext(), videoName)) {
            ToastUtils.show(TextUtil.getString(R.string.prohibit_repeated_reporting));
            btSubmit.setEnabled(true);
            return;
        }
        Callback<String> callback = new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String responseStr = response.body();
                // Success is judged only by the body containing "OK"; a null body counts as
                // failure.
                if (responseStr != null && responseStr.contains("OK")) {
                    // The application context is used because the dialog has already been
                    // dismissed by the time the reply arrives.
                    SharedPreferencesUtil.instance("sharedpsearchwords").saveData(UtilBase.getAppContext(), videoName, channelId);
                    ToastUtils.show(TextUtil.getString(R.string.report_success));
                } else {
                    ToastUtils.show(R.string.report_fail_response_err);
                }
                btSubmit.setEnabled(true);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                btSubmit.setEnabled(true);
                ToastUtils.show(R.string.report_failure);
            }
        };
        // Disposing the previous subscription drops the result of any earlier viability query
        // still pending.
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                // requestViable runs on the io thread; its Integer picks the branch in the
                // consumer below. One value is emitted and no completion is signalled.
                e.onNext(DBFilmManager.requestViable(UtilBase.getAppContext(), videoName, channelId));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // 0 and 1 show the offline or already-exists message and stop; 2 sends the
                        // request, which ends in the callback above.
                        switch (integer) {
                            case 0:
                                ToastUtils.show(TextUtil.getString(R.string.source_already_offline));
                                btSubmit.setEnabled(true);
                                break;
                            case 1:
                                ToastUtils.show(TextUtil.getString(R.string.source_already_exist));
                                btSubmit.setEnabled(true);
                                break;
                            case 2:
                                ReqResourceUtil.reqResource(UtilBase.getAppContext(), videoName, channelId, callback);
                                break;
                            default:
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed viability query only re-enables the button and logs; no toast
                        // is shown.
                        btSubmit.setEnabled(true);
                        LogUtil.e(throwable);
                    }
                });

    }
}
