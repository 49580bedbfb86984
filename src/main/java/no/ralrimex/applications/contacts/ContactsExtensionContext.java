/*
 * Registers two functions under the names query and sms in a new map on each getFunctions call.
 * Disposing only logs under the extension's tag.
 */
package no.ralrimex.applications.contacts;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class ContactsExtensionContext extends FREContext
{
    @Override
    public Map<String, FREFunction> getFunctions()
    {
        Map<String, FREFunction> l_functions = new HashMap<String, FREFunction>();
        l_functions.put( "query", new QueryFunction() );
        l_functions.put( "sms", new SMSFunction() );
        return l_functions;
    }

    @Override
    public void dispose()
    {
        Log.i( ContactsExtension.TAG, "Disposing context" );
    }
}
