/*
 * Gathers the app's screen navigation in one place, so callers open a screen by calling a method
 * instead of building intents. The Context given at construction sets the rules for the private
 * helpers: a context that is not an Activity gets FLAG_ACTIVITY_NEW_TASK, and the for-result
 * helper refuses it. Several public methods take their own Context, build the intent directly and
 * cast that context to Activity, so they skip these rules. startOrderActivity goes to the
 * confirm-settings screen when saved settings exist, and to the photo step otherwise.
 */
package ua.renlalix.beershop.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import ua.renlalix.beershop.ui.activity.AboutDeliverActivity;
import ua.renlalix.beershop.ui.activity.BeerInfoPagerActivity;
import ua.renlalix.beershop.ui.activity.BeerListActivity;
import ua.renlalix.beershop.ui.activity.CameraActivity;
import ua.renlalix.beershop.ui.activity.ConfirmSettingsActivty;
import ua.renlalix.beershop.ui.activity.OrderAddressStep;
import ua.renlalix.beershop.ui.activity.OrderDateStep;
import ua.renlalix.beershop.ui.activity.OrderPhotoActivty;
import ua.renlalix.beershop.ui.activity.ResultPayActivity;
import ua.renlalix.beershop.ui.activity.SettingsActivity;
import ua.renlalix.beershop.ui.activity.VKLoginActivity;
import ua.renlalix.beershop.util.SettingManager;

public class ActivityMediator {
	private final String TAG = "ActivityMediator";

	/**
	 * Request code that the calling Activity sees in onActivityResult for the camera screen.
	 */
	public static final int CAMERA_REQUEST_CODE = 159;
	public static final int REQUEST_REGISTRATION = 1;
	
	private Context context;
	/**
	 * Decided once in the constructor; every private helper relies on it.
	 */
	private boolean isActivityContext = false;

	public ActivityMediator(Context context) {
		this.context = context;
		isActivityContext = context instanceof Activity;
	}

	private void startActivity(Class<?> cls){	
		// Passing null to the int... parameter gives a null array rather than an empty one, which
		// is why the three-argument helper checks flags for null.
		startActivity(cls, null, null);
	}
	
	private void startActivity(Class<?> cls, Bundle extras){	
		startActivity(cls, extras, null);
	}
	
	private void startActivity(Class<?> cls, Bundle extras, int... flags){
		Intent intent = new Intent(context, cls);
		
		if(!isActivityContext){
			// Android requires NEW_TASK when starting an activity from a non-Activity context.
			// setFlags replaces all flags, so it must come before the addFlags loop, or it would
			// wipe the caller's flags.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// A null bundle leaves the intent with no extras.
		intent.replaceExtras(extras);
		
		if(flags != null){
			for (int flag : flags) {
				intent.addFlags(flag);
			}
		}
		context.startActivity(intent);
	}
	
	private void startActivityForResult(Class<?> cls, int requestCode){		
		startActivityForResult(cls, requestCode, null);
	}
	
	private void startActivityForResult(Class<?> cls, int requestCode, Bundle extras){		
		// Results can only be delivered to an Activity, so any other context is refused with
		// IllegalStateException.
		if(!isActivityContext){
			throw new IllegalStateException();
		}
		Intent intent = new Intent(context, cls);
		intent.replaceExtras(extras);
		((Activity)context).startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Does nothing for a null url. NEW_TASK is always set, so any context works, and a device with
	 * no app that can view the link gets a toast instead of a crash.
	 */
	public void showBrowser(Context context, String url) {
		if (url != null) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(i);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context, "You have no browser installed", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * The given context must be an Activity, or the cast throws ClassCastException.
	 */
	public void startCameraActivity(Context context) {
		Intent intent = new Intent(context, CameraActivity.class);
		((Activity) context).startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}

	/**
	 * The picked image is returned to the calling Activity under request code 1234, which has no
	 * named constant here.
	 */
	public void startGaleryActivity(Context context) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		((Activity) context).startActivityForResult(photoPickerIntent,
				1234);
	}

    public void startActivityBeerInfoPager(int position) {
		Bundle bundle = new Bundle();
		// The pager activity reads the start position from the extras under this key.
		bundle.putInt(BeerInfoPagerActivity.SELECTED_INDEX, position);
		startActivity(BeerInfoPagerActivity.class, bundle);
	}

	public void startOrderActivity() {
		if(SettingManager.isHaveSettings(context)){
			startConfirmSettingsActivity();
		}else{
			startActivity(OrderPhotoActivty.class);
		}
	}

	public void startActivityResultInfo(Bundle bundle) {
		startActivity(ResultPayActivity.class, bundle);
	}

	public void startActivityDeliverInfo() {
		startActivity(AboutDeliverActivity.class);
	}
	
	/**
	 * CLEAR_TOP finishes any activities above an existing BeerListActivity. Unlike
	 * startMainActivity, it uses the passed context and never adds NEW_TASK.
	 */
	public void startActivityBeerListMenu(Context context) {
		Intent intent = new Intent(context, BeerListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * The result comes back with request code 0, and the context must be an Activity because of
	 * the cast.
	 */
	public void startVkLogin(Context context, boolean isNewTask) {
		Intent intent = new Intent(context, VKLoginActivity.class);
		if(isNewTask){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		((Activity) context).startActivityForResult(intent, 0);
	}

	public void startMainActivity() {
		// CLEAR_TOP is passed through the varargs and added after any NEW_TASK flag, so both take
		// effect.
		startActivity(BeerListActivity.class, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	public void startAddressStep() {
		startActivity(OrderAddressStep.class);
	}

	/**
	 * The customer bundle becomes the intent's full set of extras.
	 */
	public void startDateActivty(Bundle customer) {
		startActivity(OrderDateStep.class, customer);
	}

	public void startSettingsActivity(){
		startActivity(SettingsActivity.class);
	}

	public void startConfirmSettingsActivity(){
		startActivity(ConfirmSettingsActivty.class);
	}
	
}
