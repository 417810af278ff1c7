// Stand-in for the SSO server's Memorys: the types of stored OAuth2 values.
package com.quaralia.authenticator;

public enum Memorys
{
    OAUTH2_TOKEN, OAUTH2_REFRESH_TOKEN, OAUTH2_AUTHORIZE
}
