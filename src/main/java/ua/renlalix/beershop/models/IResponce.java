/*
 * Contract for objects that report which TypeResponce kind they are.
 */
package ua.renlalix.beershop.models;

import ua.renlalix.beershop.network.TypeResponce;

@SuppressWarnings("unused")
public interface IResponce {

  TypeResponce getType();
}
