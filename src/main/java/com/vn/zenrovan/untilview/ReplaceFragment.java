/*
 * Swaps whatever fragment fills the fragment_container view for the given fragment and records the
 * swap on the back stack under the fragment's tag, so Back restores the previous one.
 */
package com.vn.zenrovan.untilview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.vn.zenrovan.R;

public class ReplaceFragment {
    public void replace(FragmentManager fragmentManager, Fragment fragment, Bundle data) {
        String backStateName = fragment.getTag();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(backStateName);
        transaction.commit();
    }
}
