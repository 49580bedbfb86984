/*
 * Runs a content-provider query through the activity's ContentResolver from ActionScript arguments
 * and returns the rows as an AIR array. The call method takes a row class name, a provider key, a
 * comma-separated projection, and an optional selection, selection arguments and sort order. It
 * builds one object per cursor row by passing every column value to that class's constructor.
 * Photo blobs become BitmapData and every other column is passed as a string. getUri turns the
 * provider key into a content URI.
 */
package no.ralrimex.applications.contacts;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class QueryFunction implements FREFunction
{
    @Override
    public FREObject call(FREContext a_context, FREObject[] a_args)
    {
        FREArray l_return = null;
        if ( (null != a_args) && (a_args.length >= 1) )
        {
            Cursor l_cursor = null;
            try
            {
                // Argument 1 picks the table through getUri, and a key it does not recognize
                // yields a null URI.
                Uri l_uri = getUri( a_args[ 1] .getAsString() );
                // Column names are split on commas with no trimming, so "_id, display_name" keeps
                // the leading space in the second name.
                String[] l_projection = a_args[ 2] .getAsString().split( "," );
                String l_selection = null;
                // A missing, null or empty argument leaves the selection null, so the query is
                // unfiltered. The selection arguments and the order below follow the same rule.
                if ( (a_args.length > 3) && (a_args[ 3] != null) && (!a_args[ 3] .getAsString().equals( "" )) )
                    l_selection = a_args[ 3] .getAsString();
                String[] l_selectionArgs = null;
                if ( (a_args.length > 4) && (a_args[ 4] != null) && (!a_args[ 4] .getAsString().equals( "" )) )
                    l_selectionArgs = a_args[ 4] .getAsString().split( "," );
                String l_order = null;
                if ( (a_args.length > 5) && (a_args[ 5] != null) && (!a_args[ 5] .getAsString().equals( "" )) )
                    l_order = a_args[ 5] .getAsString();

                Log.i( ContactsExtension.TAG, "SELECT " );
                for( int i=0; i<l_projection.length; ++i )
                    Log.i( ContactsExtension.TAG, "     " + l_projection[ i] );
                Log.i( ContactsExtension.TAG, "FROM " + l_uri );
                Log.i( ContactsExtension.TAG, "WHERE " + l_selection );
                Log.i( ContactsExtension.TAG, "ORDER BY " + l_order );

                l_cursor = a_context.getActivity().getContentResolver().query( l_uri,
                                                                                      l_projection,
                                                                                      l_selection,
                                                                                      l_selectionArgs,
                                                                                      l_order );

                Log.i( ContactsExtension.TAG, "Query executed: " + l_cursor.getCount() + " results." );

                int l_index = 0;
                // The array is sized to the row count up front, and l_index fills it in cursor
                // order from 0 up to count minus one.
                l_return = FREArray.newArray( l_cursor.getCount() );
                while( l_cursor.moveToNext() )
                {
                    // The cursor gives one constructor argument per column, in its column order.
                    FREObject[] l_arguments = new FREObject[ l_cursor.getColumnCount()];
                    for( int i=0; i<l_cursor.getColumnCount(); ++i )
                    {
                        // "data15" holds the contact photo as an encoded image blob
                        if ( (l_cursor.getColumnName( i ).equals( "data15" )) && (null != l_cursor.getBlob( i )) )
                        {
                            byte[] l_blob = l_cursor.getBlob( i );
                            Bitmap l_bitmap = BitmapFactory.decodeByteArray( l_blob, 0, l_blob.length );
                            Log.i( ContactsExtension.TAG, "bitmap: " + l_bitmap.getWidth() + " " + l_bitmap.getHeight() );

                            // The BitmapData is created opaque, at the decoded image's width and
                            // height.
                            FREBitmapData l_bitmapData = FREBitmapData.newBitmapData( l_bitmap.getWidth(), l_bitmap.getHeight(), false, new Byte[] { -52, -52, -1, -1 } );
                            // The pixel buffer from getBits is only used between acquire and
                            // release, so the copy must stay between them. Android's ARGB pixels
                            // are written as little-endian ints, which AIR reads as BGRA, one row
                            // per line stride.
                            l_bitmapData.acquire();
                            int[] l_pixels = new int[ l_bitmap.getWidth() * l_bitmap.getHeight()];
                            // The pixels are read tightly packed, width ints per row, so row y
                            // starts at index y times width in l_pixels.
                            l_bitmap.getPixels( l_pixels, 0, l_bitmap.getWidth(), 0, 0, l_bitmap.getWidth(), l_bitmap.getHeight() );
                            IntBuffer l_bits = l_bitmapData.getBits().order( ByteOrder.LITTLE_ENDIAN ).asIntBuffer();
                            for( int y=0; y<l_bitmap.getHeight(); ++y )
                            {
                                // The target stride can be larger than the width, so each row is
                                // placed separately. For example, with width 100 and stride 104,
                                // row 2 starts at int 208 in the buffer but at 200 in l_pixels.
                                l_bits.position( y * l_bitmapData.getLineStride32() );
                                l_bits.put( l_pixels, y * l_bitmap.getWidth(), l_bitmap.getWidth() );
                            }
                            l_bitmapData.release();
                            l_arguments[ i] = l_bitmapData;
                        }
                        else
                            l_arguments[ i] = FREObject.newObject( l_cursor.getString( i ) );
                    }
                    // Argument 0 names the ActionScript class, and each row becomes a new instance
                    // built with the column values as constructor arguments. That constructor must
                    // therefore accept them in this count and order.
                    l_return.setObjectAt( l_index++, FREObject.newObject( a_args[ 0] .getAsString(), l_arguments ) );
                }
            }
            catch( Exception e )
            {
                // Any failure, such as a bad photo id or an image that cannot be decoded, throws
                // away the partly filled array and returns null.
                Log.e( ContactsExtension.TAG, "Error: " + e.getMessage(), e );
                l_return = null;
            }
            finally
            {
                // The cursor is closed on both the success and the error path, and it is still
                // null if the failure came before the query.
                if ( null != l_cursor )
                    l_cursor.close();
            }
        }
        else
        {
            Log.e( ContactsExtension.TAG, "Invalid arguments number for QueryFunction! (requested: uri, projection, optional: selection, selectionArgs, order)" );
            l_return = null;
        }
        return l_return;
    }

    private static Uri getUri(String a_uri)
    {
        // The keys contacts, emails and phones must match exactly. Any key starting with photos is
        // split on colons and its second part is parsed as an id, so "photos:42" appends 42 to the
        // data table URI and addresses that single data row. Any other key gives null.
        return "contacts".equals( a_uri ) ?
                ContactsContract.Contacts.CONTENT_URI :
                "emails".equals( a_uri ) ?
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI :
                        "phones".equals( a_uri ) ?
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI :
                                a_uri.startsWith( "photos" ) ?
                                        ContentUris.withAppendedId( ContactsContract.Data.CONTENT_URI,
                                                                    Long.parseLong( a_uri.split( ":" )[ 1] ) ) :
                                        null;
    }
}
