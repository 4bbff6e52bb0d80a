package com.minonia.auth.atp;

/**
 * Hands the ATP client its identity and the headers every ATP request carries.
 */
public interface AtpConfigurationProvider
{
	String getClientPlatform();

	String getClientIdentifier();

	String getCustomerCodeHeaderName();

	String getCustomerCode();

	String getService();

	String getApplicationIdentifier();
}
