/*
 * Names the two request methods, get and post, as enum constants.
 */
package bbs.actoys.android.api;

public enum HttpMethod {
	get,
	post
}
