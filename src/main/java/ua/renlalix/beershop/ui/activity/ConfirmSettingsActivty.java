/*
 * Shows the basket total and a delivery and payment form filled from the saved customer, then
 * moves on to the date step. onCreate binds the views, fills the fields and selects card payment
 * by default. One click listener routes the continue button, the user icon and the two payment
 * buttons. pay builds a new Customer from the current field text and payment choice, stores it in
 * SettingManager and in the application, and starts the date activity with it under "customer"; no
 * field is checked first.
 */
package ua.renlalix.beershop.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ua.renlalix.beershop.R;
import ua.renlalix.beershop.models.Customer;
import ua.renlalix.beershop.util.SettingManager;

public class ConfirmSettingsActivty extends ActivityBase {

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
	private TextView amt;
	private ImageView userIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_setting_activity);
		// The user icon is looked up inside top_container rather than the whole layout.
		LinearLayout linear = (LinearLayout) findViewById(R.id.top_container);
		isNeedShowOrderIndicator = false;
		userIcon = (ImageView) linear.findViewById(R.id.icon);
		btnContinue = (Button) findViewById(R.id.btnContinue);
		btnContinue.setOnClickListener(clickListener);
		userIcon.setOnClickListener(clickListener);
		customer = beerShopApplication.loadCustomer();
		cashBTN = (Button) findViewById(R.id.cashBTN);
		cardBTN = (Button) findViewById(R.id.cardBTN);
		amt = (TextView) findViewById(R.id.amt);
		// The total comes from the basket manager and is shown with a currency suffix.
		amt.setText(beerShopApplication.getBascetManager().getAllAmount() + " грн.");
		city = (EditText) findViewById(R.id.city);
		street = (EditText) findViewById(R.id.street);
		flat = (EditText) findViewById(R.id.flat);
		house = (EditText) findViewById(R.id.house);
		FIO = (EditText) findViewById(R.id.FIO);
		phone = (EditText) findViewById(R.id.phone);
		// A stored phone longer than 6 characters is kept; otherwise getPhoneNumber supplies one,
		// so a stored 5-character value is replaced. Requires the loaded customer's phone to be
		// non-null.
		phone.setText(customer.getTelCustomer().length() > 6 ? customer.getTelCustomer(): getPhoneNumber(this));
		city.setText(customer.getCity());
		street.setText(customer.getStreet());
		house.setText(customer.getHouse());
		flat.setText(customer.getFlat());
		FIO.setText(customer.getNameCustomer());
		cashBTN.setOnClickListener(clickListener);
		cardBTN.setOnClickListener(clickListener);
		// Card stays the payment method until cash is pressed.
		cardClicked();
		refreshUserPic();
		btnContinue.setText("Продолжить");

	}
	@Override
	public void refreshUserPic() {
		// A stored bitmap wins over an image URI; with neither, the icon is left unchanged, and
		// any exception is only printed.
		try {
			if(beerShopApplication.getOrderManager().getBitmapPhoto()!=null){
				userIcon.setImageBitmap(beerShopApplication.getOrderManager().getBitmapPhoto());
			}else{
				if(beerShopApplication.getOrderManager().getImageUri()!=null){
					userIcon.setImageURI(beerShopApplication.getOrderManager().getImageUri());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	 
	}
	@Override
	public void onClickHome() {
	}

	@Override
	public void onNetworkResponse(Object result) {

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnContinue:
				pay();
				break;
			case R.id.icon:
				showUserPicDialog();
				break;
			case R.id.cardBTN:
				cardClicked();
				break;
			case R.id.cashBTN:
				cashClicked();
				break;
			}
		}
	};

	/**
	 * The buttons' selected state and isCard are kept in step; createCustomer reads isCard.
	 */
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
		// The field is replaced by a fresh object built from the form, so edits overwrite the
		// loaded values.
		customer = createCustomer();
		SettingManager.saveCustomer(customer, this);
		Bundle bundle = new Bundle();
		bundle.putSerializable("customer", customer);
		beerShopApplication.getActivityMediator().startDateActivty(bundle);
		// The parent pay runs after the next activity has been started.
		super.pay();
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
		// Also stored in the application so other screens can read it without reloading.
		beerShopApplication.setCustomer(customer);
		return customer;
	}

}
