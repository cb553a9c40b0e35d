/*
 * Inflates the aaaamain layout without attaching it to the container and keeps the root in view;
 * onClick has an empty body, so a click routed to this fragment changes nothing.
 */
package com.talriren.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talriren.aircoach_user.R;

public class TestFragment extends Fragment implements View.OnClickListener {
    private View view ;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.aaaamain,container,false);
        return view ;
    }

    @Override
    public void onClick(View v) {
    }
}
