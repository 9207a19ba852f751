/*
 * Base activity shared by the shop screens: it sets up the theme, action bar, indeterminate
 * progress, options menu and share intent, and keeps the basket indicator in the action bar in
 * step with the application's basket manager. The network callbacks from retrofit hand a success
 * result to the subclass's onNetworkResponse, and every outcome, success or error, clears the
 * progress state. The basket popup menu reports order and remove actions back here. Those actions
 * check the basket against a 300 minimum amount, remove items, and post an ItemRemovedFromBasket
 * event so that other subscribers can refresh. Subclasses must supply onClickHome,
 * onNetworkResponse and refreshUserPic; refreshUserPic is called after a photo result has been
 * stored in the order manager.
 */
package ua.renlalix.beershop.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import org.holoeverywhere.R;
import org.holoeverywhere.widget.Toast;

import retrofit.http.ServerError;
import ua.renlalix.beershop.core.BeerShopApplication;
import ua.renlalix.beershop.events.ItemRemovedFromBasket;
import ua.renlalix.beershop.models.Bascket;
import ua.renlalix.beershop.ui.ActivityMediator;
import ua.renlalix.beershop.ui.dialogs.CustomProgressDialog;
import ua.renlalix.beershop.ui.dialogs.TwoButtonDialog;
import ua.renlalix.beershop.ui.popupmenu.PopupMenu;
import ua.renlalix.beershop.ui.view.ViewOrdersIndicator;
import ua.renlalix.beershop.util.NetworkUtil;
import ua.renlalix.beershop.util.PlaySounds;
import ua.renlalix.beershop.util.WidgetUtil;

/**
 * Each subclass acts as the retrofit Callback for its own requests, and as the listener of the
 * basket popup it opens.
 */
public abstract class ActivityBase extends SherlockFragmentActivity implements retrofit.http.Callback ,PopupMenu.OnOperationPopupMenu{
    public static String ACTIVITY_STATE = "ACTIVITY_STATE";
    protected CustomProgressDialog progressDialog;
    protected ActionBar actionBar;
    private ViewOrdersIndicator viewOrders;
    protected  BeerShopApplication beerShopApplication;
    /**
     * Tracks whether the action-bar progress is showing; it is saved to and restored from the
     * instance state by its enum name.
     */
    protected StateActivity eStateActivity;
    private PopupMenu popupMenu;
    private boolean isLandscape;
    private PlaySounds playSounds;
    private boolean isActivityEnabled = true;

    /**
     * When false, onPrepareOptionsMenu removes the orders item, viewOrders is never set, and
     * updateBasketIndicator has no effect.
     */
    protected boolean isNeedShowOrderIndicator = true;

    protected enum StateActivity{
        PROGRESS_SHOW,
        PROGRESS_HIDE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, so that views created during creation use it.
        setTheme(R.style.Holo_Theme_Light_DarkActionBar);
        super.onCreate(savedInstanceState);
        if (!NetworkUtil.isOnline(this)){
            Toast.makeText(this, "Интернет недоступен. Проверте соединение.", Toast.LENGTH_LONG).show();
        }
        beerShopApplication = (BeerShopApplication) getApplicationContext();
        isLandscape = isLandscapeOrientation();
        eStateActivity = StateActivity.PROGRESS_SHOW;

        // initActionBar calls requestWindowFeature, which Android accepts only before any content
        // view is set; subclasses call setContentView only after super.onCreate returns.
        initActionBar();
        if (savedInstanceState != null){
            // Restoring may show the progress, but the hide on the last line runs afterwards, so
            // the activity always starts with progress hidden and eStateActivity set to
            // PROGRESS_HIDE.
            onRestoreState(savedInstanceState);
        }
        playSounds = new PlaySounds();
        hideActionBarProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideActionBarProgress();
        updateBasketIndicator();
        // Re-enables every view on each resume; the call does nothing if the activity is already
        // enabled.
        setActivityEnabled(true);
    }

    /**
     * Posts the toast to the main thread, so network or other background callbacks can report
     * messages.
     */
    public void showToastOnUIthread(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ActivityBase.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * This runs each time the menu is shown or invalidated (for example by setActivityEnabled), so
     * the click listener and counter are re-attached each time.
     */
    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        if (!isNeedShowOrderIndicator){
            menu.removeItem(ua.renlalix.beershop.R.id.itemOrders);
        } else {
            viewOrders = ((ViewOrdersIndicator) menu.findItem(ua.renlalix.beershop.R.id.itemOrders).getActionView());
            viewOrders.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup opens only when the basket has at least one entry; an empty basket
                    // gives a toast instead.
                    if (beerShopApplication.getBascetManager().getBascketList().size() > 0) {
                        createPopupMenu();
                    } else {
                        showToastOrderIsMissing();
                    }
                }
            });
            viewOrders.updateCounter();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    protected void showUserPicDialog() {
        // The positive button opens the gallery and the negative button opens the camera; the
        // result comes back through onActivityResult.
        TwoButtonDialog twoButtonDialog = TwoButtonDialog.newInstance("Выберите фото", "Галерея", "Камера", new TwoButtonDialog.ClickCallback() {
            @Override
            public void onOkClicked() {
                beerShopApplication.getActivityMediator().startGaleryActivity(ActivityBase.this);
            }

            @Override
            public void onNoClicked() {
                beerShopApplication.getActivityMediator().startCameraActivity(ActivityBase.this);
            }
        });
        twoButtonDialog.show(getSupportFragmentManager(), twoButtonDialog.getClass().getName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap converUserPic = null;
        Uri selectedImage = null;
        // The two branches keep the order manager holding a single photo source: a picked Uri
        // clears the bitmap, and a camera bitmap clears the Uri.
        switch (requestCode) {
            // picture picked from the gallery
            case 1234:
                try {
                    // A null data intent throws here; the outer catch absorbs it, and neither the
                    // order manager nor the picture is updated.
                    selectedImage = data.getData();
                    beerShopApplication.getOrderManager().setImageUri(selectedImage);
                    if (selectedImage != null) {
                        beerShopApplication.getOrderManager().setBitmapPhoto(null);
                    }
                    refreshUserPic();
                    try {
                        // The decoded bitmap is used only to log that the Uri could be decoded;
                        // failures are caught and ignored.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                        if (bitmap != null) {
                            Log.e("Bitmap converter", "Bitmap successfully converted ");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // picture taken with the camera
            case ActivityMediator.CAMERA_REQUEST_CODE:
                try {
                    // The camera result carries raw image bytes under the "data" extra, and the
                    // result code tells which camera took the shot.
                    byte[] bytePic = data.getByteArrayExtra("data");
                    if (bytePic != null) {
                        converUserPic = BitmapFactory.decodeByteArray(bytePic, 0, bytePic.length);
                        // Rotates by 90 degrees for a back camera shot and by 270 otherwise.
                        converUserPic = rotateBitmap(converUserPic, resultCode == CameraActivity.BACK_CAMERA_CODE ? 90 : 270);
                    }
                    // If nothing was decoded, the earlier photo source is left in place, but
                    // refreshUserPic still runs.
                    if (converUserPic != null) {
                        beerShopApplication.getOrderManager().setBitmapPhoto(converUserPic);
                        beerShopApplication.getOrderManager().setImageUri(null);
                    }
                    refreshUserPic();
                }catch (Throwable e){
                    e.printStackTrace();
                }
                break;
        }

    }

    protected abstract void refreshUserPic();

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // The share provider keeps its own history file and offers a plain-text ACTION_SEND with
        // the shop's promotional text and link.
        getSupportMenuInflater().inflate(ua.renlalix.beershop.R.menu.menu, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        MenuItem shareMenu = menu.findItem(ua.renlalix.beershop.R.id.menu_share);
        ShareActionProvider actionProvider = (ShareActionProvider) shareMenu.getActionProvider();
        actionProvider.setShareHistoryFileName("share_history.xml");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "brewmart - заказ пива онлайн! http://brewmart.example");
        shareIntent.putExtra(Intent.EXTRA_TITLE, "http://brewmart.example - Закажи пиво онлайн!");
        shareIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "http://brewmart.example");
        actionProvider.setShareIntent(shareIntent);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ones it does not handle, so no other handler sees
        // them.
        switch (item.getItemId()) {
            case android.R.id.home:
                onClickHome();
                break;
            case ua.renlalix.beershop.R.id.submenu_delivery:
                beerShopApplication.getActivityMediator().startActivityDeliverInfo();
                break;
            case ua.renlalix.beershop.R.id.settings_menu:
                beerShopApplication.getActivityMediator().startSettingsActivity();
                break;
            default:
                break;
        }
        return true;
    }

    public abstract void onClickHome();

    public abstract void onNetworkResponse(Object o);

    /**
     * Any exception, for example from a missing telephony service, leaves the default "+380"
     * prefix as the result.
     */
    protected String getPhoneNumber(Context context) {


        String phoneNumber = "+380";
        try {
            TelephonyManager telephonyManager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            String tmp = telephonyManager.getLine1Number();
            phoneNumber = fillPhoneNumber(tmp);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneNumber;
    }

    /**
     * Normalises the device line number. Strings shorter than 9 characters are returned unchanged.
     * Longer ones lose all non-digits and get a prefix chosen by their first digit: "0441112233"
     * becomes "+380441112233", "80441112233" becomes "+380441112233", and "380441112233" becomes
     * "+380441112233". Null or empty input gives "+380".
     */
    private String fillPhoneNumber(String tmp) {
        try {
            if (tmp != null && tmp.length() > 0) {
                if (tmp.length() >= 9) {
                    tmp = tmp.replaceAll("\\D", "");
                    if (tmp.substring(0, 1).equals("8")) {
                        tmp = "+3" + tmp;
                    } else if (tmp.substring(0, 1).equals("0")) {
                        tmp = "+38" + tmp;
                    } else if (tmp.substring(0, 1).equals("3")) {
                        tmp = "+" + tmp;
                    }
                }
            } else {
                tmp = "+380";
            }
            return tmp;
        } catch (Exception e) {
            e.printStackTrace();
            return "+380";
        }
    }

    public boolean isLandscapeOrientation() {
        // Any orientation other than portrait counts as landscape, including an undefined one.
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
    }

    private void initActionBar() {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        hideActionBarProgress();

    }

    private void createPopupMenu() {
        // The popup is created again on each click, and the last instance is kept so that
        // onRemoveItemOrder can dismiss it when the basket empties.
        popupMenu = new PopupMenu(this);
        popupMenu.setHeaderTitle("Заказы");
        popupMenu.show(viewOrders);
        popupMenu.setOnOperationPopupMenu(this);
    }


    protected void showActionBarProgress() {
        setSupportProgressBarIndeterminateVisibility(true);
        // Disabling the content root happens together with showing the spinner, and the enum
        // records the state so that it can be saved on rotation.
        findViewById(android.R.id.content).setEnabled(false);
        eStateActivity = StateActivity.PROGRESS_SHOW;
    }

    protected void hideActionBarProgress() {
        setSupportProgressBarIndeterminateVisibility(false);
        findViewById(android.R.id.content).setEnabled(true);
        eStateActivity = StateActivity.PROGRESS_HIDE;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the enum by name, and onRestoreState converts it back with valueOf; the two must
        // use the same key.
        outState.putString(ACTIVITY_STATE, eStateActivity.name());
        super.onSaveInstanceState(outState);
    }

    protected void onRestoreState(Bundle savedInstanceState) {
         eStateActivity = StateActivity.valueOf(savedInstanceState.getString(ACTIVITY_STATE));
        if (eStateActivity == StateActivity.PROGRESS_HIDE){
            hideActionBarProgress();
        }else{
            showActionBarProgress();
        }
    }

    /**
     * Returns null when the indicator is hidden or the menu has not been prepared yet.
     */
    protected ViewOrdersIndicator getBasketIndicatorLayout() {
        return viewOrders;
    }

    protected void updateBasketIndicator() {
        // viewOrders is set only in onPrepareOptionsMenu, so until then this call throws and the
        // exception is swallowed; the update does its best without failing.
        try {
            if (beerShopApplication.getBascetManager().getCountOrders() > 0) {
                viewOrders.setVisibilityIndicator(View.VISIBLE);
            } else {
                viewOrders.setVisibilityIndicator(View.INVISIBLE);
            }
            viewOrders.updateCounter();
        }catch (Exception e){

        }
    }

    /**
     * Computes the diagonal in inches from the pixel counts and densities. For example, 1280x800
     * pixels at 160 dpi gives 8 by 5 inches, a diagonal of about 9.43, so this returns true.
     */
    public boolean isXlarge() {
        boolean isXlarge = false;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x+y);
        if (screenInches >= 7 ){
            isXlarge = true;
        }
        return isXlarge;
    }

    /**
     * Same diagonal as isXlarge, but only 7 to 8 inches inclusive counts; the 9.43-inch example
     * returns false here.
     */
    public boolean isLarge() {
        boolean isLarge = false;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x+y);
        if (screenInches >= 7 && screenInches <= 8){
            isLarge = true;
        }
        return isLarge;
    }

    /**
     * On success the subclass handles the result first, and then progress is cleared; each error
     * callback below only clears progress.
     */
    @Override
    public void call(Object o) {
        onNetworkResponse(o);
        hideActionBarProgress();

    }

    @Override
    public void sessionExpired(ServerError serverError) {
        hideActionBarProgress();
    }

    @Override
    public void networkError() {
        hideActionBarProgress();
    }

    @Override
    public void clientError(Object o, int i) {
        hideActionBarProgress();

    }

    @Override
    public void serverError(ServerError serverError, int i) {
        hideActionBarProgress();
    }

    @Override
    public void unexpectedError(Throwable throwable) {
        hideActionBarProgress();
    }

    protected PlaySounds getSoundsUtil(){
        return  playSounds;
    }

    @Override
    public void onClickOrder() {
        // An empty basket shows the missing-order toast. A total below 300 (for example 250) shows
        // the minimum-amount toast. Otherwise (for example 300 or more) the order screen opens.
        if (beerShopApplication.getBascetManager().getBascketList().size() > 0) {
            if (beerShopApplication.getBascetManager().getAllAmount() < 300) {
                showToastAmtMinOrder();
            }else {
                beerShopApplication.getActivityMediator().startOrderActivity();
            }
        } else {
            showToastOrderIsMissing();
        }
    }

    @Override
    public void onRemoveItemOrder(Bascket order) {
        beerShopApplication.getBascetManager().removeOrderFromBascket(order);
        // The popup is closed once the last entry is removed, because it would otherwise show an
        // empty list.
        if (beerShopApplication.getBascetManager().getCountOrders() == 0 && popupMenu != null) {
            popupMenu.dismiss();
        }
        updateBasketIndicator();
        // Listeners such as BeerInfoPagerActivity.refreshList react to this event, and the
        // subclass hook runs after it.
        beerShopApplication.getEventBus().post(new ItemRemovedFromBasket());
        onRemoveItemFromPopupMenu();
    }

    public void onRemoveItemFromPopupMenu() {
        //Some time needs to be overridden
    }

    protected void showToastOrderIsMissing(){
        Toast.makeText(this,"Корзина пустая!",Toast.LENGTH_SHORT).show();
    }

    protected void showToastAmtMinOrder() {
        Toast.makeText(this,"Минимальная сумма заказа 300грн!",Toast.LENGTH_SHORT).show();
    }


    protected void pay(){};



    private void hideOrderIndicator() {
        viewOrders.setVisibility(View.GONE);
    }

    protected void setActivityEnabled(boolean isEnabled){
        // Acts only on a real change, so repeated calls are cheap. Invalidating the options menu
        // rebuilds the indicator through onPrepareOptionsMenu.
        if (isActivityEnabled != isEnabled) {
            isActivityEnabled = isEnabled;
            ViewGroup view = (ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
            WidgetUtil.setViewGroupEnabled(view, isEnabled);
            invalidateOptionsMenu();
        }
    }

    /**
     * Returns camera index 1 when the device reports a front camera, and 0 otherwise or if the
     * check throws.
     */
    public int getBestCameraId() {
        int bestCameraId = 0;
        PackageManager packageManager = this.getPackageManager();
        try {
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                bestCameraId = 1;
            }
        } catch (Exception e) {

        }
        return bestCameraId;
    }

    /**
     * Rotates the whole bitmap into a new, filtered one; the scale of 1 leaves the size alone.
     * Rotating a 640x480 source by 90 degrees gives a 480x640 result.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        int w = source.getWidth();
        int h = source.getHeight();
        Matrix mtx = new Matrix();
        mtx.postScale(1, 1);
        mtx.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, w, h, mtx, true);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key is consumed, so it never opens the options menu; all other keys
        // fall through.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
