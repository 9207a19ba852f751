/*
 * Result screen shown after an order is sent. It hosts ResultWindowFragment with the receipt data
 * and handles the sharing actions that fragment reports. VK posts need a saved VK model: without
 * one, or after a failed post, the user is sent to VK login, and onActivityResult retries the
 * share once login succeeds. Facebook authorizes first if needed, Twitter only shows a "coming
 * later" toast, and google opens a system share chooser. Back always leads to the beer list menu
 * instead of the previous order steps.
 */
package ua.renlalix.beershop.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.nostra13.socialsharing.common.AuthListener;
import com.nostra13.socialsharing.facebook.FacebookFacade;
import com.perm.kate.api.Api;

import org.holoeverywhere.widget.Toast;

import ua.renlalix.beershop.R;
import ua.renlalix.beershop.models.Customer;
import ua.renlalix.beershop.models.VKModel;
import ua.renlalix.beershop.ui.fragments.ResultWindowFragment;
import ua.renlalix.beershop.util.SettingManager;

public class ResultPayActivity extends SingleFragmentActivity<ResultWindowFragment> implements ResultWindowFragment.OnActionsResultFragment {

    private Customer customer;
    private ResultWindowFragment resultWindowFragment;
    
    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        hideActionBarProgress();
    }

    /**
     * The receipt data must be read before the basket is cleared, or the fragment would receive
     * the contents of an emptied basket.
     */
    @Override
    protected ResultWindowFragment onCreateFragment() {
        resultWindowFragment = ResultWindowFragment.newInstance(beerShopApplication.getBascetManager().getListInfoCheckData(), customer, this);
        beerShopApplication.getBascetManager().clearBascket();
        return resultWindowFragment;
    }
    
    @Override
    public void onClickHome() {
        onBackPressed();
    }

    @Override
    public void onNetworkResponse(Object response) {
    }
    
    /**
     * Only a successful VK login is handled. The model is saved first so that callVkSharing can
     * find it when the fragment retries.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        if(resultCode == VKLoginActivity.RESULT_LOGGED_IN){
            VKModel vkModel = (VKModel) data.getSerializableExtra(VKLoginActivity.EXTRA_VK_MODEL);
            SettingManager.saveVKModel(vkModel, this);
            if(resultWindowFragment != null){
                resultWindowFragment.callVkSharing();
            }
        }
        
    }
    
    @Override
    protected void refreshUserPic() {
    }

    @Override
    public void onPressBtnShare(ResultWindowFragment.SharingType type, final String message) {
        if(type == ResultWindowFragment.SharingType.VK){
            final VKModel vkUser = SettingManager.getVkModel( this );
            if(vkUser == null){
                beerShopApplication.getActivityMediator().startVkLogin(this, false);
            }else{
                // The wall post runs on a separate thread because it is a network call. Its
                // success toast therefore goes through showToastOnUIthread.
                Thread th  = new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        try {
                            Api vkapi = new Api(vkUser.getToken(), "YOUR_VK_APP_ID");
                            vkapi.createWallPost(Long.parseLong(vkUser.getId()), message, null, null, false, false, false, null, null, null, null);
                            showToastOnUIthread( "Запись успешно добавлена" );
                        } catch (Exception e) {
                            e.printStackTrace();
                            beerShopApplication.getActivityMediator().startVkLogin(ResultPayActivity.this, true);
                        }
                        
                        
                    }
                });
                th.start();
            }
        }
        if(type == ResultWindowFragment.SharingType.facebook){
            final FacebookFacade facebookFacade = new FacebookFacade(ResultPayActivity.this,
                    "YOUR_FACEBOOK_APP_ID");

            // When already authorized, the message is published at once. Otherwise it is published
            // after authorization succeeds. In both cases the success toast follows the
            // publishMessage call directly.
            if (!facebookFacade.isAuthorized()) {
                facebookFacade.authorize(new AuthListener() {
                    @Override
                    public void onAuthSucceed() {
                        facebookFacade.publishMessage(message);

                        Toast.makeText(ResultPayActivity.this, "Запись успешно добавлена на стену ", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onAuthFail(String error) {
                        Toast.makeText(ResultPayActivity.this, "Ошибка входа в Facebook", Toast.LENGTH_LONG).show();
                    }
                });
            }else{
                facebookFacade.publishMessage(message);

                Toast.makeText(ResultPayActivity.this, "Запись успешно добавлена на стену ", Toast.LENGTH_LONG).show();
            }
        }
        if(type == ResultWindowFragment.SharingType.twitter){
            Toast.makeText(ResultPayActivity.this, "Ожидается в следующей версии", Toast.LENGTH_LONG).show();
        }
        // The share text comes from resources. The order photo is attached as an extra only when a
        // bitmap exists, and a chooser lets the user pick the target app.
        if (type == ResultWindowFragment.SharingType.google) {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here");
            share.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
            if(beerShopApplication.getOrderManager().getBitmapPhoto() != null){
                share.putExtra(android.content.Intent.EXTRA_SHORTCUT_ICON, beerShopApplication.getOrderManager().getBitmapPhoto());
            }
            startActivity(Intent.createChooser(share, "Выберите приложение:"));
        }
    }

    /**
     * Does not call super, so back never returns to the order steps. It always opens the beer list
     * menu.
     */
    @Override
    public void onBackPressed() {
        beerShopApplication.getActivityMediator().startActivityBeerListMenu( this );
    }
    
}
