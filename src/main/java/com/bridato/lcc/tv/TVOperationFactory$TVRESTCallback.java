/*
 * Adapts dispatcher results for an LCCCallback. Successful responses are wrapped in LCCResponse,
 * and failures are passed through ThrowableMapper before reaching the callback. For a
 * RESTException, the Content-Type header decides the handling. If it starts with the TV media
 * type, the body is read in full and parsed with TVJSONConvertor.parseErrors, and a new
 * RESTException carrying the Errors is reported. Otherwise a new RESTException carrying the unread
 * stream is reported.
 */
package com.bridato.lcc.tv;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.tv.model.Errors;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTException;
import com.bridato.rest.RESTResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

class TVOperationFactory$TVRESTCallback implements RESTCallback
{
    final TVOperationFactory factory;

    /**
     * callback is the single LCCCallback that every result and error from this request is
     * forwarded to.
     */
    public TVOperationFactory$TVRESTCallback(TVOperationFactory factory, LCCCallback callback)
    {
        this.factory = factory;
        this.callback = callback;
    }

    @Override
    public final void onResponse(RESTResponse restResponse)
    {
        callback.onResponse(new LCCResponse(restResponse));
    }


    @Override
    public final void onError(Throwable t)
    {
        if(t instanceof RESTException)
        {
            RESTException restException = (RESTException)t;
            InputStream inputStream = restException.getInputStream();
            
            // The header search ignores case and stops at the first Content-Type. Without one,
            // contentType stays null and the body is not parsed. pairs must not be null, because
            // its length is read.
            KeyValuePair[] pairs = restException.getHeaders();
            KeyValuePair contentTypePair = null;
            String contentType = null;
            for(int i = 0; i < pairs.length; i++)
            {
                KeyValuePair pair = pairs[i];
                if(!pair.getKey().equalsIgnoreCase("Content-Type"))
                {
                    continue;
                }
                contentTypePair = pair;
                contentType = contentTypePair.getValue();
                break;
            }
            // Only a TV service error body is parsed into Errors; other bodies are passed on as a stream
            if(contentType != null && contentType.startsWith(TVOperationFactory.contentTypes[0]))
            {
                // Any failure while reading or parsing, including malformed JSON rejected by the
                // JSONObject constructor, lands in the catch block and is reported in place of the
                // original exception.
                try {
                    if (inputStream != null)
                    {
                        // InputStreamReader with no charset decodes with the platform default. The
                        // loop reads chunks of up to 2048 characters until read returns -1.
                        InputStreamReader reader = new InputStreamReader(inputStream);
                        StringBuffer buffer = new StringBuffer();
                        char[] buf = new char[2048];
                        int len = 0;
                        while ((len = reader.read(buf, 0, 2048)) != -1)
                        {
                            buffer.append(buf, 0, len);
                        }
                        
                        inputStream.close();
                        
                        String sBuffer = buffer.toString();
                        
                        // An empty body carries no Errors, so the original exception t is reported
                        // unchanged apart from mapping.
                        if (sBuffer != null && !sBuffer.equals(""))
                        {
                            JSONObject errorsJsonObject = new JSONObject(sBuffer);
                            Errors errors = TVJSONConvertor.parseErrors(errorsJsonObject);
                            // The replacement exception keeps the status code and headers but
                            // carries the parsed Errors and no stream, because the stream has
                            // already been consumed.
                            callback.onError(ThrowableMapper.mapThrowable(new RESTException(restException.getStatusCode(), pairs, errors, null, null)));
                        }
                        else
                        {
                            callback.onError(ThrowableMapper.mapThrowable(t));
                        }
                        return;
                        
                    }
                    else
                    {
                        callback.onError(ThrowableMapper.mapThrowable(t));
                    }
                }
                catch (Throwable all)
                {
                    callback.onError(ThrowableMapper.mapThrowable(all));
                }
                finally
                {
                    // Closing in finally covers every path through the parse branch, so an
                    // exception mid-read does not leave the stream open. A failing close is only
                    // printed and never reaches the callback.
                    if (inputStream != null)
                    {
                        try
                        {
                            inputStream.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else
            {
                // Bodies of other types are left unread: the new exception carries the original
                // stream for the receiver to consume, and no Errors.
                callback.onError(ThrowableMapper.mapThrowable(new RESTException(restException.getStatusCode(), pairs, null, inputStream, null)));
            }
        }
        else
        {
            // Throwables that are not RESTExceptions carry no headers or body, so they are only
            // mapped.
            callback.onError(ThrowableMapper.mapThrowable(t));
        }
    }

    protected LCCCallback callback;
}
