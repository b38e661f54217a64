/* Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): the answer to a request. */
package com.facebook;

/**
 * Empty, unlike the SDK's Response, which holds the reply's graph object and error.
 */
public class Response {
}
