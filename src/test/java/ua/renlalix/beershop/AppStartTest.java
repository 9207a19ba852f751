/*
 * Checks both answers to the age question that the launcher shows: Yes stores the flag in
 * SettingManager and keeps the activity, while No finishes it without storing the flag. The second
 * test also takes the network away first and expects the offline toast.
 */
package ua.renlalix.beershop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.renlalix.beershop.StartApp.text;
import static ua.renlalix.beershop.TestSupport.toast;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ua.renlalix.beershop.core.BeerShopApplication;
import ua.renlalix.beershop.ui.activity.BeerListActivity;
import ua.renlalix.beershop.ui.dialogs.TwoButtonDialog;
import ua.renlalix.beershop.util.SettingManager;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private View ageQuestion(BeerListActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TwoButtonDialog.class.getName());
        // The decor view of the dialog's window holds its message and buttons; with no dialog
        // under that tag this throws and the test fails.
        return dialog.getDialog().getWindow().getDecorView();
    }

    @Test
    public void launcherAsksAgeAndYesStoresTheFlag() {
        BeerListActivity activity = Robolectric.buildActivity(BeerListActivity.class).setup().get();
        // Drains the main looper so that the posted age dialog is actually shown before it is
        // looked up.
        StartApp.idle();
        assertTrue(RuntimeEnvironment.getApplication() instanceof BeerShopApplication);
        View question = ageQuestion(activity);
        assertEquals("Вам исполнилось 18 лет?", text(question, R.id.message));
        // The button with id no_btn carries Yes; the test clicks by id, so the labels are checked
        // first.
        assertEquals("Да", text(question, R.id.no_btn));
        question.findViewById(R.id.no_btn).performClick();
        assertTrue(SettingManager.isUser18(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noClosesTheAppAndOfflineShowsToast() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Cleared before the activity is built, so the network check at launch finds no network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BeerListActivity activity = Robolectric.buildActivity(BeerListActivity.class).setup().get();
        StartApp.idle();
        assertEquals("Интернет недоступен. Проверте соединение.", toast());
        View question = ageQuestion(activity);
        assertEquals("Нет", text(question, R.id.ok_btn));
        question.findViewById(R.id.ok_btn).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(SettingManager.isUser18(activity));
    }
}
