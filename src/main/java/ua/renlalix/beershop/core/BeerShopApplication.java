/*
 * Builds the shared services once in onCreate and hands them to the screens through getters, so
 * every screen reads the same basket, catalogue, card list and network client. The customer and
 * the payment result are plain fields that screens set and read in turn. loadCustomer reads the
 * saved customer but doesn't store it in the field; only setCustomer does that.
 */
package ua.renlalix.beershop.core;

import android.app.Application;

import com.google.common.eventbus.EventBus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import retrofit.http.RestAdapter;
import ua.renlalix.beershop.models.Customer;
import ua.renlalix.beershop.models.Order;
import ua.renlalix.beershop.models.PayResult;
import ua.renlalix.beershop.network.Api;
import ua.renlalix.beershop.network.converter.XmlConverter;
import ua.renlalix.beershop.ui.ActivityMediator;
import ua.renlalix.beershop.util.SettingManager;
import ua.renlalix.onetouchpay.Card;

/**
 * Holds what the screens share: the basket, the catalogue, the order in progress and the
 * services.
 */
public class BeerShopApplication extends Application {

	public static final String SERVER = "http://beershop.example/";

	private BascketManager bascketManager;
	private OrdersCounterManager ordersCounterManager;
	private OrderManager orderManager;
	private BeersDataManager beersDataManager;
	private ActivityMediator activityMediator;
	private Api api;
	private EventBus eventBus;
	private DisplayImageOptions options;
	/**
	 * Final and shared: the settings screen clears and refills this same list instead of replacing
	 * it.
	 */
	private final List<Card> cards = new ArrayList<>();
	private Customer customer;
	private Order order;
	private PayResult result;

	@Override
	public void onCreate() {
		super.onCreate();
		bascketManager = new BascketManager();
		// Must come after the basket manager exists, since it keeps that reference for every count
		// it reports.
		ordersCounterManager = new OrdersCounterManager(bascketManager);
		orderManager = new OrderManager();
		beersDataManager = new BeersDataManager();
		activityMediator = new ActivityMediator(this);
		eventBus = new EventBus();
		// Answers from the server are read by XmlConverter, and request paths are resolved against
		// SERVER.
		api = new RestAdapter.Builder().setServer(SERVER).setConverter(new XmlConverter()).build().create(Api.class);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		// The image loader singleton is set up here, before any screen shows images, with the
		// memory and disk caching options that getOptions also returns.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
	}

	public BascketManager getBascetManager() {
		return bascketManager;
	}

	public OrdersCounterManager getOrdersCounterManager() {
		return ordersCounterManager;
	}

	public OrderManager getOrderManager() {
		return orderManager;
	}

	public BeersDataManager getBeersDataManager() {
		return beersDataManager;
	}

	public ActivityMediator getActivityMediator() {
		return activityMediator;
	}

	public Api getApi() {
		return api;
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	public DisplayImageOptions getOptions() {
		return options;
	}

	/**
	 * The cards of the payment service, as the settings screen last loaded them.
	 */
	public List<Card> getCards() {
		return cards;
	}

	/**
	 * The delivery city of the current customer, "" before one is entered.
	 */
	public String getCity() {
		return customer != null && customer.getCity() != null ? customer.getCity() : "";
	}

	public Customer loadCustomer() {
		return SettingManager.getLastCustomer(this);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Order getOrder() {
		return order;
	}

	public PayResult getResult() {
		return result;
	}

	public void setResult(PayResult result) {
		this.result = result;
	}
}
