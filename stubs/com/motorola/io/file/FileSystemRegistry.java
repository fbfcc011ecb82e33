// Stand-in for the phone: the com.motorola.io.file roots, each folder of the storage as "/name/".
package com.motorola.io.file;

import java.util.Enumeration;

import phone.PhoneFile;

public class FileSystemRegistry {

    public static Enumeration listRoots() {
        return PhoneFile.roots("/").elements();
    }
}
