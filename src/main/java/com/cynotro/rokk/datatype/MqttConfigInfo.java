/*
 * Serializable MQTT connection settings. Equality and hashing ignore clientID and type: the host
 * is compared without regard to case, and the subscription list must match.
 */
package com.cynotro.rokk.datatype;

import java.io.Serializable;
import java.util.ArrayList;

public class MqttConfigInfo implements Serializable
{
    private static final long serialVersionUID = 3862387578210810688L;

    public String       clientID;

    public String       host;

    public ArrayList<String> subscribeList;

    public int          type;

    @Override
    public boolean equals(Object o) {
        if (o instanceof MqttConfigInfo) {
            MqttConfigInfo config = (MqttConfigInfo)o;
            // The list must match element by element and in order. If either check fails, the
            // result falls back to Object identity.
            if (config.host.equalsIgnoreCase(host) && config.subscribeList.equals(subscribeList)) {
                return true;
            }
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        int h = 0;
        if (host != null) {
            for (int i = 0; i < host.length(); i++) {
                // Each character is folded through upper case and then lower case, so hosts that
                // differ only in case hash the same, which keeps the hash consistent with the
                // case-insensitive equals.
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(host.charAt(i)));
            }
        }
        return 31 * h + (subscribeList == null ? 0 : subscribeList.hashCode());
    }
}
