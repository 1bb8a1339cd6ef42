// Stand-in for the Evernote Android client's ClientFactory (com.evernote.client.android), which no registry
// serves: it builds the served evernote-api's UserStore and NoteStore clients over TEvernoteHttpClient for
// the signed-in session. Nothing goes over the network until a store call is made.
package com.evernote.client.android;

import android.content.Context;
import android.os.Build;

import com.evernote.client.mobile.TEvernoteHttpClient;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.userstore.UserStore;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.transport.TTransportException;

import java.io.File;

public class ClientFactory {
    private final EvernoteSession session;
    private final Context context;

    ClientFactory(EvernoteSession session, Context context) {
        this.session = session;
        this.context = context;
    }

    public UserStoreClient createUserStoreClient() throws TTransportException {
        TBinaryProtocol protocol = protocol(session.getUserStoreUrl());
        return new UserStoreClient(new UserStore.Client(protocol, protocol));
    }

    /** The note store of the signed-in account; IllegalStateException when nobody is signed in. */
    public NoteStoreClient createNoteStoreClient() throws TTransportException {
        if (!session.isLoggedIn()) {
            throw new IllegalStateException("Not logged in to Evernote");
        }
        TBinaryProtocol protocol = protocol(session.getNoteStoreUrl());
        return new NoteStoreClient(new NoteStore.Client(protocol, protocol));
    }

    public String getUserAgent() {
        return context.getPackageName() + " Android/" + Build.VERSION.RELEASE;
    }

    public File getTempDir() {
        return context.getCacheDir();
    }

    private TBinaryProtocol protocol(String url) throws TTransportException {
        return new TBinaryProtocol(new TEvernoteHttpClient(url, getUserAgent(), getTempDir()));
    }

    /** A UserStore client. */
    public static class UserStoreClient {
        private final UserStore.Client client;

        UserStoreClient(UserStore.Client client) {
            this.client = client;
        }

        public UserStore.Client getClient() {
            return client;
        }
    }

    /** A NoteStore client. */
    public static class NoteStoreClient {
        private final NoteStore.Client client;

        NoteStoreClient(NoteStore.Client client) {
            this.client = client;
        }

        public NoteStore.Client getClient() {
            return client;
        }
    }
}
