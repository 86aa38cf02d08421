/*
 * Keeps the signed-in session as one storable record: the tokens, the token type, the user id and
 * the two expiry numbers. Every setter stores its value as given, without checks.
 */
package com.bratelin.model;

/**
 * The stored copy of the signed-in session (com.jalsalio.sdk.Session), one row.
 */
public class Session {
	/**
	 * This is a Long so it can be null, for a record that has no stored id yet.
	 */
	private Long id;
	private String accessToken;
	private String refreshToken;
	private String tokenType;
	private String userId;
	/**
	 * expires and expiresIn are primitive longs, so an unset value reads as 0.
	 */
	private long expires;
	private long expiresIn;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getTokenType() {
		return tokenType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getExpires() {
		return expires;
	}

	public void setExpires(long expires) {
		this.expires = expires;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
	}
}
