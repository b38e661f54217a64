/* Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): the signed-in user that /me gives. */
package com.facebook.model;

public interface GraphUser {
	String getId();

	String getName();
}
