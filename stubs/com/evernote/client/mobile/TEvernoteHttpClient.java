// Stand-in for the Evernote Android client's TEvernoteHttpClient (com.evernote.client.mobile), which no
// registry serves: the Thrift HTTP transport to an Evernote store, handed on to the served evernote-api's
// THttpClient with the client's User-Agent.
package com.evernote.client.mobile;

import com.evernote.thrift.transport.THttpClient;
import com.evernote.thrift.transport.TTransportException;

import java.io.File;

public class TEvernoteHttpClient extends THttpClient {

    /** The transport to the store at url; tempDir is not needed, as requests are kept in memory. */
    public TEvernoteHttpClient(String url, String userAgent, File tempDir) throws TTransportException {
        super(url);
        setCustomHeader("User-Agent", userAgent);
    }
}
