package contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import host.CallHost;

/** Kind 3: whether a number is among the phone's contacts (PhoneLookup); a failed lookup counts as no. */
public final class ContactCheck implements functions.Function1 {
    public final int kind;
    public final CallHost host;

    public ContactCheck(int kind, CallHost host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public Object invoke(Object number) {
        Context context = host.context;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode((String) number));
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {ContactsContract.PhoneLookup._ID}, null, null, null)) {
            return cursor != null && cursor.moveToFirst();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
