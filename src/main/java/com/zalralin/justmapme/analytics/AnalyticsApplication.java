/*
 * An Application subclass that adds no lifecycle behaviour and only carries shared string labels.
 * The ACTION_ values name user operations such as creating, logging in, changing a password or
 * buying in-app. The CATEGORY_ values name the areas those operations touch.
 */
package com.zalralin.justmapme.analytics;

import android.app.Application;

public class AnalyticsApplication extends Application {
	public static String ACTION_CREATE = "create";
	public static String ACTION_DELETE = "delete";
	public static String ACTION_ADD = "add";
	public static String ACTION_UPDATE = "update";
	public static String ACTION_REMOVE = "remove";
	public static String ACTION_CHANGE_PASSWORD = "change_password";
	public static String ACTION_CHANGE_USERNAME = "change_username";
	public static String ACTION_LOGIN_GOOGLE = "login_google";
	public static String ACTION_LOGIN_FACEBOOK = "login_facebook";
	public static String ACTION_LOGIN_EMAIL_PASSWORD = "login_email_password";
	public static String ACTION_DELETE_ACCOUNT = "delete_account";
	public static String ACTION_INAPP_PURCHASE = "inapp_purchase_android";

	/**
	 * Three categories, friends, hangouts and account, group the action labels above.
	 */
	public static String CATEGORY_FRIENDS = "friends";
	public static String CATEGORY_HANGOUTS = "hangouts";
	public static String CATEGORY_ACCOUNT = "account";

}
