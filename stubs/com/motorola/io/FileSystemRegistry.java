// Stand-in for the phone: the com.motorola.io roots, each folder of the storage as "name/".
package com.motorola.io;

import java.util.Vector;

import phone.PhoneFile;

public class FileSystemRegistry {

    public static String[] listRoots() {
        Vector<String> roots = PhoneFile.roots("");
        return roots.toArray(new String[0]);
    }
}
