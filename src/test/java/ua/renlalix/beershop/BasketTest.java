/*
 * Robolectric tests that drive the basket through the beer pager, the cart popup, `BascketManager`
 * directly and the ActionBarSherlock menus. `openFirstBeer` opens the first catalogue beer from
 * the stub server, and `row` and `counter` read that pager's packaging rows and cart counter. The
 * assertions rely on that catalogue's data: the first beer is "Amber Light", and its packaging row
 * 1 costs 150 грн. `StartApp.text` and the `TestSupport` helpers read view text, click by id, read
 * the latest toast, and take the next started activity.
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
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.URLDecoder;
import java.util.List;
import java.util.Set;

import ua.renlalix.beershop.core.BascketManager;
import ua.renlalix.beershop.core.BeerShopApplication;
import ua.renlalix.beershop.events.ItemRemovedFromBasket;
import ua.renlalix.beershop.models.Bascket;
import ua.renlalix.beershop.models.BeerItem;
import ua.renlalix.beershop.models.Customer;
import ua.renlalix.beershop.models.InfoCheck;
import ua.renlalix.beershop.models.Packaging;
import ua.renlalix.beershop.ui.activity.AboutDeliverActivity;
import ua.renlalix.beershop.ui.activity.BeerInfoPagerActivity;
import ua.renlalix.beershop.ui.activity.BeerListActivity;
import ua.renlalix.beershop.ui.activity.OrderPhotoActivty;
import ua.renlalix.beershop.ui.activity.SettingsActivity;
import ua.renlalix.beershop.ui.dialogs.CardListDialog;

@RunWith(RobolectricTestRunner.class)
public class BasketTest {

    /**
     * Starts the catalogue, clicks grid position 0, and returns the activity that click started,
     * checked to be the beer pager.
     */
    private BeerInfoPagerActivity openFirstBeer() {
        BeerListActivity list = StartApp.startCatalogue();
        GridView grid = (GridView) list.findViewById(R.id.gvBeers);
        // Only the position picks the beer here; the clicked view and the row id are passed as
        // null and 0.
        grid.performItemClick(null, 0, 0);
        return next(BeerInfoPagerActivity.class);
    }

    /** Row 1 of the first beer: its 2 л packaging at 150 грн. */
    private View row(BeerInfoPagerActivity pager, int position) {
        // `getChildAt` indexes only the rows the list has laid out, so `position` counts from the
        // first visible row and gives null for a row that is not on screen.
        ListView packagings = (ListView) pager.findViewById(R.id.lvPackeges);
        return packagings.getChildAt(position);
    }

    private String counter(BeerInfoPagerActivity pager) {
        // The counter is the basket item count next to the cart icon, found by searching the whole
        // decor view.
        return text(pager.getWindow().getDecorView(), R.id.tvCounter);
    }

    @Test
    public void pagerAddAndRemoveChangeRowsIndicatorAndButton() {
        // The order minimum is 300 грн, so 2 × 150 enables the continue button, and dropping back
        // to 1 × 150 disables it again.
        BeerInfoPagerActivity pager = openFirstBeer();
        assertEquals("Amber Light", text(pager.getWindow().getDecorView(), R.id.tvEngName));
        View row = row(pager, 1);
        assertEquals("Тара - 2 л.", text(row, R.id.tvName));
        Button next = (Button) pager.findViewById(R.id.btnContinue);
        assertFalse(next.isEnabled());

        click(row, R.id.btnAdd);
        click(row, R.id.btnAdd);
        assertEquals("2", text(row, R.id.tvCountOrder));
        // The row amount is count × price: 2 × 150 = "300.00 грн".
        assertEquals("300.00 грн", text(row, R.id.tvAmtOrder));
        assertEquals("2", counter(pager));
        assertTrue(next.isEnabled());
        assertEquals("Оформить заказ", next.getText().toString());

        click(row, R.id.btnRemove);
        assertEquals("1", text(row, R.id.tvCountOrder));
        assertEquals("1", counter(pager));
        // 150 грн is below the 300 грн minimum, so the button goes back to disabled, and the order
        // button at the next step only shows the minimum-sum toast.
        assertFalse(next.isEnabled());
        click(pager.getWindow().getDecorView(), R.id.btnOrder);
        assertEquals("Минимальная сумма заказа 300грн!", toast());

        // A third add brings the basket back to 2 × 150, so continue now leads to the photo step
        // of checkout.
        click(row, R.id.btnAdd);
        click(pager.getWindow().getDecorView(), R.id.btnContinue);
        next(OrderPhotoActivty.class);

        // Reads the event bus's private subscriber registry before the pager is destroyed, so the
        // check can run on the destroyed activity.
        Object subscribers = ReflectionHelpers.getField(((BeerShopApplication) pager.getApplication()).getEventBus(), "subscribers");
        new Instrumentation().callActivityOnDestroy(pager);
        // An empty set for `ItemRemovedFromBasket` shows that the pager unregisters itself from
        // the bus when it is destroyed.
        assertTrue(ReflectionHelpers.<Set<?>>callInstanceMethod(subscribers, "getSubscribersForTesting",
                ClassParameter.from(Class.class, ItemRemovedFromBasket.class)).isEmpty());
    }

    @Test
    public void popupRemovesEntriesAndOrders() {
        BeerInfoPagerActivity pager = openFirstBeer();
        // The click goes to the parent of `ivCart`, which is the clickable indicator. With an
        // empty basket it only shows the "empty basket" toast and no popup.
        View indicator = pager.getWindow().getDecorView().findViewById(R.id.ivCart);
        ((View) indicator.getParent()).performClick();
        assertEquals("Корзина пустая!", toast());

        View row = row(pager, 1);
        click(row, R.id.btnAdd);
        click(row, R.id.btnAdd);
        ((View) indicator.getParent()).performClick();
        // Takes the popup the indicator click just opened from the shadow application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's list is found by walking its content view, not by looking up an id.
        ListView orders = (ListView) findListView(popup.getContentView());
        // Builds row 0 straight from the adapter with no view to reuse, so the test does not
        // depend on the popup's layout pass.
        View orderRow = orders.getAdapter().getView(0, null, orders);
        assertEquals("2", text(orderRow, R.id.tvCount));

        // The first remove takes the line from 2 to 1: the pager row follows, and at 150 грн
        // continue is disabled. The popup stays open while lines remain. The second remove empties
        // the basket, which closes the popup.
        click(orderRow, R.id.btnRemove);
        assertEquals("1", text(row, R.id.tvCountOrder));
        assertFalse(((Button) pager.findViewById(R.id.btnContinue)).isEnabled());
        assertTrue(popup.isShowing());
        click(orderRow, R.id.btnRemove);
        assertFalse(popup.isShowing());
        assertEquals("0", text(row, R.id.tvCountOrder));
        BeerShopApplication app = (BeerShopApplication) pager.getApplication();
        assertEquals(0, app.getBascetManager().getCountOrders());
    }

    /**
     * Builds a basket entry for beer `id` in packaging `idPack` at `price`, with the volume fixed
     * at "0.5". Entries built from equal ids count as the same basket line.
     */
    private static Bascket entry(String id, String idPack, String price) {
        BeerItem beer = new BeerItem();
        beer.setId(id);
        beer.setName("Beer " + id);
        Packaging packaging = new Packaging();
        packaging.setId(idPack);
        packaging.setPrice(price);
        packaging.setVolume("0.5");
        Bascket bascket = new Bascket();
        bascket.setDataFromBeerItem(beer);
        bascket.setDataFromPackage(packaging);
        return bascket;
    }

    @Test
    public void basketRules() throws Exception {
        BascketManager basket = new BascketManager();
        // The two equal entries merge into one line with count 2, and the third is a separate line
        // because its packaging differs. The total is 2 × 45 + 150 = 240.
        basket.addInBascet(entry("1", "11", "45"));
        basket.addInBascet(entry("1", "11", "45"));
        basket.addInBascet(entry("1", "12", "150"));
        assertEquals(2, basket.getBascketList().size());
        assertEquals(3, basket.getCountOrders());
        assertEquals(240.0, basket.getAllAmount(), 0);

        Customer customer = new Customer();
        customer.setNameCustomer("Иван & Co");
        customer.setTelCustomer("+380501234567");
        customer.setCity("Kyiv");
        customer.setStreet("Main");
        // The order XML comes back URL-encoded, so it is decoded before matching. The check shows
        // that "&" in the name is escaped as "&amp;".
        String xml = URLDecoder.decode(basket.getXmlOrder(customer), "UTF-8");
        assertTrue(xml, xml.contains("<name>Иван &amp; Co</name><phone>+380501234567</phone><city>Kyiv</city><street>Main</street>"));
        // Items appear in the order they were added, each with its beer id, packaging id and
        // merged count.
        assertTrue(xml, xml.contains("<item><id>1</id><packaging>11</packaging><count>2</count></item><item><id>1</id><packaging>12</packaging><count>1</count></item>"));

        // Removal matches by content, not by identity, since fresh instances are passed. Removing
        // packaging 12 drops that line, and removing packaging 11 lowers its count from 2 to 1.
        basket.removeOrderFromBascket(entry("1", "12", "150"));
        basket.removeOrderFromBascket(entry("1", "11", "45"));
        assertEquals(1, basket.getBascketList().size());
        assertEquals(1, basket.getCountOrders());
        // The check list is taken before `clearBascket`, and afterwards it still holds its one
        // entry at "45". The returned list therefore does not follow later changes to the basket.
        List<InfoCheck> check = basket.getListInfoCheckData();
        basket.clearBascket();
        assertEquals(0, basket.getCountOrders());
        assertEquals(1, check.size());
        assertEquals("45", check.get(0).getAmt());
    }

    @Test
    public void actionBarShareHomeMenuItemsAndMenuKey() throws Exception {
        BeerListActivity list = StartApp.startCatalogue();
        // Reaches ActionBarSherlock's share history model for "share_history.xml" to read the
        // intent that the share action was given.
        Object model = ReflectionHelpers.callStaticMethod(Class.forName("com.actionbarsherlock.widget.ActivityChooserModel"), "get",
                ReflectionHelpers.ClassParameter.from(Context.class, list),
                ReflectionHelpers.ClassParameter.from(String.class, "share_history.xml"));
        Intent share = ReflectionHelpers.callInstanceMethod(model, "getIntent");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("заказ пива онлайн"));
        // The menu key must be consumed, so `onKeyDown` returns true.
        assertTrue(list.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));

        // Items are triggered on the platform menu directly, not by clicking action bar views.
        Menu menu = nativeMenu(list);
        menu.performIdentifierAction(R.id.settings_menu, 0);
        SettingsActivity settings = next(SettingsActivity.class);
        // Settings opens `CardListDialog` asynchronously, so the test waits until the fragment is
        // registered under its class name.
        StartApp.idleUntil(() -> settings.getSupportFragmentManager().findFragmentByTag(CardListDialog.class.getName()) != null);
        // The catalogue's menu is used again after settings has opened. Its delivery item starts
        // `AboutDeliverActivity`.
        menu.performIdentifierAction(R.id.submenu_delivery, 0);
        AboutDeliverActivity delivery = next(AboutDeliverActivity.class);
        // The delivery screen's menu carries no orders item.
        assertNull(nativeMenu(delivery).findItem(R.id.itemOrders));
        click(delivery.getWindow().getDecorView(), R.id.btnReturnMainMenu);
        Intent back = shadowOf(delivery).getNextStartedActivity();
        assertEquals(BeerListActivity.class.getName(), back.getComponent().getClassName());
        // "Return to main menu" restarts the catalogue with `FLAG_ACTIVITY_CLEAR_TOP`, which
        // brings back the existing catalogue instead of stacking a new one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The action bar's home item finishes the delivery screen.
        shadowOf(delivery).clickMenuItem(android.R.id.home);
        assertTrue(delivery.isFinishing());
    }

    /** The platform menu behind ActionBarSherlock's, whose items the action bar shows. */
    private static Menu nativeMenu(Activity activity) {
        // Walks private fields from the activity's Sherlock object, through its menu wrapper, to
        // the wrapped platform menu.
        Object sherlock = ReflectionHelpers.callInstanceMethod(activity, "getSherlock");
        return ReflectionHelpers.getField(ReflectionHelpers.getField(sherlock, "mMenu"), "mNativeMenu");
    }

    /**
     * Depth-first search that returns the first `ListView` in pre-order, including `root` itself,
     * or null when the tree has none.
     */
    private ListView findListView(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findListView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
