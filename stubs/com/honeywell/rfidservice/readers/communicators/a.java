// Stand-in for outside library code that can't be had here: the base class of serial communicators,
// holding the listener list and the abstract open (c), close (b), release, poll-speed and send calls.
package com.honeywell.rfidservice.readers.communicators;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pelbero.exceptions.CommException;
import pelbero.listeners.CommListener;

public abstract class a {

    /** The communicator's listeners; callers add theirs here. */
    public final CopyOnWriteArrayList<CommListener> a_4 = new CopyOnWriteArrayList<>();

    /** A snapshot of the listeners. */
    protected List<CommListener> d() {
        return new ArrayList<>(a_4);
    }

    public abstract void c();

    public abstract void b();

    public abstract void release();

    public abstract void a(boolean fastPoll) throws CommException;

    public abstract void a(byte[] data) throws CommException;
}
