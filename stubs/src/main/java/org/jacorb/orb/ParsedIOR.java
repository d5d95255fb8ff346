/*
 * Stand-in for JacORB 2.2's org.jacorb.orb.ParsedIOR (JacORB 2.x is not served by Maven Central):
 * it decodes a stringified object reference ("IOR:" and the hex of its CDR encapsulation) and
 * gives its IIOP profiles, each shown as host:port, which the alert system's name-service walk
 * (CORBAManager) reads an object's address from. Only what that caller uses.
 */
package org.jacorb.orb;

import java.util.ArrayList;
import java.util.List;

import org.apache.avalon.framework.logger.Logger;

public class ParsedIOR {

    private static final int TAG_INTERNET_IOP = 0;

    private final List<Object> profiles = new ArrayList<Object>();

    /**
     * @param ior "IOR:" followed by the hex digits of the reference's encapsulation
     * @param orb the ORB the reference belongs to (not needed to decode it)
     * @param logger JacORB's logger (not used)
     */
    public ParsedIOR(String ior, org.omg.CORBA.ORB orb, Logger logger) {
        if (ior == null || !ior.regionMatches(true, 0, "IOR:", 0, 4)) {
            throw new IllegalArgumentException("Not a stringified IOR: " + ior);
        }
        String hex = ior.substring(4).trim();
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cdr in = new Cdr(data, 0, data.length);
        in.string(); // the type id
        int count = in.ulong();
        for (int i = 0; i < count; i++) {
            int tag = in.ulong();
            int length = in.ulong();
            if (tag == TAG_INTERNET_IOP) {
                Cdr body = new Cdr(data, in.pos, length);
                body.octet(); // version major
                body.octet(); // version minor
                final String host = body.string();
                final int port = body.ushort();
                profiles.add(new Object() {
                    @Override
                    public String toString() {
                        return host + ":" + port;
                    }
                });
            }
            in.pos += length;
        }
    }

    /**
     * @return the IIOP profiles; each one's text is "host:port"
     */
    public List<Object> getProfiles() {
        return profiles;
    }

    /** Reads a CDR encapsulation: its first octet gives the byte order, alignment counts from it. */
    private static final class Cdr {
        private final byte[] data;
        private final int start;
        private final boolean little;
        int pos;

        Cdr(byte[] data, int start, int length) {
            this.data = data;
            this.start = start;
            this.little = data[start] != 0;
            this.pos = start + 1;
        }

        int octet() {
            return data[pos++] & 0xff;
        }

        private void align(int n) {
            int offset = (pos - start) % n;
            if (offset != 0) {
                pos += n - offset;
            }
        }

        int ushort() {
            align(2);
            int a = octet();
            int b = octet();
            return little ? (b << 8 | a) : (a << 8 | b);
        }

        int ulong() {
            align(4);
            int a = octet();
            int b = octet();
            int c = octet();
            int d = octet();
            return little ? (d << 24 | c << 16 | b << 8 | a) : (a << 24 | b << 16 | c << 8 | d);
        }

        String string() {
            int length = ulong();
            String s = new String(data, pos, Math.max(0, length - 1), java.nio.charset.StandardCharsets.ISO_8859_1);
            pos += length;
            return s;
        }
    }
}
