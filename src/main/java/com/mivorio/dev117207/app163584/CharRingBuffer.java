/*
 * Fixed-capacity circular deque of chars whose capacity is rounded up to a power of two of at
 * least 4, so indexes wrap with a bit mask instead of a modulo. head is the slot of the first char
 * and size is the count. A full buffer never grows: addLast overwrites the oldest char and
 * addFirst overwrites the newest. This keeps the most recent chars and lets endsWith test a suffix
 * of a stream fed through addLast.
 */
package com.mivorio.dev117207.app163584;

import java.util.NoSuchElementException;

/**
 * A ring buffer of characters whose capacity is a power of two.
 */
public final class CharRingBuffer {
    /**
     * Its length never changes after construction, so spaceRemaining and the full checks compare
     * against it.
     */
    final char[] buffer;
    int head;
    /**
     * Equals length minus one, so (index & mask) wraps any index into range, including the -1 from
     * addFirst.
     */
    int mask;
    int size;

    public CharRingBuffer(int minCapacity) {
        int initial = minCapacity;
        if (initial < 4) {
            initial = 4;
        } else {
            // Bit smearing rounds up to the next power of two: 5 becomes 4 = 0b100, smears to
            // 0b111, plus one gives 8, while an exact 8 becomes 7 and stays 8.
            int highest = initial - 1;
            highest |= highest >>> 1;
            int highest2 = highest | (highest >>> 2);
            int highest3 = highest2 | (highest2 >>> 4);
            int highest4 = highest3 | (highest3 >>> 8);
            initial = (highest4 | (highest4 >>> 16)) + 1;
        }
        this.buffer = new char[initial];
        this.mask = this.buffer.length - 1;
    }

    public final int spaceRemaining() {
        return this.buffer.length - this.size;
    }

    public final void addFirst(char ch) {
        this.head = (this.head - 1) & this.mask;
        this.buffer[this.head] = ch;
        if (this.size != this.buffer.length) {
            this.size++;
        }
    }

    public final boolean endsWith(CharSequence s) {
        if (this.size < s.length()) {
            return false;
        }
        int length = s.length();
        // start may run past the array end and is wrapped inside the loop: with capacity 8, head
        // 6, size 5 and a 2-char suffix, start is 9 and the chars are read from slots 1 and 2.
        int start = this.head + (this.size - s.length());
        for (int i = 0; i < length; i++) {
            if (this.buffer[(start + i) & this.mask] != s.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    public final boolean endsWith(char[] array) {
        if (this.size < array.length) {
            return false;
        }
        int length = array.length;
        int start = this.head + (this.size - array.length);
        for (int i = 0; i < length; i++) {
            if (this.buffer[(start + i) & this.mask] != array[i]) {
                return false;
            }
        }
        return true;
    }

    public final char removeFirst() {
        if (this.size == 0) {
            // Unlike peekFirst and peekLast, which return char 0 on empty, removal throws.
            throw new NoSuchElementException();
        }
        char result = this.buffer[this.head];
        this.head = (this.head + 1) & this.mask;
        this.size--;
        return result;
    }

    public final boolean addLast(char val) {
        // Writes at the tail slot. When full, that slot is head, so the oldest char is overwritten
        // and head moves on by one: with capacity 4, full and head 0, the char goes to slot 0 and
        // head becomes 1.
        this.buffer[(this.head + this.size) & this.mask] = val;
        if (this.size == this.buffer.length) {
            this.head = (this.head + 1) & this.mask;
        } else {
            this.size++;
        }
        return true;
    }

    public final char peekFirst() {
        if (this.size == 0) {
            // An empty buffer gives char 0, which cannot be told apart from a stored '\0'.
            return 0;
        }
        return this.buffer[this.head];
    }

    public final char peekLast() {
        if (this.size == 0) {
            return 0;
        }
        return this.buffer[((this.head + this.size) - 1) & this.mask];
    }

    @Override
    public final String toString() {
        int len;
        char[] result = new char[this.size];
        if (this.size > 0) {
            // end is the slot after the last char. When head is 0 and end is 0, the buffer is full
            // from slot 0. When head is at or past end, the data wraps: with capacity 8, head 6
            // and size 4, end is 2, so slots 6 and 7 are copied and then slots 0 and 1.
            int end = (this.head + this.size) & this.mask;
            if (this.head < end) {
                System.arraycopy(this.buffer, this.head, result, 0, this.size);
            } else if (this.head == 0) {
                System.arraycopy(this.buffer, 0, result, 0, this.size);
            } else if (this.head >= end) {
                len = this.buffer.length - this.head;
                System.arraycopy(this.buffer, this.head, result, 0, len);
                System.arraycopy(this.buffer, 0, result, len, end);
            }
        }
        return new String(result);
    }
}
