/*
 * A hook the cipher stream runs each time another configured number of source bytes has been read.
 */
package com.minonia.p2p.helpers;

public interface SNCRCipherInputStreamMgr$Callback { void doCallbackWork(); }
