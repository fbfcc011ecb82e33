// Stand-in for the phone: the Siemens file connection, served by phone.PhoneFile.
package com.siemens.mp.io.file;

import java.io.OutputStream;
import java.util.Enumeration;

import phone.StorageConnection;

public interface FileConnection extends StorageConnection {

    Enumeration list(String filter, boolean includeHidden);

    OutputStream openOutputStream(long position);

    void setReadable(boolean readable);

    void setWritable(boolean writable);

    void truncate(long length);
}
