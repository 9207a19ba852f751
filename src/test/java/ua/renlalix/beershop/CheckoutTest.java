/*
 * Robolectric tests of checkout, from a filled basket through the photo, address and date steps to
 * the result screen, against the stub shop server. `basketOf300` fills the basket to the minimum
 * order, and `addressStep` walks the mediator's path: photo, then address with a payment button,
 * then the date step. `awaitResult` and `lastOrder` read what the server stored. Other tests build
 * a single step directly. They control the default time zone to check the delivery-day cutoff,
 * feed activity results back to check the VK and photo flows, and use `MainLooperCamera` so
 * picture callbacks arrive the way a device delivers them.
 */
package ua.renlalix.beershop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.renlalix.beershop.StartApp.text;
import static ua.renlalix.beershop.TestSupport.click;
import static ua.renlalix.beershop.TestSupport.next;
import static ua.renlalix.beershop.TestSupport.toast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ShopServer;
import ua.renlalix.beershop.core.BeerShopApplication;
import ua.renlalix.beershop.models.Bascket;
import ua.renlalix.beershop.models.BeerItem;
import ua.renlalix.beershop.models.Customer;
import ua.renlalix.beershop.models.DateModel;
import ua.renlalix.beershop.ui.activity.CameraActivity;
import ua.renlalix.beershop.ui.activity.ConfirmSettingsActivty;
import ua.renlalix.beershop.ui.activity.OrderAddressStep;
import ua.renlalix.beershop.ui.activity.OrderDateStep;
import ua.renlalix.beershop.ui.activity.OrderPhotoActivty;
import ua.renlalix.beershop.ui.activity.ResultPayActivity;
import ua.renlalix.beershop.ui.activity.VKLoginActivity;
import ua.renlalix.beershop.ui.dialogs.TwoButtonDialog;
import ua.renlalix.beershop.util.SettingManager;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /** The catalogue from the stub server and 2 × 150 грн in the basket. */
    static BeerShopApplication basketOf300() {
        BeerShopApplication app = (BeerShopApplication) StartApp.startCatalogue().getApplication();
        BeerItem beer = app.getBeersDataManager().getBeerItem(0);
        for (int i = 0; i < 2; i++) {
            Bascket entry = new Bascket();
            entry.setDataFromBeerItem(beer);
            entry.setDataFromPackage(beer.getPackage(1));
            // Each pass adds a fresh `Bascket`, so no entry instance is shared between calls.
            app.getBascetManager().addInBascet(entry);
        }
        return app;
    }

    static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static View dialog(android.support.v4.app.FragmentActivity activity) {
        // The dialog is found by its class-name tag. With no dialog showing, the lookup gives null
        // and the cast chain throws.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TwoButtonDialog.class.getName());
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** Fills the address step and continues with the given payment button. */
    static OrderDateStep addressStep(BeerShopApplication app, int payButton) {
        // With no saved settings, the mediator opens the photo step first, and its next button
        // leads to the address form.
        app.getActivityMediator().startOrderActivity();
        click(screen(next(OrderPhotoActivty.class)), R.id.next);
        OrderAddressStep address = next(OrderAddressStep.class);
        type(address, R.id.FIO, "Иван Петров");
        type(address, R.id.phone, "+380501234567");
        type(address, R.id.city, "Kyiv");
        type(address, R.id.street, "Main street");
        type(address, R.id.house, "5");
        // `payButton` selects the payment method, such as `R.id.cashBTN`, before the form is
        // submitted.
        click(screen(address), payButton);
        click(screen(address), R.id.btnContinue);
        return next(OrderDateStep.class);
    }

    static ResultPayActivity awaitResult(BeerShopApplication app) {
        // Waits for any started activity. `next` then checks that it is the result screen and
        // takes it from the queue.
        StartApp.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return next(ResultPayActivity.class);
    }

    static ShopServer.StoredOrder lastOrder() {
        // Takes the last value in the iteration order of `ShopServer.orders()` as the newest
        // order.
        List<ShopServer.StoredOrder> orders = new java.util.ArrayList<>(ShopServer.orders().values());
        return orders.get(orders.size() - 1);
    }

    @Test
    public void cashOrderGoesThroughTheShopServerToTheResultScreen() {
        BeerShopApplication app = basketOf300();
        // Cash payment labels the date step's button "Сделать заказ", and the order is stored
        // unpaid ("0").
        OrderDateStep date = addressStep(app, R.id.cashBTN);
        assertEquals("Сделать заказ", text(screen(date), R.id.next));
        click(screen(date), R.id.next);
        View result = screen(awaitResult(app));

        ShopServer.StoredOrder order = lastOrder();
        assertEquals("0", order.ispay());
        assertEquals(300.0, order.amount(), 0);
        assertEquals("Иван Петров", order.name());
        // The order number on the result screen is the id the server stored.
        assertEquals("Ваш заказ №:" + order.id() + " принят в работу", text(result, R.id.id_order));
        assertEquals(1, ((LinearLayout) result.findViewById(R.id.list_container)).getChildCount());
        assertEquals("330.00 грн.", text(result, R.id.allamt));
        assertEquals("60.00 грн.", text(result, R.id.nds));
        assertTrue(text(result, R.id.address).startsWith("По адрессу: Город Kyiv, ул. Main street, Дом 5"));
        // A finished order leaves the basket empty.
        assertEquals(0, app.getBascetManager().getCountOrders());

        click(result, R.id.contact_phone);
        // The contact phone starts an `ACTION_CALL` intent directly.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        click(result, R.id.twitter);
        assertEquals("Ожидается в следующей версии", toast());
        click(result, R.id.ibGoogle);
        // The Google share button wraps its `ACTION_SEND` in a chooser, so the real intent is read
        // from `EXTRA_INTENT`.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
        click(result, R.id.face);
        assertEquals("Запись успешно добавлена на стену ", toast());
    }

    @Test
    public void addressRulesEachShowTheirToast() {
        BeerShopApplication app = basketOf300();
        // The form is built alone, not through the mediator. Fields are checked in order (name,
        // phone, city, street), and the first bad one shows its toast.
        OrderAddressStep address = Robolectric.buildActivity(OrderAddressStep.class).setup().get();
        View screen = screen(address);
        click(screen, R.id.btnContinue);
        assertEquals("Не правильно введено имя", toast());
        type(address, R.id.FIO, "Иван");
        // "+38050" is rejected as too short, while "0501234567" without the country code passes.
        type(address, R.id.phone, "+38050");
        click(screen, R.id.btnContinue);
        assertEquals("Не правильно введен номер телефона", toast());
        type(address, R.id.phone, "0501234567");
        type(address, R.id.city, "К");
        click(screen, R.id.btnContinue);
        assertEquals("Не правильно указан город", toast());
        type(address, R.id.city, "Киев");
        type(address, R.id.street, "Лес");
        click(screen, R.id.btnContinue);
        assertEquals("Не правильно указана улица", toast());
        // No step has been started while any rule fails.
        assertNull(shadowOf(app).peekNextStartedActivity());
        type(address, R.id.street, "Лесная");
        // House is left empty and no payment button is chosen, yet the form still continues.
        // Passing also saves the customer as the last customer.
        click(screen, R.id.btnContinue);
        next(OrderDateStep.class);
        assertEquals("Иван", SettingManager.getLastCustomer(app).getNameCustomer());
    }

    @Test
    public void returningCustomerConfirmsSavedSettings() {
        BeerShopApplication app = basketOf300();
        Customer saved = new Customer();
        saved.setNameCustomer("Ольга");
        saved.setTelCustomer("+380671112233");
        saved.setCity("Одесса");
        saved.setStreet("Морская");
        SettingManager.saveCustomer(saved, app);
        // A saved customer plus the has-settings flag makes the mediator open the confirm screen
        // instead of the photo step.
        SettingManager.setHasSettings(true, app);

        app.getActivityMediator().startOrderActivity();
        ConfirmSettingsActivty confirm = next(ConfirmSettingsActivty.class);
        View screen = screen(confirm);
        assertEquals("Ольга", text(screen, R.id.FIO));
        assertEquals("+380671112233", text(screen, R.id.phone));
        assertEquals("Морская", text(screen, R.id.street));
        // The confirm screen shows the basket total as "300.0 грн.", unformatted.
        assertEquals("300.0 грн.", text(screen, R.id.amt));
        click(screen, R.id.btnContinue);
        OrderDateStep date = next(OrderDateStep.class);
        // On this path the date step's button reads "Оплатить".
        assertEquals("Оплатить", text(screen(date), R.id.next));
        ViewGroup top = (ViewGroup) date.findViewById(R.id.top_container);
        assertEquals("Выберите дату и время доставки", ((TextView) top.getChildAt(0)).getText().toString());
    }

    /** A time zone where it is now the given hour. */
    private static TimeZone zoneAt(int localHour) {
        // Picks the whole-hour GMT offset that makes the local time `localHour` now, normalised to
        // -12..+11. For example, at 20 UTC and `localHour` 10: floorMod(10 - 20 + 12, 24) - 12 =
        // -10, giving "GMT-10:00".
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // `%+03d` always writes the sign and two digits, as in "+05" or "-10".
        return TimeZone.getTimeZone(String.format("GMT%+03d:00", Math.floorMod(localHour - utcHour + 12, 24) - 12));
    }

    /** The delivery day the date step offers when the phone is set to that zone. */
    private static String deliveryDay(TimeZone zone) {
        TimeZone original = TimeZone.getDefault();
        // The date step reads the JVM default zone. The original is restored in `finally`, so
        // later tests are unaffected even if this one fails.
        TimeZone.setDefault(zone);
        try {
            Intent intent = new Intent().putExtra("customer", new Customer());
            return text(screen(Robolectric.buildActivity(OrderDateStep.class, intent).setup().get()), R.id.date_btn);
        } finally {
            TimeZone.setDefault(original);
        }
    }

    private static String day(TimeZone zone, int plusDays) {
        Calendar calendar = Calendar.getInstance(zone);
        calendar.add(Calendar.DAY_OF_MONTH, plusDays);
        // Formats as dd.MM.yyyy. Calendar months start at 0, hence the +1.
        return String.format("%02d.%02d.%d", calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.YEAR));
    }

    @Test
    public void ordersFrom13OClockAreDeliveredNextDay() {
        basketOf300();
        TimeZone morning = zoneAt(10);
        // At 10:00 local time delivery is offered today, and at 15:00 tomorrow.
        assertEquals(day(morning, 0), deliveryDay(morning));
        TimeZone afternoon = zoneAt(15);
        assertEquals(day(afternoon, 1), deliveryDay(afternoon));
    }

    @Test
    public void dateStepPickersMinimumAndOnlineCheck() {
        BeerShopApplication app = (BeerShopApplication) StartApp.startCatalogue().getApplication();
        // A fresh catalogue leaves the basket empty, and the date step is given an empty customer.
        OrderDateStep date = Robolectric.buildActivity(OrderDateStep.class,
                new Intent().putExtra("customer", new Customer())).setup().get();
        click(screen(date), R.id.date_btn);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so 3 January 2027 shows as "03.01.2027".
        datePicker.updateDate(2027, 0, 3);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker's answer is handled on the main looper, so it must idle before the button
        // text updates.
        StartApp.idle();
        assertEquals("03.01.2027", text(screen(date), R.id.date_btn));
        click(screen(date), R.id.time_btn);
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(9, 5);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.idle();
        assertEquals("09:05", text(screen(date), R.id.time_btn));

        click(screen(date), R.id.next);
        // With an empty basket the order button only shows the minimum-sum toast.
        assertEquals("Минимальная сумма заказа 300 грн.", toast());
        basketOf300();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Once the basket reaches the minimum, no active network makes the button show the offline
        // toast, and it starts nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(screen(date), R.id.next);
        assertEquals("Отсутствует интернет", toast());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    static ResultPayActivity resultScreen(BeerShopApplication app) {
        Customer customer = new Customer();
        // The result screen reads the application's customer, so an empty date and order id "77"
        // are set before it is built.
        customer.setDate(new DateModel());
        customer.setOrderID("77");
        app.setCustomer(customer);
        return Robolectric.buildActivity(ResultPayActivity.class).setup().get();
    }

    @Test
    public void vkLoginReturnsTheModelAndTheWallPostGoesThrough() {
        BeerShopApplication app = basketOf300();
        ResultPayActivity result = resultScreen(app);
        ((EditText) result.findViewById(R.id.share_mess)).setText("Отличное пиво");
        click(screen(result), R.id.vk);
        // The VK button starts the login screen for a result. That intent is used to build
        // `VKLoginActivity` by hand.
        Intent login = shadowOf(result).getNextStartedActivityForResult().intent;
        VKLoginActivity vk = Robolectric.buildActivity(VKLoginActivity.class, login).setup().get();
        WebView web = (WebView) ((ViewGroup) vk.findViewById(android.R.id.content)).getChildAt(0);
        // Feeds the client a redirect that carries a token and user id in the fragment. The login
        // screen then finishes with result code 1.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                VKLoginActivity.REDIRECT_URL + "#access_token=tok&expires_in=0&user_id=42");
        ShadowActivity shadowVk = shadowOf(vk);
        assertTrue(vk.isFinishing());
        assertEquals(1, shadowVk.getResultCode());

        // Passing that result back to the result screen saves the token and posts the typed
        // message to the wall of user 42.
        shadowOf(result).receiveResult(login, shadowVk.getResultCode(), shadowVk.getResultIntent());
        StartApp.idleUntil(() -> "Запись успешно добавлена".equals(toast()));
        assertEquals("tok", SettingManager.getVkModel(app).getToken());
        com.perm.kate.api.Api.WallPost post = com.perm.kate.api.Api.wallPosts().get(com.perm.kate.api.Api.wallPosts().size() - 1);
        assertEquals(42L, post.ownerId);
        assertEquals("Отличное пиво", post.text);
    }

    /**
     * Encodes a blank ARGB bitmap of the given size as JPEG at quality 90.
     */
    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** A device delivers picture callbacks on the looper of the thread that opened the camera. */
    @Implements(Camera.class)
    public static class MainLooperCamera extends ShadowCamera {
        @Override
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Posts the shadow's capture to the main looper, so the callbacks arrive only when
            // that looper runs, as they do on a device.
            new Handler(Looper.getMainLooper()).post(() -> super.takePicture(shutter, raw, jpeg));
        }
    }

    @Test
    @Config(shadows = MainLooperCamera.class)
    public void galleryAndCameraPhotosReachTheOrder() throws Exception {
        BeerShopApplication app = basketOf300();
        OrderPhotoActivty photo = Robolectric.buildActivity(OrderPhotoActivty.class).setup().get();
        click(screen(photo), R.id.create_photo_btn);
        // The photo button asks with a two-button dialog, and "ok" picks from the gallery with
        // `ACTION_PICK`.
        assertEquals("Выберите фото", text(dialog(photo), R.id.message));
        click(dialog(photo), R.id.ok_btn);
        ShadowActivity.IntentForResult pick = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File file = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(4, 2));
        }
        Uri image = Uri.fromFile(file);
        // Returns a real 4×2 JPEG file's Uri, which the order keeps and which hides the photo
        // button.
        shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, app.getOrderManager().getImageUri());
        assertEquals(View.GONE, photo.findViewById(R.id.create_photo_btn).getVisibility());

        click(screen(photo), R.id.imageView);
        // Tapping the picture and answering "no" starts the camera screen for a result.
        click(dialog(photo), R.id.no_btn);
        ShadowActivity.IntentForResult shot = shadowOf(photo).getNextStartedActivityForResult();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shot.intent).setup().get();
        // Accept stays disabled until a shot exists. The capture is posted to the main looper,
        // hence the 300 ms idle.
        assertFalse(camera.findViewById(R.id.accept_image).isEnabled());
        click(screen(camera), R.id.shot_btn);
        StartApp.idleFor(300);
        click(screen(camera), R.id.accept_image);
        assertTrue(camera.isFinishing());
        // The camera screen finishes with result code 159 and the JPEG bytes in the "data" extra.
        assertEquals(159, shadowOf(camera).getResultCode());
        assertNotNull(shadowOf(camera).getResultIntent().getByteArrayExtra("data"));

        // Camera bytes for a 4×2 image come back as a 2×4 bitmap with width and height swapped,
        // and they replace the gallery Uri, which becomes null.
        shadowOf(photo).receiveResult(shot.intent, 159, new Intent().putExtra("data", jpeg(4, 2)));
        Bitmap taken = app.getOrderManager().getBitmapPhoto();
        assertEquals(2, taken.getWidth());
        assertEquals(4, taken.getHeight());
        assertNull(app.getOrderManager().getImageUri());
    }
}
