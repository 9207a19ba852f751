/*
 * Photo step of the order flow. It shows the user's picture held by the order manager, opens the
 * inherited picture dialog from either the image or the camera button, and moves to the address
 * step through the activity mediator. The picture is reloaded on create and on every resume, so a
 * photo chosen in the dialog or another screen appears when the user comes back.
 */
package ua.renlalix.beershop.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import ua.renlalix.beershop.R;

public class OrderPhotoActivty extends ActivityBase{

    private ImageView userIcon;
    private ImageButton createPhotoBtn;
    private Button nextBtn;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNeedShowOrderIndicator = false;
        setContentView(R.layout.order_photo_step);
        
        createPhotoBtn = (ImageButton) findViewById(R.id.create_photo_btn);
        nextBtn = (Button) findViewById(R.id.next);
        
        createPhotoBtn.setOnClickListener(onClickListener);
        nextBtn.setOnClickListener(onClickListener);
        
        userIcon = (ImageView) findViewById(R.id.imageView);
        userIcon.setOnClickListener(onClickListener);
        refreshUserPic();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        refreshUserPic();
    }
    
    @Override
    public void onClickHome() {
    }

    @Override
    public void onNetworkResponse(Object response) {
    }
    
    /**
     * Tapping the image and tapping the camera button both open the same picture dialog.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.imageView:
                showUserPicDialog();
                break;
            case R.id.create_photo_btn:
                showUserPicDialog();
                break;
            case R.id.next:
                next();
                break;
            }
            
        }
    };
    
    private void next(){
        beerShopApplication.getActivityMediator().startAddressStep();
    }
    
    /**
     * A stored bitmap takes priority over a stored URI. As soon as either exists, the camera
     * button is hidden. Any failure while loading is printed and the current view is left as it
     * is.
     */
    @Override
    public void refreshUserPic(){
        try {
            if(beerShopApplication.getOrderManager().getBitmapPhoto() != null){
                userIcon.setImageBitmap(beerShopApplication.getOrderManager().getBitmapPhoto());
                createPhotoBtn.setVisibility(View.GONE);
            }else if(beerShopApplication.getOrderManager().getImageUri() != null){
                userIcon.setImageURI(beerShopApplication.getOrderManager().getImageUri());
                createPhotoBtn.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
