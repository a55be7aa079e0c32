package com.facebook;

/** Stand-in for Facebook's Graph API response; it carries nothing here. */
public class GraphResponse {
}
