/*
 * Shows the application's saved payment cards in a list inside a dialog, and a tap on a card opens
 * a TwoButtonDialog offering "default" or "delete" for that card. The card list is read from the
 * application in onCreateView and kept in a field that both the adapter and the click handler read
 * by list position. After a choice, this dialog closes and the action goes to the
 * CardActionListener. setCardActionListener must therefore be called before the user can pick an
 * action, because the callbacks call the listener directly.
 */
package ua.renlalix.beershop.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import ua.renlalix.beershop.R;
import ua.renlalix.beershop.core.BeerShopApplication;
import ua.renlalix.onetouchpay.Card;

public class CardListDialog extends DialogFragment {

    private TextView dialogTitle;
    private ListView listView;
    private View returnView;
    private CardActionListener cardActionListener;
    private List<Card> cards;

    public static CardListDialog newInstance() {
        return new CardListDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The list is fetched each time the view is built, so a list position in the adapter or
        // click handler is always an index into this same list.
        cards = ((BeerShopApplication)getActivity().getApplication()).getCards();

        returnView = LayoutInflater.from(getActivity()).inflate(R.layout.card_dialog, container, false);
        listView = (ListView) returnView.findViewById(R.id.listView);
        dialogTitle  = (TextView) returnView.findViewById(R.id.dialog_title);

        CardAdapter adapter = new CardAdapter();
        // When there are no cards, the title text is replaced with a message saying that no cards
        // are added yet and that one will be added at the first payment. The empty list is still
        // attached to the adapter.
        if(cards.size() <= 0){
           dialogTitle.setText("У Вас нет добавленных карт. Добавление карты произойдет при первой оплате.");
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(clickListener);

        // The title bar is removed through the dialog's window before the view is returned, while
        // the window is still being set up.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return returnView;
    }

    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped card is captured as final, so the TwoButtonDialog callbacks act on that
            // card. The "ok" button is labelled as the default action and the "no" button as the
            // delete action.
            final Card card = cards.get(position);
            TwoButtonDialog dialog = TwoButtonDialog.newInstance("Выберите действие:", "По умолчанию", "Удалить", new TwoButtonDialog.ClickCallback() {
                @Override
                public void onOkClicked() {
                    // This dialog closes first and only then is the listener told, in both
                    // branches.
                    CardListDialog.this.dismiss();
                    cardActionListener.setDefaultCard(card);
                }

                @Override
                public void onNoClicked() {
                    CardListDialog.this.dismiss();
                    cardActionListener.deleteCard(card);
                }
            });

            dialog.show(getActivity().getSupportFragmentManager(), TwoButtonDialog.class.getName());
        }
    };


    public void setCardActionListener(CardActionListener cardActionListener) {
        this.cardActionListener = cardActionListener;
    }



    /**
     * The adapter has no copy of the data: every method reads the outer cards field. Item ids are
     * simply the positions.
     */
    private class CardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;


            // Rows are inflated only when no recycled view is offered. The holder is stored as the
            // view's tag, so recycled rows skip the findViewById lookups.
            if(convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.card_dialog_item, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.background = (RelativeLayout)convertView.findViewById(R.id.background);
                holder.galochka = (ImageView)convertView.findViewById(R.id.check);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // The default card gets the card_item_selector background and a visible check image.
            // Other cards use a different selector and an INVISIBLE check, which still keeps its
            // space in the row layout.
            if(cards.get(position).isDefault){
                holder.background.setBackground(getActivity().getResources().getDrawable(R.drawable.card_item_selector));
                holder.galochka.setVisibility(View.VISIBLE);
            } else {
                holder.background.setBackground(getActivity().getResources().getDrawable(R.drawable.card_not_default_item_selector));
                holder.galochka.setVisibility(View.INVISIBLE);
            }

            // The row label is the card's number field.
            holder.name.setText(cards.get(position).number);

            return convertView;
        }

        private class ViewHolder {
            TextView name;
            RelativeLayout background;
            ImageView galochka;
        }
    }

    public static interface CardActionListener {
        void setDefaultCard(Card card);
        void deleteCard(Card card);
    }


}
