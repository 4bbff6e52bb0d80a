package com.vallevel.api.userdirectory;

/** The keys of the account parameters given to setAuthentication and createAccount. */
public enum AccountParameterKey {
    LOGIN, PASSWORD, MSISDN, AUTH_TOKEN, URL, PUSH_TOKEN, HTTP_HEADERS, EMAIL, FIRSTNAME, LASTNAME
}
