/*
 * Collects delivery address, name, phone and payment method, prefilled from the saved customer,
 * and continues to the date step only after validation. onCreate fills the fields, defaults to
 * card payment and routes the three buttons through one listener. pay builds a Customer from the
 * form and registers it with the application. checkCustomer then tests the fields in order and
 * shows a toast for the first failure. Only when all checks pass is the customer saved to
 * SettingManager and passed to the date activity under "customer".
 */
package ua.renlalix.beershop.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.holoeverywhere.widget.Toast;

import ua.renlalix.beershop.R;
import ua.renlalix.beershop.models.Customer;
import ua.renlalix.beershop.util.SettingManager;

public class OrderAddressStep extends ActivityBase {

	private Button btnContinue;
	private Button cashBTN;
	private Button cardBTN;
	private EditText city;
	private EditText street;
	private EditText house;
	private EditText flat;
	private EditText FIO;
	private EditText phone;
	private Customer customer;
	private boolean isCard;

	@Override
	protected void refreshUserPic() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_address_step);
		isNeedShowOrderIndicator = false;
		customer = beerShopApplication.loadCustomer();
		cashBTN = (Button) findViewById(R.id.cashBTN);
		cardBTN = (Button) findViewById(R.id.cardBTN);

		city = (EditText) findViewById(R.id.city);
		street = (EditText) findViewById(R.id.street);
		flat = (EditText) findViewById(R.id.flat);
		house = (EditText) findViewById(R.id.house);
		FIO = (EditText) findViewById(R.id.FIO);
		phone = (EditText) findViewById(R.id.phone);
		// A stored phone longer than 6 characters is kept, otherwise getPhoneNumber supplies one;
		// the loaded phone must be non-null.
		phone.setText(customer.getTelCustomer().length() > 6 ? customer.getTelCustomer(): getPhoneNumber(this));
		city.setText(customer.getCity());
		street.setText(customer.getStreet());
		house.setText(customer.getHouse());
		flat.setText(customer.getFlat());
		FIO.setText(customer.getNameCustomer());
		cashBTN.setOnClickListener(payMethodListener);
		cardBTN.setOnClickListener(payMethodListener);
		btnContinue = (Button) findViewById(R.id.btnContinue);
		btnContinue.setOnClickListener(payMethodListener);
		// Card payment is preselected until cash is pressed.
		cardClicked();

	}

	@Override
	public void onClickHome() {
	}
	private Customer createCustomer() {
		Customer customer = new Customer();
		customer.setPayWithCard(isCard);
		customer.setTelCustomer(phone.getText().toString());
		customer.setCity(city.getText().toString());
		customer.setStreet(street.getText().toString());
		customer.setHouse(house.getText().toString());
		customer.setFlat(flat.getText().toString());
		customer.setNameCustomer(FIO.getText().toString());

		// Registered with the application even when validation later fails.
		beerShopApplication.setCustomer(customer);
		return customer;
	}
	@Override
	public void onNetworkResponse(Object result) {

	}

	private View.OnClickListener payMethodListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cardBTN:
				cardClicked();
				break;
			case R.id.cashBTN:
				cashClicked();
				break;
			case R.id.btnContinue:
				pay();
				break;
			}
		}
	};

	private void cardClicked() {
		cashBTN.setSelected(false);
		cardBTN.setSelected(true);
		isCard = true;
	}

	private void cashClicked() {
		cashBTN.setSelected(true);
		cardBTN.setSelected(false);
		isCard = false;
	}

	@Override
	protected void pay() {
	
		customer = createCustomer();
		// On failure nothing is saved and this screen stays open.
		if (checkCustomer(customer)) {
			SettingManager.saveCustomer(customer, this);
			Bundle bundle = new Bundle();
			bundle.putSerializable("customer", customer);
			beerShopApplication.getActivityMediator().startDateActivty(bundle);
			super.pay();

		}
	}

	/**
	 * Checks stop at the first failure: name non-empty, phone at least 10 characters, city at
	 * least 2, street at least 4; house and flat are not checked. Example: name "A" with phone
	 * "09312345" (8 characters) passes the name check, fails the phone check, shows the phone
	 * toast and returns false.
	 */
	private boolean checkCustomer(Customer customer) {
		boolean isAccepted = false;
		try {
			if (customer.getNameCustomer().length() == 0) {
				Toast.makeText(this, "Не правильно введено имя",
						Toast.LENGTH_LONG).show();
			} else if (customer.getTelCustomer().length() < 10) {
				Toast.makeText(this, "Не правильно введен номер телефона",
						Toast.LENGTH_LONG).show();
			} else if (customer.getCity().length() < 2) {
				Toast.makeText(this, "Не правильно указан город",
						Toast.LENGTH_LONG).show();
			} else if (customer.getStreet().length() < 4) {
				Toast.makeText(this, "Не правильно указана улица",
						Toast.LENGTH_LONG).show();
			} else {
				isAccepted = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Не правильно заполнены поля",
					Toast.LENGTH_LONG).show();
		}
		return isAccepted;
	}

}
