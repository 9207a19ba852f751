/*
 * A delivery-information screen with a single button that asks the OnActionsDeliverFragment
 * listener to return to the main menu. The fragment itself is the click handler for that button. A
 * click while no listener is set does nothing.
 */
package ua.renlalix.beershop.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;

import ua.renlalix.beershop.R;

public class AboutDeliverFragment extends SherlockFragment implements View.OnClickListener {

    private View returnView;

    private Button btnReturnMainMenu;

    private OnActionsDeliverFragment onActionsDeliverFragment;

    public interface OnActionsDeliverFragment {
        void onClickReturnMainMenu();
    }

    public static AboutDeliverFragment newInstance() {
        return new AboutDeliverFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null root, so it is not attached to the container here.
        returnView = inflater.inflate(R.layout.about_deliver, null);
        initComponentsUI();
        return returnView;
    }

    private void initComponentsUI() {
        btnReturnMainMenu = (Button) returnView.findViewById(R.id.btnReturnMainMenu);
        btnReturnMainMenu.setOnClickListener(this);
    }

    public void setOnActionsDeliverFragment(OnActionsDeliverFragment onActionsDeliverFragment) {
        this.onActionsDeliverFragment = onActionsDeliverFragment;
    }

    /**
     * This handler is only registered on btnReturnMainMenu, so every click means "return to the
     * main menu".
     */
    @Override
    public void onClick(View v) {
        if (onActionsDeliverFragment != null) {
            onActionsDeliverFragment.onClickReturnMainMenu();
        }
    }
}
