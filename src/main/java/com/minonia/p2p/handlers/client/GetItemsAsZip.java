/*
 * Fetches several items from a peer in one request and hands the response body to an
 * IGetItemsAsZipCallback, wrapped in an ItemContainerStream. The item ids are joined into the
 * query and an optional status header is added. Only an OK status leads to onSuccess; auth
 * failures go to onAuthFailure, and other statuses and failures go to onError.
 */
package com.minonia.p2p.handlers.client;

import com.minonia.p2p.callbacks.IGetItemsAsZipCallback;
import com.minonia.p2p.common.P2PAuthException;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.common.P2PHttpException;
import com.minonia.p2p.common.P2PJsonException;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.io.ItemContainerStream;
import com.minonia.p2p.server.HttpStatus;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class GetItemsAsZip extends GetItemContent
{
    private IGetItemsAsZipCallback callback;
    private List<Item> items;
    private Status status;
    
    protected GetItemsAsZip() {
        super(null, null, null, null, null, 0, null);
    }
    
    /**
     * Joins the ids with commas by prefixing each with one and dropping the first character; ids 3
     * and 7 give ",3,7" and then "3,7".
     */
    private String buildIdList() {
        final StringBuilder sb = new StringBuilder();
        final Iterator<Item> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            sb.append("," + iterator.next().getId());
        }
        if (sb.length() > 0) {
            return sb.substring(1);
        }
        // An empty item list yields an empty string, so the path ends in "ids=".
        return "";
    }
    
    @Override
    protected final void execute() {
        logging.info("GetItemsAsZip.run()");
        HttpURLConnection connection = null;
        try {
            connection = this.openConnection("/getItemsZipped?ids=" + this.buildIdList());
            if (this.status != null) {
                connection.setRequestProperty("status", this.status.toString());
            }
            final int responseCode = this.getResponseCode(connection);
            // Any status other than OK, including other 2xx codes, becomes a P2PHttpException
            // handled below.
            if (responseCode != HttpStatus.OK.getRequestStatus()) {
                throw new P2PHttpException(responseCode, connection.getResponseMessage());
            }
            this.callback.onSuccess(new ItemContainerStream(this.wrapStream(connection.getInputStream())));
        }
        catch (P2PAuthException e) {
            this.callback.onAuthFailure();
        }
        catch (P2PHttpException e) {
            this.callback.onError(e);
        }
        catch (JSONException e) {
            // A JSONException is converted to P2PJsonException, keeping only its message.
            this.callback.onError(new P2PJsonException(e.getMessage()));
        }
        catch (IOException e) {
            this.callback.onError(new P2PException(e));
        }
        finally {
            this.closeConnection(connection);
        }
    }
}
