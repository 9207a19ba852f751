/*
 * Retrofit interface with one GET of export_xml.html, which delivers its result asynchronously
 * through a Callback.
 */
package ua.renlalix.beershop.network;

import retrofit.http.Callback;
import retrofit.http.GET;

@SuppressWarnings("unchecked")
public interface Api {

    @GET("export_xml.html")
    void getData(Callback<Object> callback);
}
