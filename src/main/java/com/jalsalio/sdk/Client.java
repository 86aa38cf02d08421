package com.jalsalio.sdk;

import com.bratelin.model2.post.WxAuth;

/**
 * Common contract for interaction with the Platform
 */
public interface Client
{
	/**
	 * Performs an authentication with the Platform using application credentials
	 * 
	 * @param appID an application ID used for authentication
	 * @param appToken an application token used for authentication
	 */
	public Request<Void> authenticateWithAppCredentials(String appID, String appToken);
	
	/**
	 * Performs an authentication with the Platform without credentials.
	 */
	public Request<Void> authenticateWithEmptyCredentials();
	
	/**
	 * Authenticate with user credentials
	 * 
	 * @param userEmail an email address
	 * @param userPassword a plain text password
	 */
	public Request<Void> authenticateWithUserCredentials(String userEmail, String userPassword);
	
	/**
	 * Performs an authentication with the Platform using the given WxAuth.
	 */
	public Request<Void> authenticateWithWxAuth(WxAuth wxAuth);
		
	/**
	 * Deprecated. Like the authentication calls, it yields a Request with no result value.
	 */
	@Deprecated
	public Request<Void> forceRefreshTokens();
	
	/**
	 * Perform a REST call to the platform
	 * 
	 * @param method HTTP method to use
	 * @param path Path relative to base URL used for constructing the request
	 * @param body Optional object to serialize as JSON into the payload of the request
	 * @param type Type of object to deserialize from JSON in response
	 */
	public <T> Request<T> request(final Request.Method method,final Filter path,final Object body,final Class<T> type);
}
