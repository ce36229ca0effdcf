/*
 * Holds one long sequence number, initialized by the constructor.
 */
package kotlinx.coroutines.e4.c;

class g {
    /**
     * Volatile, so reads see the latest write from any thread.
     */
    volatile long sequenceNumber;

    public g(long i){
        sequenceNumber = i;
    }
}
