// Stand-in for the phone: microemu-cldc's Connector hands every URL to this class when no
// scheme is registered. file: URLs open the phone's storage, sms: URLs its messaging.
package org.microemu.microedition.io;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;

import phone.PhoneFile;
import phone.PhoneSms;

public class ConnectorImpl extends ConnectorAdapter {

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        if (name.startsWith("file:///")) {
            return new PhoneFile(name.substring("file:///".length()));
        }
        if (name.startsWith("sms://")) {
            return new PhoneSms(name);
        }
        throw new ConnectionNotFoundException(name);
    }
}
