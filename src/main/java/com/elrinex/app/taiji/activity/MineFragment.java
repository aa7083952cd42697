/*
 * Picks the Mine page that matches the current user's type and places it as a child fragment in
 * the content_ly container. The type comes from getUserType() of the base fragment and is compared
 * with the Student, Coach and Club Identity values.
 */
package com.elrinex.app.taiji.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrinex.app.taiji.R;
import com.elrinex.app.taiji.constants.Identity;
import com.elrinex.app.zlsdk.activity.base.BaseFragment;

/**
 * The Mine tab of HomeActivity: shows the page of the logged-in identity as a child fragment.
 */
public class MineFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    protected void init() {
        super.init();
        // Stays null when the user type matches none of the three identities; no child is then
        // added and content_ly stays empty.
        Fragment frm = null;
        if (Identity.Student.getValue() == getUserType()) {
            frm = new MineStudentFragment();
        } else if (Identity.Coach.getValue() == getUserType()) {
            frm = new MineCoachFragment();
        } else if (Identity.Club.getValue() == getUserType()) {
            frm = new MineClubFragment();
        }

        if (frm != null) {
            // replace swaps out any child already in content_ly, so a repeated init() does not
            // stack pages; nothing goes on the back stack.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.content_ly, frm)
                    .commit();
        }
    }
}
