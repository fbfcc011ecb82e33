// Stand-in for the phone: the com.motorola.io.file connection, served by phone.PhoneFile.
package com.motorola.io.file;

import java.util.Enumeration;

import phone.StorageConnection;

public interface FileConnection extends StorageConnection {

    Enumeration list(String filter, boolean includeHidden);

    void setWriteable(boolean writable);

    void truncate(long length);
}
