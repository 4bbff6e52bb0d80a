package com.vallevel.api.userdirectory;

/** The credentials the user directory logs in with. */
public class User {
    public String _userName;
    public String _passWord;
    public String _msisdn;
    public String _authToken;
}
