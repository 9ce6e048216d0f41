/*
 * Background thread that reads terms from the channel's input and passes each one to callbackTerm
 * until stopped is set. A failing callback is ignored and reading goes on. A failing read ends the
 * loop after one final callback with error(Message).
 */
package com.cyvilin.minerva;

import java.io.DataInputStream;

final class StreamReaderThread extends Thread {

    public void run() {
        try {
            // stopped is checked only here, so stopReading takes effect after the current readTerm
            // returns.
            while (!stopped) {
                MinervaTerm term = channel.readTerm(input);
                try {
                    channel.callback(callbackTerm, term);
                } catch (Exception ignore) {}
            }
        } catch (Exception e) {
            try {
                channel.callback(callbackTerm,
                                 new MinervaCompound("error",
                                                     new MinervaAtom(e.toString())));
            } catch (Exception ignore) {}
        }
    }

    void stopReading() { stopped = true; }

    StreamReaderThread(SocketBuiltin channel, MinervaTerm callbackTerm,
                       DataInputStream in) {
        this.channel = channel;
        this.callbackTerm = callbackTerm;
        // When argument 1 of a compound callback is a variable, it is bound to an object wrapping
        // this thread before the term is resolved.
        if (callbackTerm.typeOf() == MinervaTerm.COMPOUND) {
            MinervaTerm arg1 = ((MinervaCompound)callbackTerm).getArg(1);
            if (arg1.typeOf() == MinervaTerm.VARIABLE) {
                arg1.setValue(new MinervaObject(this));
                this.callbackTerm = callbackTerm.resolve();
            }
        }
        this.input = in;
    }

    volatile boolean stopped;
    SocketBuiltin channel;
    DataInputStream input;
    MinervaTerm callbackTerm;

}
