/*
 * Fragment base that keeps its host activity as a BaseActivity for subclasses.
 */
package cc.dranevan.basemoudle.app.fragment;

import android.os.Bundle;

import cc.dranevan.basemoudle.app.baseActivity.BaseActivity;
import cc.dranevan.basemoudle.app.fragment.base.BaseFragment;

public class BaseActivityFragment extends BaseFragment {
    protected BaseActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host is not a BaseActivity.
        activity = (BaseActivity) getActivity();
    }
}
