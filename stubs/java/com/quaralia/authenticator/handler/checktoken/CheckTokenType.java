// Stand-in for the SSO server's CheckTokenType: what a token check answers with.
package com.quaralia.authenticator.handler.checktoken;

public enum CheckTokenType
{
    DTO
}
