/*
 * Builds the no-results page from two arguments, the search words and the promotion answer.
 * newSearchNoDataFragmentInstance stores them in the fragment's Bundle under KEY_WORDS and
 * PROMOTE_INFO, and onCreateView reads them back. The promotion answer travels as a Parcelable, so
 * PromoteInfo and its nested Data write and read their fields in one fixed order. Without an
 * answer or its data, only the no-data text shows. Otherwise the answer goes through
 * PromoteAppHelper.formatPromoteInfo with the search words, and one installed check at view
 * creation picks both the caption and the link opened on click.
 */
package com.quamevan.player.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;

/**
 * The page shown when a search matches no film: says so and offers the promoted app, opened by its
 * deep link (searching the same words) when installed, else downloaded from its url.
 */
public class SearchNoDataFragment extends Fragment {

    /**
     * Values go in through setArguments rather than a constructor, so the framework can recreate
     * the fragment with the same words and promotion info after a configuration change or process
     * death.
     */
    public static SearchNoDataFragment newSearchNoDataFragmentInstance(String keyWords, PromoteInfo info) {
        SearchNoDataFragment fragment = new SearchNoDataFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_WORDS", keyWords);
        bundle.putParcelable("PROMOTE_INFO", info);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_no_data, container, false);
        // Relies on the arguments set by the factory above, and the keys must match the ones
        // written there.
        String keyWords = getArguments().getString("KEY_WORDS");
        PromoteInfo raw = getArguments().getParcelable("PROMOTE_INFO");
        ((TextView) view.findViewById(R.id.tv_no_data)).setText(TextUtil.getString(R.string.search_no_data, keyWords));
        TextView promote = view.findViewById(R.id.tv_promote_app);
        // A missing answer, or one without data, hides the promotion line and returns early, so
        // the code below only runs when the raw answer has data.
        if (raw == null || raw.getData() == null) {
            promote.setVisibility(View.GONE);
            return view;
        }
        // formatPromoteInfo receives the search words, and from here on its result, not raw,
        // supplies every caption and link.
        final PromoteInfo info = PromoteAppHelper.Companion.formatPromoteInfo(raw, keyWords);
        // Checked once and captured by the click listener, so installing or removing the app while
        // this view lives changes neither the caption nor the link.
        final boolean installed = UtilBase.isAppInstalled(getContext(), info.getData().getPackageName());
        // Both conditions are needed for the search caption. An installed app whose deeplink is
        // null still shows install_caption, which matches the url that the click then opens.
        promote.setText(installed && info.getData().getDeeplink() != null
                ? TextUtil.getString(R.string.search_in_promote_app, info.getData().getName(), keyWords)
                : info.getData().getInstall_caption());
        promote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same test as the caption, so the text and the opened link agree. For example,
                // installed with a null deeplink opens url.
                String target = installed && info.getData().getDeeplink() != null ? info.getData().getDeeplink() : info.getData().getUrl();
                // The report is sent before the launch, so it goes out even if startActivity then
                // throws for a URI that no activity handles.
                PromoteAppHelper.Companion.reportPromote();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
            }
        });
        return view;
    }

    /**
     * The answer of v1/player/promote_app.
     */
    public static class PromoteInfo implements Parcelable {
        private int code;
        private String msg;
        private Data data;

        public PromoteInfo() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: code, msg, data. Changing one side
         * alone shifts every later field.
         */
        protected PromoteInfo(Parcel in) {
            code = in.readInt();
            msg = in.readString();
            // The class loader is needed to rebuild the nested Data, and a data field written as
            // null reads back as null.
            data = in.readParcelable(Data.class.getClassLoader());
        }

        public int getCode() { return code; }
        public void setCode(int code) { this.code = code; }
        public String getMsg() { return msg; }
        public void setMsg(String msg) { this.msg = msg; }
        public Data getData() { return data; }
        public void setData(Data data) { this.data = data; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(code);
            dest.writeString(msg);
            dest.writeParcelable(data, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcelable requires this static CREATOR, and getParcelable uses it to rebuild the answer
         * from the argument Bundle.
         */
        public static final Creator<PromoteInfo> CREATOR = new Creator<PromoteInfo>() {
            @Override
            public PromoteInfo createFromParcel(Parcel in) { return new PromoteInfo(in); }

            @Override
            public PromoteInfo[] newArray(int size) { return new PromoteInfo[size]; }
        };

        public static class Data implements Parcelable {
            private String name;
            private String packageName;
            private String deeplink;
            private String url;
            private String install_caption;

            public Data(String name, String packageName, String deeplink, String url, String install_caption) {
                this.name = name;
                this.packageName = packageName;
                this.deeplink = deeplink;
                this.url = url;
                this.install_caption = install_caption;
            }

            public String getName() { return name; }
            public String getPackageName() { return packageName; }
            public String getDeeplink() { return deeplink; }
            public void setDeeplink(String deeplink) { this.deeplink = deeplink; }
            public String getUrl() { return url; }
            public String getInstall_caption() { return install_caption; }
            public void setInstall_caption(String install_caption) { this.install_caption = install_caption; }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(name);
                dest.writeString(packageName);
                dest.writeString(deeplink);
                dest.writeString(url);
                dest.writeString(install_caption);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<Data> CREATOR = new Creator<Data>() {
                @Override
                public Data createFromParcel(Parcel in) {
                    // Java evaluates arguments left to right, so the five reads fill name,
                    // packageName, deeplink, url and install_caption in the same order
                    // writeToParcel writes them.
                    return new Data(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
                }

                @Override
                public Data[] newArray(int size) { return new Data[size]; }
            };
        }
    }
}
