package uk.co.beltavex.androidlibrary.bus;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

public final class ContactNameResolver {
    private Context context;
    private static ContentResolver resolver;
    public ContactNameResolver(Context context) {
        this.context = context;
        resolver = this.context.getContentResolver();
    }
    public static String resolveContactName(String number, String messageService) {
        try {
            String contactLookupValue = PhoneNumberUtils.formatNumber(number);
            if (contactLookupValue != null && contactLookupValue.length() > 0){
                number = contactLookupValue;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        Uri contactUri;
        contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));

        String[] projection = new String[] {
                messageService, ContactsContract.Contacts._ID
        };
        String name = "";
        Cursor cursor = null;
        try{
            cursor = resolver.query(contactUri, projection,
                    null, null, null);
        }
        catch (java.lang.Exception e){
            return number;
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                name = cursor.
                        getString(cursor
                                .getColumnIndexOrThrow(messageService));
            }
            cursor.close();
        }
        else
        {
            name = "";
        }
        if (name == null){
            name = "";
        }
        return name;
    }
}
