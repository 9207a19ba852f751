/*
 * Immutable card record that Api.getCards builds from each entry's id, number and "default" flag.
 */
package ua.renlalix.onetouchpay;

public class Card {

    public final String id;
    public final String number;
    public final boolean isDefault;

    public Card(final String id, final String number, final boolean isDefault){
        this.id = id;
        this.number = number;
        this.isDefault = isDefault;
    }
}
