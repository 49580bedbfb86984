/*
 * Opens a messaging app on the device with a text prefilled, and optionally a recipient, through
 * an ACTION_VIEW intent on an sms: URI. The message is only handed over and never sent from here.
 */
package no.ralrimex.applications.contacts;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SMSFunction implements FREFunction
{
    @Override
    public FREObject call(FREContext a_context, FREObject[] a_args)
    {
        if ( (null != a_args) && (a_args.length >= 1) )
        {
            try
            {
                String l_text = a_args[ 0] .getAsString();
                String l_recipient = "";
                // The recipient is read only when exactly two arguments are given. Otherwise the
                // URI is a bare "sms:" with no recipient.
                if ( (a_args.length == 2) && (a_args[ 1] != null) )
                    l_recipient = a_args[ 1] .getAsString();
                Intent l_intent = new Intent( Intent.ACTION_VIEW );
                l_intent.setData( Uri.parse( "sms:" + l_recipient ) );
                l_intent.putExtra( "sms_body", l_text );
                a_context.getActivity().startActivity( l_intent );
            }
            catch( Exception e )
            {
                Log.e( ContactsExtension.TAG, "Error: " + e.getMessage(), e );
            }
        }
        else
            Log.e( ContactsExtension.TAG, "Invalid arguments number for SMSFunction! (requested: text, optional: recipient)" );
        // Returns null on every path, and failures such as no app handling the intent are only
        // logged.
        return null;
    }
}
