/*
 * Offers a choice between taking a photo with the camera and picking one from the gallery, using
 * two image buttons. Each button reports its TypeButton to the OnClickButton listener if one is
 * set, then closes the dialog. If no listener is set, a click only dismisses the dialog.
 */
package ua.renlalix.beershop.ui.dialogs;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class GalleryDialogFragment extends DialogFragment {

    public enum TypeButton {GALERY, CAMERA}
    
    private ImageButton iPhoto, iBtnGallery;
    private OnClickButton onClickButton;
    private View returnView;
    private Bitmap image;

    public interface OnClickButton {
        void onClickButton(TypeButton button);
    }

    public static GalleryDialogFragment newInstance() {
        return new GalleryDialogFragment();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        returnView = inflater.inflate(ua.renlalix.beershop.R.layout.dialog_photo_chooser, container, false);

        iPhoto = (ImageButton) returnView.findViewById(ua.renlalix.beershop.R.id.iBtnPhoto);
        iBtnGallery = (ImageButton) returnView.findViewById(ua.renlalix.beershop.R.id.iBtnGallery);
        // The photo button maps to CAMERA and the gallery button to GALERY. The listener is called
        // before dismiss, so it runs while the fragment is still shown.
        iPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickButton != null) {
                    onClickButton.onClickButton(TypeButton.CAMERA);
                }
                GalleryDialogFragment.this.dismiss();
            }
        });
        iBtnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickButton != null) {
                    onClickButton.onClickButton(TypeButton.GALERY);
                }
                GalleryDialogFragment.this.dismiss();
            }
        });

        return returnView;
    }

    public void setOnClickButton(OnClickButton onClickButton) {
        this.onClickButton = onClickButton;
    }

}
