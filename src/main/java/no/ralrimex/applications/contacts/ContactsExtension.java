/*
 * Serves as the AIR native extension entry point for the contacts functions. Initialize and
 * dispose only log.
 */
package no.ralrimex.applications.contacts;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ContactsExtension implements FREExtension
{
    public static final String TAG = "ContactsExtension";

    @Override
    public FREContext createContext(String ctxType)
    {
        // Returns a new ContactsExtensionContext, whatever context type is requested.
        return new ContactsExtensionContext();
    }

    @Override
    public void dispose()
    {
        Log.w(TAG, "Trying to dispose extensions - nothing to dispose");
    }

    @Override
    public void initialize()
    {
        Log.i(TAG, "Initializing extension");
    }
}
