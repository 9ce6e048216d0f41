/*
 * Node of a singly linked list of byte arrays, each stored with its own length.
 */
package com.cyvilin.minerva;

class ByteChunk {

    byte[] data;
    int length;
    ByteChunk next = null;

    /**
     * Returns the chunk just linked, so appends can be chained.
     */
    ByteChunk setNext(ByteChunk chunk) {
        next = chunk;
        return chunk;
    }

    ByteChunk(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }

}
