/*
 * Keeps the app context in a static field and uses it for the user's server account. The account
 * has a numeric id, stored in a private preference file and fetched once from the server by
 * posting the first device account of one type. It also has a nickname, posted when a preference
 * flag asks for it. The class reads the publish and share switches from the default preferences
 * and derives a display name from the same device account. getInstance must run first because it
 * sets the shared context, and every network call blocks the calling thread.
 */
package com.cyvalor.climbing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountInfo {
    /**
     * Set by the constructor and used by all the static methods; only getAccountId checks it for
     * null.
     */
    public static Context context;
    private static AccountInfo instance;

    private AccountInfo(Context context) {
        AccountInfo.context = context;
    }

    /**
     * Returns the cached id, or registers on first use and caches the id if registration succeeds.
     * A result of -1 means there was no context, no account or a failed request; nothing is stored
     * then, so the next call tries again.
     */
    public static long getAccountId() {
        long userId = -1L;
        if (context != null) {
            // Retrieve the stored account id.
            SharedPreferences settings = context.getSharedPreferences(
                    "cycle-apps-account.pref", Context.MODE_PRIVATE);
            userId = settings.getLong("ca_id", -1);

            // -1 is the default for a missing key, so it doubles as the not-registered marker.
            if (userId == -1) {
                // No account id retrieved yet; register user.
                userId = AccountInfo.registerAccount();

                if (userId != -1) {
                    // Store the account id.
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putLong("ca_id", userId);
                    editor.commit();
                }
            }
        }
        return userId;
    }

    /**
     * Only the first call's context is kept; the argument is ignored on later calls.
     */
    public static AccountInfo getInstance(Context context) {
        if (instance == null) {
            instance = new AccountInfo(context);
        }
        return instance;
    }

    public static boolean isPublishEnabled() {
        SharedPreferences settings = android.preference.PreferenceManager
                .getDefaultSharedPreferences(context);
        return settings.getBoolean(
                context.getString(R.string.pref_publish), false);
    }

    public static boolean isShareEnabled() {
        SharedPreferences settings = android.preference.PreferenceManager
                .getDefaultSharedPreferences(context);
        return settings.getBoolean(
                context.getString(R.string.pref_share), false);
    }

    /**
     * Sends only when the flag is set, the nick is non-empty and an id is already stored. The flag
     * is cleared only after an HTTP 200, so a failed post is retried on the next call.
     */
    public static void sendNickIfNeeded() {
        // Retrieve the stored account id.
        SharedPreferences id_settings = context
                .getSharedPreferences("cycle-apps-account.pref",
                        Context.MODE_PRIVATE);
        long ca_id = id_settings.getLong("ca_id", -1);

        // Get nick name from preferences
        SharedPreferences settings = android.preference.PreferenceManager
                .getDefaultSharedPreferences(context);

        boolean needToSend = settings.getBoolean("need_to_send_nick",
                false);
        String nick = settings.getString(
                context.getString(R.string.pref_name), "");

        if (needToSend && (nick.length() > 0) && (ca_id != -1)) {
            JSONObject json = new JSONObject();
            try {
                json.put("userid", ca_id);
                json.put("nick", nick);

                // Send to server
                if (HttpUtil.postJson(HttpUtil.server("https://www.hillstats.example/nick"), json)) {
                    // OK, post has been received. So remove the flag that we
                    // need to send this; store OK flag
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean(
                            "need_to_send_nick",
                            false);
                    editor.commit();
                }
            } catch (JSONException e) {
                Log.d("AccountInfo", "JSON exception: " + e);
            }
        }
    }

    /**
     * Example: a first account named "ab.cd@host" gives "Ab Cd"; with no account of that type the
     * result is "Anonymous".
     */
    public static String getUserName() {
        String name = "Anonymous";

        // Get account manager
        AccountManager manager = AccountManager.get(context);
        // Get account type com.google
        Account[] accounts = manager.getAccountsByType("com.google");
        // Check if its not empty
        if (accounts.length > 0) {
            String accountName = accounts[0].name;
            int pos = accountName.indexOf('@');
            // A leading '@' (pos 0) or no '@' (pos -1) keeps the whole account name.
            if (pos > 0 && pos <= accountName.length()) {
                accountName = accountName.substring(0, pos);
            }
            // Split and create (simple) first name
            StringBuilder processed = new StringBuilder(accountName.length());
            String[] parts = accountName.split("\\.");
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) {
                    processed.append(" ");
                }
                // Empty parts, as in "a..b", add only the separator, which gives "A  B".
                if (parts[i].length() > 0) {
                    processed.append(Character.toUpperCase(parts[i].charAt(0)))
                            .append(parts[i].substring(1));
                }
            }
            name = processed.toString();
        }
        return name;
    }

    /**
     * Posts the first account's name and type and reads userid from the reply. A null reply or a
     * reply without userid (the JSONException is caught) yields -1.
     */
    private static long registerAccount() {
        long userId = -1L;
        // Use first com.google account for user id retrieval
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType("com.google");
        // Logs every account found of the type, not only the one that is used.
        for (Account account : accounts) {
            Log.d("AccountInfo", account.name + "(" + account.type + ")");
        }
        if (accounts.length > 0) {
            Account account = accounts[0];
            JSONObject json = new JSONObject();
            try {
                json.put("username", account.name);
                json.put("accounttype", account.type);
                JSONObject result = HttpUtil.fetchUserId(json);
                if (result != null) {
                    userId = result.getLong("userid");
                }
            } catch (JSONException e) {
                Log.d("AccountInfo", "JSON exception: " + e);
            }
        }
        return userId;
    }
}
