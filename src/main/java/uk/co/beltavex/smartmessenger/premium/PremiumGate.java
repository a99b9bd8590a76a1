/*
 * Decides whether a premium SKU may be used and, when it may not, substitutes a purchase prompt
 * for the event the caller wanted to post. While mode is 1, isAllowed returns true for every SKU
 * without consulting any stored setting.
 */
package uk.co.beltavex.smartmessenger.premium;

import uk.co.beltavex.androidlibrary.event.Details;
import uk.co.beltavex.androidlibrary.event.Toast2;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;

public final class PremiumGate {

    /**
     * A value of 1 short-circuits isAllowed; any other value enables the trial, purchase and ads
     * checks.
     */
    private static int mode = 1;

    public static boolean isAllowed(String sku) {
        boolean result = false;
        // The extra id is appended before the product lookup, so "x" is checked as
        // "x,prem_dev_support_sub".
        sku = sku + ",prem_dev_support_sub";

        SecurePreferences securePreferences = SecurePreferences.getInstance();

        if (mode == 1) {
            result = true;
        } else {

            String qList = securePreferences.getQuotedList("468456223dgh644");
            String dKey1 = securePreferences.getDecrypted("69sdf843494sg5467fs");

            // Fallbacks are tried in order: an active trial, then an owned product, then the ads
            // setting. An ADS_SHOW value containing 0 denies; otherwise a separate flag equal to 1
            // denies, and anything else allows.
            if (qList != null && qList.length() > 3 && dKey1 != null && dKey1.length() > 0 && qList.contains(dKey1)) {
                // trial licence active
                result = true;
            } else {
                if (securePreferences.hasProductId(sku) ) {
                    result = true;
                } else {
                    String adsShow = SecurePreferences.getString("ADS_SHOW");
                    if (adsShow.contains("0"))
                    { result = false; } else {

                        if(SecurePreferences.getString("7y9wav479ya98y9sg7v947yw9vny9aohrajflagh7bobbi984ovysti8s4").contentEquals("1"))
                        {
                            result = false;
                        } else {
                            result = true;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the caller's event when the SKU is allowed. Otherwise it returns a Toast2 whose
     * single Details action points at APP_PURCHASES. An exception during the check falls back to
     * the original event.
     */
    public static Object gateFeature(Object event, String sku) {
        try {
            if (!isAllowed(sku)) {
                Toast2 event1 = new Toast2();
                event1.type=1;
                event1.color=34698723;

                event1.positiveLabel="Premium";
                event1.negativeLabel="This feature is restricted, it is available as a purchase.\nEnable Ads or purchase upgrade. \nWould you like to look at unlockable upgrades?";
                event1.iconName = "ICON_CIRCLE_ERROR";
                event1.dismissable=true;
                Details details = new Details();
                details.url="APP_PURCHASES";
                event1.actions.add(details);

                event =event1;
            }
        }
        catch (Exception ex) {ex.printStackTrace();}
        return event;
    }

}
