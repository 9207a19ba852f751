/*
 * An abstract base for order-step fragments, each of which reports its step through getType.
 */
package ua.renlalix.beershop.ui.fragments;

import android.support.v4.app.Fragment;

public abstract class BaseOrderFragment extends Fragment {

    public enum FRAGMENT_TYPE {PHOTO, ADDRESS, DATE}
    public abstract FRAGMENT_TYPE getType();

}
