// Stand-in for Google Play services' GoogleAuthUtil (play-services-base), whose getToken needs the
// Play services app: it grants an OAuth2 token for a Google account that is on the device
// (AccountManager, type com.google) and keeps the tokens it granted until they are invalidated; the
// Google Drive stand-in (com.google.drive.server) honours only those. refuseWith(Intent) makes it
// refuse, as a sign-in that needs the user's consent does, with a UserRecoverableAuthException
// carrying that Intent.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GoogleAuthUtil {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /** Granted token -> account name. */
    private static final Map<String, String> grantedTokens = new ConcurrentHashMap<String, String>();
    private static final SecureRandom random = new SecureRandom();
    private static volatile Intent refusal;

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        Intent recovery = refusal;
        if (recovery != null) {
            throw new UserRecoverableAuthException("NeedPermission", recovery);
        }
        if (accountName == null || !isOnDevice(context, accountName)) {
            throw new GoogleAuthException("BadUsername");
        }
        String token = "ya29." + new BigInteger(260, random).toString(36);
        grantedTokens.put(token, accountName);
        return token;
    }

    public static void invalidateToken(Context context, String token) {
        if (token != null) {
            grantedTokens.remove(token);
        }
    }

    /** The account a granted token stands for, or null when it was never granted or is invalidated. */
    public static String accountOf(String token) {
        return token == null ? null : grantedTokens.get(token);
    }

    /**
     * From now on getToken refuses with a UserRecoverableAuthException carrying recovery (the
     * consent screen to start); null grants tokens again.
     */
    public static void refuseWith(Intent recovery) {
        refusal = recovery;
    }

    private static boolean isOnDevice(Context context, String accountName) {
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                return true;
            }
        }
        return false;
    }
}
