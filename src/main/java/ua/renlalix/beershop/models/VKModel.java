/*
 * An immutable pair of token and user id; being Serializable is what lets VKLoginActivity put it
 * into its result Intent as an extra.
 */
package ua.renlalix.beershop.models;

import java.io.Serializable;

/**
 * The VK access token and user id saved after login.
 */
public class VKModel implements Serializable {
	private final String token;
	private final String id;

	public VKModel(String token, String id) {
		this.token = token;
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public String getId() {
		return id;
	}
}
