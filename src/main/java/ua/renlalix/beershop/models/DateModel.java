/*
 * Serializable mutable holder of date and time parts as public ints with no range checks.
 */
package ua.renlalix.beershop.models;

import java.io.Serializable;

public class DateModel  implements Serializable{

    public int year;
    public int month;
    public int date;
    public int hour;
    public int minute;

}
