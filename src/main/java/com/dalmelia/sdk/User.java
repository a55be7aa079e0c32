/*
 * Holds the user id the server returned, which may be empty.
 */
package com.dalmelia.sdk;

public class User
{
    private String userId;

    public User(String userId)
    {
        this.userId = userId;
    }

    public String getUserId()
    {
        return userId;
    }
}
