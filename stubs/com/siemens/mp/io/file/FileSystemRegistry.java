// Stand-in for the phone: the Siemens roots, each folder of the phone's storage as "name/".
package com.siemens.mp.io.file;

import java.util.Enumeration;

import phone.PhoneFile;

public class FileSystemRegistry {

    public static Enumeration listRoots() {
        return PhoneFile.roots("").elements();
    }
}
