/*
 * Robolectric tests of the catalogue's data path. They cover the grid filled from the stub shop
 * server, `BeerShopDataParser` rules on hand-built XML, `XmlConverter` on a body that is not XML,
 * and `AsynkTask` and `OrderConfirmer` against the running stub servers. The last test then stops
 * the servers to check the failure reports, and restarts them in a `finally` block so later tests
 * still find them.
 */
package ua.renlalix.beershop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ShopServer;
import stubserver.StubServers;
import ua.renlalix.beershop.core.BascketManager;
import ua.renlalix.beershop.core.BeerShopApplication;
import ua.renlalix.beershop.models.Bascket;
import ua.renlalix.beershop.models.BeerItem;
import ua.renlalix.beershop.models.Customer;
import ua.renlalix.beershop.models.Order;
import ua.renlalix.beershop.models.PayResult;
import ua.renlalix.beershop.network.HttpRequester.AsynkTask;
import ua.renlalix.beershop.network.HttpRequester.HTTPCallBack;
import ua.renlalix.beershop.network.converter.XmlConverter;
import ua.renlalix.beershop.network.parser.BeerShopDataParser;
import ua.renlalix.beershop.network.payment.OrderConfirmer;
import ua.renlalix.beershop.ui.activity.BeerListActivity;
import ua.renlalix.beershop.util.XMLParser;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Test
    public void gridFillsFromTheShopServer() {
        BeerListActivity activity = StartApp.startCatalogue();
        GridView grid = (GridView) activity.findViewById(R.id.gvBeers);
        // The stub server's catalogue holds five beers; the first is "Amber Light" at 45 грн.
        assertEquals(5, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Amber Light", StartApp.text(first, R.id.tvName));
        assertEquals("45 грн.", StartApp.text(first, R.id.tvAmt));
    }

    private List<BeerItem> parse(String categories) throws Exception {
        // Wraps the fragments in a `<shop>` root and calls `run()` on the test thread. The
        // callback has therefore filled `result` by the time `parse` returns.
        BeerShopDataParser parser = new BeerShopDataParser(XMLParser.stringToDom("<shop>" + categories + "</shop>"));
        final List<BeerItem> result = new ArrayList<>();
        parser.setOnParcingFinish(result::addAll);
        parser.run();
        return result;
    }

    @Test
    public void parserRules() throws Exception {
        String packaging = "<packagings><packaging><id>7</id><price>40</price><volume>0.5</volume></packaging></packagings>";
        // A category whose name is not "Пиво" yields no beers, even when its item has a packaging.
        assertTrue(parse("<categories><category><name>Вино</name><items><item><id>1</id>" + packaging
                + "</item></items></category></categories>").isEmpty());
        // Item 2 has no packagings and is dropped. Items 1 and 3 are kept in order, so index 0 is
        // the beer with empty `name_rus` and index 1 is the one with empty tags.
        List<BeerItem> beers = parse("<categories><category><name>Пиво</name><items>"
                + "<item><id>1</id><name_rus></name_rus><name_us>Lager</name_us>" + packaging + "</item>"
                + "<item><id>2</id><name_us>Empty</name_us><packagings></packagings></item>"
                + "<item><id>3</id><name_us>Stout</name_us><img_url/><img_big_url/><country/><container/>" + packaging + "</item>"
                + "</items></category></categories>");
        assertEquals(2, beers.size());
        // An empty element gives an empty string, not null.
        assertEquals("", beers.get(1).getCountry());
        assertEquals("", beers.get(0).getNameRus());
        assertEquals("40", beers.get(0).getPackage(0).getPrice());
    }

    @Test
    public void converterGivesNullForABodyThatIsNotXml() throws Exception {
        // A body that cannot be parsed as XML gives null rather than an exception.
        assertNull(new XmlConverter().to("not xml".getBytes(StandardCharsets.UTF_8), Object.class));
    }

    /**
     * Records whichever callback the task delivers. The fields are volatile so the polling in
     * `idleUntil` sees the write on any thread.
     */
    private static class Result implements HTTPCallBack {
        volatile Order order;
        volatile String error;

        @Override
        public void onPostOk(Order order) {
            this.order = order;
        }

        @Override
        public void onError(String message) {
            error = message;
        }
    }

    @Test
    public void asynkTaskAndOrderConfirmerReportTheServersAnswer() {
        BeerListActivity activity = StartApp.startCatalogue();
        BeerShopApplication app = (BeerShopApplication) activity.getApplication();
        BascketManager basket = new BascketManager();
        Bascket entry = new Bascket();
        // Packaging 1 of beer 0 is the 150 грн packaging, and adding the same entry twice gives
        // one line of 2, so 300 in total.
        entry.setDataFromBeerItem(app.getBeersDataManager().getBeerItem(0));
        entry.setDataFromPackage(app.getBeersDataManager().getBeerItem(0).getPackage(1));
        basket.addInBascet(entry);
        basket.addInBascet(entry);
        final Result result = new Result();
        AsynkTask task = new AsynkTask("order", app, basket.getXmlOrder(new Customer()), AsynkTask.TypeParser.SEND_ORDER);
        task.setHttpCallBack(result);
        task.execute();
        StartApp.idleUntil(() -> result.order != null);
        // The amount in the server's answer is read back through the parsed `Order`, and the
        // stored copy on the server must match it.
        assertEquals("300.0", result.order.getAmt());
        ShopServer.StoredOrder stored = ShopServer.order(Integer.parseInt(result.order.getId_order()));
        assertEquals(300.0, stored.amount(), 0);
        PayResult paid = new PayResult();
        paid.setPaid(true);
        final AtomicReference<Boolean> confirmed = new AtomicReference<>();
        // A paid result confirmed against the live server reports true, and the server marks the
        // order paid as "1".
        new OrderConfirmer(paid, confirmed::set, result.order).execute();
        StartApp.idleUntil(() -> confirmed.get() != null);
        assertTrue(confirmed.get());
        assertEquals("1", stored.ispay());

        // With the servers stopped, the same calls must fail: the task reports an error and no
        // order, and the confirmer reports false.
        StubServers.stop();
        try {
            final Result down = new Result();
            task = new AsynkTask("order", app, basket.getXmlOrder(new Customer()), AsynkTask.TypeParser.SEND_ORDER);
            task.setHttpCallBack(down);
            task.execute();
            StartApp.idleUntil(() -> down.error != null);
            assertNull(down.order);
            // Cleared so the wait below stops on the new answer, not on the earlier `true`.
            confirmed.set(null);
            new OrderConfirmer(paid, confirmed::set, result.order).execute();
            StartApp.idleUntil(() -> confirmed.get() != null);
            assertFalse(confirmed.get());
        } finally {
            // Restarted even when an assertion fails, so other tests keep a working server.
            StubServers.start();
        }
    }
}
