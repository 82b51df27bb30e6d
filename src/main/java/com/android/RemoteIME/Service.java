/*
 * Holds one server's address, screen size, connection-state string and a boolean mark. Size comes
 * either as numbers or as a "WxH" string parsed by getWH. When either dimension is missing or not
 * positive, both fall back to 800x600 and the resolution string is rebuilt. The mark strings are
 * compared case-sensitively with "true".
 */
package com.android.RemoteIME;

import java.util.StringTokenizer;

public class Service {

        public static final String TRUE = "true";
        public static final String FALSE = "false";
        public static final String SERVER_IDLE = "idle";
        public static final String SERVER_CONNECTED = "connected";
        public static final String SERVER_USED = "used";

        private String ip = null;
        private String resolution = null; // resolution like:"720x400"
        private String connected = null;
        private boolean mark = false;

        private int width = 0;
        private int height = 0;

        /**
         * If either w or h is not positive, both are replaced, e.g. (0, 480) gives "800x600". The
         * mark must be non-null, and "True" yields false.
         */
        public Service(String ip, int w, int h, String connected, String mark) {
            this.ip = ip;

            if (w > 0 && h > 0) {
                this.width = w;
                this.height = h;
            } else {
                this.width = 800;
                this.height = 600;
            }

            this.resolution = this.width + "x" + this.height;
            this.connected = connected;

            this.mark = mark.equals(TRUE);
        }

        public Service(String ip, String resolution, String connected, String mark) {
            this.ip = ip;
            this.connected = connected;

            // Width and height stay 0 unless the string splits into exactly two tokens, which
            // sends the constructor to the fallback; a non-numeric token throws
            // NumberFormatException out of the constructor.
            getWH(resolution);

            if (this.width > 0 && this.height > 0) {
                // Keeps the caller's string as given, e.g. "720x400".
                this.resolution = resolution;
            } else {
                this.width = 800;
                this.height = 600;

                this.resolution = this.width + "x" + this.height;
            }

            this.mark = mark.equals(TRUE);
        }

        /**
         * StringTokenizer skips empty tokens, so "720xx400" still parses as 720 by 400, while
         * "720X400" is one token and returns false without touching the fields.
         */
        public boolean getWH(String resolution /* "720x400" */) {
            StringTokenizer st = new StringTokenizer(resolution, "x");

            if (st.countTokens() != 2) {
                return false;
            }

            this.width = Integer.valueOf(st.nextToken());
            this.height = Integer.valueOf(st.nextToken());

            return true;
        }

        public String getIp() {
            return ip;
        }

        public String getResolution() {
            return resolution;
        }

        public int getWidth() {
            return width;
        }

        public int getHeigt() {
            return height;
        }

        public String getConnected() {
            return connected;
        }

        public void setConnected(String con) {
            this.connected = con;
        }

        public boolean getMark() {
            return mark;
        }

        public void setMark(String mark) {
            this.mark = mark.equals(TRUE);
        }

        public void setMark(boolean mark) {
            this.mark = mark;
        }
}
