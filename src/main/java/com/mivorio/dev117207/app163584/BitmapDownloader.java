/*
 * Fetches a bitmap over a URL connection and decodes it with BitmapFactory. A malformed URL, an
 * I/O failure or undecodable data all give null rather than an exception.
 */
package com.mivorio.dev117207.app163584;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class BitmapDownloader
{
    private static final String TAG = BitmapDownloader.class.getName();

    public static Bitmap downloadBitmap(String url)
    {
        return BitmapDownloader.fetchBitmap(url);
    }

    private static Bitmap fetchBitmap(String url)
    {
        Bitmap ret = null;
        URLConnection connection;
        SkipFullyInputStream in = null;
        InputStream sourceStream = null;

        try
        {
            connection = new URL(url).openConnection();
            connection.connect();
            sourceStream = connection.getInputStream();
            in = new SkipFullyInputStream(sourceStream);
            ret = BitmapFactory.decodeStream(in);
        }
        catch (MalformedURLException ignored)
        {
        }
        catch (IOException ignored)
        {
        }
        finally
        {
            // Both streams are closed whatever happened above, and errors while closing are
            // ignored.
            try
            {
                if(sourceStream != null) sourceStream.close();
                if(in != null) in.close();
            }
            catch (IOException ignored)
            {
            }
        }
        // Null when any step failed or the data could not be decoded.
        return ret;
    }
}
