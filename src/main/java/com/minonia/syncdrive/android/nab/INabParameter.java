package com.minonia.syncdrive.android.nab;

/** The HTTP headers the NAB requests carry besides the authentication token. */
public interface INabParameter {

    String getPrimaryHeaderName();

    String getPrimaryHeaderValue();

    String getSecondaryHeaderName();

    String getSecondaryHeaderValue();
}
