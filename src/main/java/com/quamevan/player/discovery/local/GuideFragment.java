package com.quamevan.player.discovery.local;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.common.UtilBase;
import com.quamevan.player.discovery.R;

/**
 * Shown at start instead of the film database update when the audit answer allows no play: it
 * leads on to the local-only screen, UtilBase.getAuditActivityClass().
 */
public class GuideFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, container, false);
        view.findViewById(R.id.btn_guide_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilBase.startActivity(getActivity(), UtilBase.getAuditActivityClass());
                getActivity().finish();
            }
        });
        return view;
    }
}
