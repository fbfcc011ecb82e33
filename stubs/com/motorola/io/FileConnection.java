// Stand-in for the phone: the com.motorola.io connection, served by phone.PhoneFile.
package com.motorola.io;

import phone.StorageConnection;

public interface FileConnection extends StorageConnection {

    /** The whole path after file:/// of each entry. */
    String[] list();

    String getPath();

    void setWriteable(boolean writable);
}
