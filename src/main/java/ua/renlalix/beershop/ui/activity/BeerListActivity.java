/*
 * Shows the beer list fragment and loads its data only when the application's shared beer list is
 * empty. Loading runs in steps: a background thread asks the API for data, the response arrives in
 * onNetworkResponse, and a parser runs on another thread. onParsingFinish then stores the items
 * and refreshes the fragment on the UI thread. Action bar progress shows while the list is empty
 * and is hidden once items are stored, and each resume asks the age question until SettingManager
 * records the answer.
 */
package ua.renlalix.beershop.ui.activity;

import java.util.List;

import org.w3c.dom.Document;

import ua.renlalix.beershop.models.BeerItem;
import ua.renlalix.beershop.network.parser.BeerShopDataParser;
import ua.renlalix.beershop.ui.dialogs.TwoButtonDialog;
import ua.renlalix.beershop.ui.fragments.BeerListFragment;
import ua.renlalix.beershop.util.SettingManager;

public class BeerListActivity extends SingleFragmentActivity<BeerListFragment>
		implements BeerShopDataParser.OnParcingFinish, BeerListFragment.OnSelectedBeers, Runnable {

	/**
	 * Kept so the parse callback can tell the fragment to redraw; it is set in onCreateFragment
	 * before any load starts.
	 */
	BeerListFragment fragment;

	@Override
	protected BeerListFragment onCreateFragment() {
		fragment = BeerListFragment.newInstance();
		fragment.setOnSelectedBeers(this);
		showActionBarProgress();
		// A non-empty list is reused from the application's data manager, so returning to this
		// screen does not fetch again.
		if (beerShopApplication.getBeersDataManager()
				.getBeerItemList().size() == 0)
			new Thread(this).start();
		else
			hideActionBarProgress();
		return fragment;
	}

	public void getBeers() {
		// Passes this activity as the receiver, so the result comes back through
		// onNetworkResponse.
		beerShopApplication.getApi().getData(this);
	}

	@Override
	protected void refreshUserPic() {

	}

	@Override
	public void onClickHome() {
		onBackPressed();
	}

	@Override
	public void onNetworkResponse(Object result) {
		parcingData(result);
	}

	private void parcingData(Object dataXml) {
		showActionBarProgress();
		// The response is cast to a DOM Document; any other result type throws ClassCastException
		// here.
		BeerShopDataParser parser = new BeerShopDataParser((Document) dataXml);
		parser.setOnParcingFinish(this);
		new Thread(parser).start();
		showActionBarProgress();
	}

	@Override
	public void onParsingFinish(List<BeerItem> beerItems) {

		// Runs on the parser thread; only the fragment refresh and progress hide are posted to the
		// UI thread, because views may be touched only there.
		beerShopApplication.getBeersDataManager().setBeerItemList(beerItems);		
		
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					fragment.notifyDataGridBeers();
					hideActionBarProgress();
				}
			});

	};

	@Override
	protected void onResume() {
		super.onResume();
		if (beerShopApplication.getBeersDataManager().getBeerItemList()
				.isEmpty())
			showActionBarProgress();
		// The dialog is shown again on every resume until the flag is written.
		if (!SettingManager.isUser18(this))
			showAgeDialog();

	}

	private void showAgeDialog() {
		TwoButtonDialog dialog = TwoButtonDialog.newInstance(
				"Вам исполнилось 18 лет?", "Нет", "Да",
				new TwoButtonDialog.ClickCallback() {

					@Override
					public void onOkClicked() {
						// This callback closes the screen without storing anything.
						finish();
					}

					@Override
					public void onNoClicked() {
						// The only path that stores the flag, so after it the dialog no longer
						// appears.
						SettingManager.writeIs18(true,
								BeerListActivity.this);
					}
				});
		dialog.show(getSupportFragmentManager(),
				TwoButtonDialog.class.getName());
	}

	@Override
	public void run() {
		// Runnable entry used by the thread started in onCreateFragment.
		getBeers();
	}

	@Override
	public void onSelectedBeers(int position) {
		// The clicked grid position is passed on so the pager opens at that beer.
		beerShopApplication.getActivityMediator().startActivityBeerInfoPager(
				 position);
	}
}
