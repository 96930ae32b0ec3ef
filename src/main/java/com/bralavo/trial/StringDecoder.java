package com.bralavo.trial;

/**
 * LongArrayCodec under a second name.
 */
class StringDecoder extends LongArrayCodec {
}
