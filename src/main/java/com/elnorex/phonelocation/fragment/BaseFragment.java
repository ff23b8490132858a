/*
 * Base fragment that keeps its host activity in a field from onAttach onward and acts as a click
 * listener whose default onClick does nothing.
 */
package com.elnorex.phonelocation.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment implements View.OnClickListener {
    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onClick(View v) {
    }
}
