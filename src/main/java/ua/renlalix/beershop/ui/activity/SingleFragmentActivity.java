/*
 * onCreate builds the fragment and puts it in place of whatever the window's content frame holds.
 */
package ua.renlalix.beershop.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A screen that shows one fragment, made by onCreateFragment, as its whole content.
 */
public abstract class SingleFragmentActivity<T extends Fragment> extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // replace, not add, keeps a recreated activity from stacking two fragments; the commit
        // takes effect after onCreate returns.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, onCreateFragment()).commit();
    }

    protected abstract T onCreateFragment();
}
